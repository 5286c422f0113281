// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
package com.androidnetworking.error;

/** errorCode 0: no answer or an answer that could not be parsed, told apart by the detail; else the HTTP code. */
public class ANError extends Exception {

	private final int errorCode;
	private final String errorBody;
	private final String errorDetail;

	public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.errorBody = errorBody;
		this.errorDetail = errorDetail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorBody() {
		return errorBody;
	}

	public String getErrorDetail() {
		return errorDetail;
	}
}
