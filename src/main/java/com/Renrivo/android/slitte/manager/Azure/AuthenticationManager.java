/*
 * Keeps one process-wide MSAL PublicClientApplication and the last AuthenticationResult, and
 * passes the outcome of each token request on to a single caller-supplied
 * MSALAuthenticationCallback. getInstance creates the client with the given client id.
 * callAcquireToken (interactive) or callAcquireTokenSilent then stores the callback and starts the
 * MSAL request. A successful result is cached in mAuthResult so that getAccessToken and disconnect
 * can read it. Each new request replaces the stored callback, so a result that arrives late goes
 * to whoever called last.
 */
package com.Renrivo.android.slitte.manager.Azure;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.Renrivo.android.slitte.SlitteApp;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;

import java.io.IOException;

// The AuthenticationManager class is used to instantiate the client application and to get access tokens for the user
public class AuthenticationManager {

    private static AuthenticationManager INSTANCE = null;

    private static final String TAG = "AuthenticationManager";

    // Azure AD v2 Configs
    private static PublicClientApplication mPublicClientApplication;
    /**
     * Stays null until a success callback runs; getAccessToken and disconnect dereference it, so
     * they must only be called after a successful acquisition.
     */
    private AuthenticationResult mAuthResult;
    /**
     * Holds only one listener at a time, overwritten by each callAcquireToken or
     * callAcquireTokenSilent call.
     */
    private MSALAuthenticationCallback mActivityCallback;

    private AuthenticationManager() {
    }

    /**
     * The client is static and is created only while it is null, so the clientId passed on later
     * calls is ignored once a client exists.
     */
    public static synchronized AuthenticationManager getInstance(String clientId) {
        if (INSTANCE == null) {
            INSTANCE = new AuthenticationManager();
        }
        if (mPublicClientApplication == null) {
            mPublicClientApplication = new PublicClientApplication(SlitteApp.getAppContext(), clientId);
        }
        return INSTANCE;
    }

    /**
     * Clears only the manager object; the static client survives, so the next getInstance reuses
     * it with its original client id.
     */
    public static synchronized void resetInstance() {
        INSTANCE = null;
    }

    public String getAccessToken() throws AuthenticatorException, IOException, OperationCanceledException {
        return mAuthResult.getAccessToken();
    }

    public PublicClientApplication getPublicClient() {
        return mPublicClientApplication;
    }

    /**
     * Removes the cached user of the last result from MSAL's user cache, then drops the singleton
     * so the next getInstance builds a fresh manager.
     */
    public void disconnect() {
        mPublicClientApplication.remove(mAuthResult.getUser());
        resetInstance();
    }

    public void callAcquireToken(Activity activity, MSALAuthenticationCallback callback) {
        mActivityCallback = callback;
        // Creates the client here when getInstance has not created one yet.
        if(mPublicClientApplication == null) {
            mPublicClientApplication = new PublicClientApplication(SlitteApp.getAppContext(), "YOUR_CLIENT_ID");
        }
        mPublicClientApplication.acquireToken(activity, Constants.SCOPES, getAuthInteractiveCallback());
    }

    public void callAcquireTokenSilent(User user, boolean forceRefresh, MSALAuthenticationCallback callback) {
        mActivityCallback = callback;
        // forceRefresh asks MSAL to skip its cached token and fetch a new one; the null argument
        // is the authority.
        mPublicClientApplication.acquireTokenSilentAsync(Constants.SCOPES, user, null, forceRefresh, getAuthSilentCallback());
    }

    /**
     * Returns the application context, not an Activity.
     */
    public Context getActivity() {
        return SlitteApp.getAppContext();
    }

    /**
     * Callback used in for silent acquireToken calls.
     */
    private AuthenticationCallback getAuthSilentCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                /* Successfully got a token */
                Log.d(TAG, "Successfully authenticated");
                // Caching the result here is what makes getAccessToken and getUser available
                // afterwards.
                mAuthResult = authenticationResult;
                if (mActivityCallback != null) {
                    mActivityCallback.onSuccess(mAuthResult);
                }

            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());
                if (mActivityCallback != null) {
                    mActivityCallback.onError(exception);
                }
            }

            // A cancel in the silent flow is only logged and the caller's onCancel is not called,
            // unlike in the interactive callback.
            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
            }
        };
    }

    /**
     * Callback used for interactive request.
     */
    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                /* Successfully got a token */
                Log.d(TAG, "Successfully authenticated");
                Log.d(TAG, "ID Token received");

                mAuthResult = authenticationResult;
                if (mActivityCallback != null) {
                    mActivityCallback.onSuccess(mAuthResult);
                }
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: " + exception.toString());
                if (mActivityCallback != null) {
                    mActivityCallback.onError(exception);
                }
            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
                if (mActivityCallback != null) {
                    mActivityCallback.onCancel();
                }
            }
        };
    }

}
