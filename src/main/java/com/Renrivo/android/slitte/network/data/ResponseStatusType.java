package com.Renrivo.android.slitte.network.data;

/** Status codes of the order service's ResponseStatus. */
public enum ResponseStatusType {
	OK(0),
	ShowMessage(8);

	private final int value;

	ResponseStatusType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
