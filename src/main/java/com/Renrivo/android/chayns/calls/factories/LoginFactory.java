/*
 * Contract for login state and sessions: browser and social logins, logout, access-token renewal,
 * permission requests and session opening. isLoggedIn and isFBLoggedIn answer directly. Login
 * flows report success as a Boolean callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;

import java.util.ArrayList;

public interface LoginFactory {
    public boolean isLoggedIn();

    public void login(String browserLoginUrl, Callback<Boolean> loginCallback);

    public boolean isFBLoggedIn();

    public void facebookLogin( String facebook_app_id, ArrayList<String> optArrayList, final Callback<Boolean> facebookLoginResult);

    /**
     * Paired with unregisterAccessTokenChange. The callback receives a GlobalInformation model.
     */
    public void registerAccessTokenChange(Callback<GlobalInformation> callback);

    public void unregisterAccessTokenChange();

    /**
     * Both logout and logoutUser take no arguments; this interface does not say how they differ.
     */
    public void logout();

    public void silentFacebookConnect();

    public void logoutUser();

    public void chaynsLocationBrowserLogin();

    public void renewTobitAccessToken();

    public void requestPermissions(String token, ArrayList<String> permissions, Callback<Boolean> callback);

    /**
     * Overloaded by the three-string openTobitSession further down.
     */
    public void openTobitSession(String session);

    public void authProviderLogin(int providerId);

    public void openOPMTapp(ArrayList<String> args);

    public void openTobitSession(String tobitUserId, String accessTokenLogin, String siteId);
}
