// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
// The user signs in with the token of system property amazon.token (default "amazon-token", the one the stand-in
// server's site data accepts); a sign-in whose activity is finishing is cancelled.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {

	private static String token;

	public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
		listener.onSuccess(new AuthorizeResult(token));
	}

	public static void authorize(AuthorizeRequest request) {
		AuthorizeListener listener = request.context.getListener();
		if (request.context.getActivity().isFinishing()) {
			if (listener != null) listener.onCancel(new AuthCancellation());
			return;
		}
		token = System.getProperty("amazon.token", "amazon-token");
		if (listener != null) listener.onSuccess(new AuthorizeResult(token));
	}

	public static void signOut(Context context, Listener<Void, AuthError> listener) {
		token = null;
		listener.onSuccess(null);
	}
}
