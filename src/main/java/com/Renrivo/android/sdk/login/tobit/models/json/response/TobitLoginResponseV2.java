package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONObject;

public class TobitLoginResponseV2 {

	private ResponseStatusCode status;
	private String token;
	private long cacheControl;

	public TobitLoginResponseV2() {
	}

	public TobitLoginResponseV2(JSONObject json) {
		token = json.optString("token", null);
	}

	public ResponseStatusCode getStatus() {
		return status;
	}

	public void setStatus(ResponseStatusCode status) {
		this.status = status;
	}

	public String getToken() {
		return token;
	}

	/** @return the time (ms) until which the token may be kept */
	public long getCacheControl() {
		return cacheControl;
	}

	/** @param maxAge the max-age (s) of the token response */
	public void setCacheControl(int maxAge) {
		cacheControl = System.currentTimeMillis() + maxAge * 1000L;
	}
}
