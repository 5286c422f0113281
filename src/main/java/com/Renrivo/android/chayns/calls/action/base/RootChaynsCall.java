package com.Renrivo.android.chayns.calls.action.base;

public class RootChaynsCall<T> {

	private int action;
	private T value;

	public RootChaynsCall(int action, T value) {
		this.action = action;
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}
