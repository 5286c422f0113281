package com.Renrivo.android.sdk.login.tobit.models;

public interface LoginCallback<T> {
	void callback(T value);
}
