// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {

	private final String accessToken;

	AuthorizeResult(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() { return accessToken; }

	public String getClientId() { return "standin-client"; }
}
