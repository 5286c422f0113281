// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
	public AuthError(String message) {
		super(message);
	}
}
