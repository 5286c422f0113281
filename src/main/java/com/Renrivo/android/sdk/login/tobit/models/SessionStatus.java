package com.Renrivo.android.sdk.login.tobit.models;

/** The ordinal is stored as SESSION_STATUS (0 = not logged in). */
public enum SessionStatus {
	NOT_LOGGED_IN, LOGGED_IN, FORCE_LOGOUT
}
