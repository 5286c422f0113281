package com.Renrivo.android.sdk.login;

/** The way a user signed in; the ordinal is stored as LOGIN_TYPE, the name is sent as X-Authorization-Provider. */
public enum LoginTypes {
	None, Tobit, Facebook, Google, Azure, Amazon
}
