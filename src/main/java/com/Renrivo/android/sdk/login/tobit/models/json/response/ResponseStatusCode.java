package com.Renrivo.android.sdk.login.tobit.models.json.response;

public enum ResponseStatusCode {
	SUCCESS, ERROR_UNAUTHORIZED;

	public boolean isSuccess() {
		return this == SUCCESS;
	}

	public boolean forceLogout() {
		return this == ERROR_UNAUTHORIZED;
	}
}
