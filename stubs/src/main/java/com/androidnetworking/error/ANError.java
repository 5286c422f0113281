// Stand-in for the HTTP helper com.androidnetworking (not served): requests go out through OkHttp 3.
package com.androidnetworking.error;

/** errorCode 0: no answer or an answer that could not be parsed; else the HTTP code. */
public class ANError extends Exception {

	private final int errorCode;
	private final String errorBody;

	public ANError(int errorCode, String errorBody, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.errorBody = errorBody;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorBody() {
		return errorBody;
	}
}
