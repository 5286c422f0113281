package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONObject;

public class TobitLoginResponse {

	private final ResponseStatusCode status;
	private final String webToken;

	public TobitLoginResponse(ResponseStatusCode status, JSONObject json) {
		this.status = status;
		webToken = json == null ? null : json.optString("token", null);
	}

	public ResponseStatusCode getStatus() {
		return status;
	}

	public String getWebToken() {
		return webToken;
	}
}
