// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served): sign-in as a plain stand-in.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {

	private final Activity activity;
	private AuthorizeListener listener;

	private RequestContext(Activity activity) {
		this.activity = activity;
	}

	public static RequestContext create(Activity activity) {
		return new RequestContext(activity);
	}

	public void registerListener(AuthorizeListener listener) {
		this.listener = listener;
	}

	public AuthorizeListener getListener() {
		return listener;
	}

	public Activity getActivity() {
		return activity;
	}

	/** The stand-in answers authorize() at once, so no result waits for the activity's return. */
	public void onResume() {
	}

}
