// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
package com.androidnetworking.common;

public enum Priority {
	LOW, MEDIUM, HIGH, IMMEDIATE
}
