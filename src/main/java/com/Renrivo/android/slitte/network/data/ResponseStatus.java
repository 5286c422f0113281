package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/** The ResponseStatus object of an order-service answer. */
public class ResponseStatus {

	private int statusCode;
	private String statusMessage;

	public ResponseStatus() {
	}

	public ResponseStatus(JSONObject json) {
		statusCode = json.optInt("StatusCode", -1);
		statusMessage = json.optString("StatusMessage", null);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}
