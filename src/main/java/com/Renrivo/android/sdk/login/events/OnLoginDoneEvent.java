package com.Renrivo.android.sdk.login.events;

public class OnLoginDoneEvent {

	private final boolean success;

	public OnLoginDoneEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
