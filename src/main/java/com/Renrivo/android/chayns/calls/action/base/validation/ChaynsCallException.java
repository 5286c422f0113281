package com.Renrivo.android.chayns.calls.action.base.validation;

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;

public class ChaynsCallException extends RuntimeException {

	private RegisterErrorListenerCall.ErrorCodes errorCode;

	public ChaynsCallException(RegisterErrorListenerCall.ErrorCodes errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public RegisterErrorListenerCall.ErrorCodes getErrorCode() {
		return errorCode;
	}
}
