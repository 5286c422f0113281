// Stand-in for the HTTP helper com.androidnetworking (not served): what an ANError's detail tells.
package com.androidnetworking.common;

public final class ANConstants {

	public static final String CONNECTION_ERROR = "connectionError";
	public static final String PARSE_ERROR = "parseError";

	private ANConstants() {
	}
}
