/*
 * Listener contract through which login results and identity-token messages are delivered to
 * callers.
 */
package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

public interface LoginInterface {
	
	void onLogin(SessionStatus newLogin, SessionStatus oldLogin, String msg);
	void onIdToken(String msg);

}
