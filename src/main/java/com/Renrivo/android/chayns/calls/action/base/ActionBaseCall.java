package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.chayns.calls.commands.Payment;

public class ActionBaseCall {

	private int action = -1;

	public General getAction() {
		for (General general : General.values()) {
			if (general.getValue() == action) {
				return general;
			}
		}
		return General.UNKNOWN;
	}

	public Payment getPaymentAction() {
		return action >= 0 && action < Payment.values().length ? Payment.values()[action] : Payment.UNKNOWN;
	}
}
