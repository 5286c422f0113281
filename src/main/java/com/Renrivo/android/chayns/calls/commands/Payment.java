package com.Renrivo.android.chayns.calls.commands;

public enum Payment {
	PAYLEVEN_PAYMENT,
	SUMUP_PAYMENT,
	CLEAR_SUMUP_TERMINAL_SETTINGS,
	GOOGLEPAY_AVAILABLE,
	GOOGLEPAY_PAYMENT,
	UNKNOWN
}
