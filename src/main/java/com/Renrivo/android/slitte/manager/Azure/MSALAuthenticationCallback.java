/*
 * Listener that AuthenticationManager notifies with a token result, an MsalException or a cancel;
 * it never calls the plain Exception overload.
 */
package com.Renrivo.android.slitte.manager.Azure;

import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalException;

public interface MSALAuthenticationCallback {
    public void onSuccess(AuthenticationResult authenticationResult);

    public void onError(MsalException exception);

    public void onCancel();

    public void onError(Exception e);
}
