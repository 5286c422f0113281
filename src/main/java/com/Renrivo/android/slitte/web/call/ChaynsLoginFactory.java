/*
 * Routes login requests from a web view to the LoginManager singleton. The calls that report a
 * result (requestPermissions, facebookLogin, login) first set extra login parameters on the web
 * view and register a LOGIN callback that forwards the Boolean to the caller, then start the flow;
 * the answer arrives later through that callback. Several operations act only when the web view's
 * activity is a TobitLoginActivity or SlitteActivity and otherwise do nothing. Access token
 * changes are passed on through an ACCESS_TOKEN_CHANGE callback.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

public class ChaynsLoginFactory implements LoginFactory {
    private IChaynsWebView webView;

    public ChaynsLoginFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void renewTobitAccessToken() {
        // Sets the RenewToken=true extra parameter on the web view before starting the renewal.
        webView.setTobitLoginExtraParams("RenewToken=true");
        LoginManager.getInstance().renewWebToken();
    }

    @Override
    public void silentFacebookConnect() {
        // Acts only when hosted in a TobitLoginActivity; in any other activity the call does
        // nothing.
        if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions());
        }
    }

    @Override
    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override
    public boolean isFBLoggedIn() {
        return LoginManager.getInstance().isFBLoggedIn();
    }

    @Override
    public void requestPermissions(String extraParams, ArrayList<String> permissions, final Callback<Boolean> callback) {
        webView.setTobitLoginExtraParams(extraParams);
        // Registered before the permission flow starts, so the LOGIN callback is in place when the
        // result is reported.
        webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().requestPermissions(webView.getActivity(), webView.getFacebookCallbackManager(), permissions);
    }

    @Override
    public void facebookLogin(String extraParams, ArrayList<String> permissions, final Callback<Boolean> callback) {
        webView.setTobitLoginExtraParams(extraParams);
        webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().login(
                webView.getActivity(),
                false,
                LoginTypes.Facebook,
                permissions
        );
    }

    @Override
    public void login(String extraParams, final Callback<Boolean> callback) {
        webView.setTobitLoginExtraParams(extraParams);
        webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        LoginManager.getInstance().login(
                webView.getActivity(),
                false
        );
    }

    /**
     * Differs from logoutUser only in the flag passed to LoginManager.logout: true here, false
     * there.
     */
    @Override
    public void logout() {
        LoginManager.getInstance().logout(true);
    }

    @Override
    public void openTobitSession(String personId, String userIdentifier, String accessToken) {
        if (webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.getInstance().openTobitSession(webView.getActivity(), personId, userIdentifier, accessToken);
        }
    }

    /**
     * Ignores the payload and builds a new GlobalInformation from the web view's current tab on
     * every change. The app's own model class is what is passed where the library's
     * GlobalInformation is expected.
     */
    @Override
    public void registerAccessTokenChange(final Callback<GlobalInformation> callback) {
        webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, new IValueCallback() {
            @Override
            public void callback(Object value) {
                callback.callback(new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab()));
            }
        });
    }

    @Override
    public void unregisterAccessTokenChange() {
        webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
    }

    @Override
    public void logoutUser() {
        LoginManager.getInstance().logout(false);
    }

    /**
     * The path argument is not used; the call always posts the same OnSelectTapEvent with id -2.
     */
    @Override
    public void openOPMTapp(ArrayList<String> path) {
        EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
    }

    /**
     * Compares the raw int against each AUTH_PROVIDER value, and values matching none do nothing.
     * Google login requires a TobitLoginActivity, while Facebook, Azure and Amazon pass the
     * activity on without that check.
     */
    @Override
    public void authProviderLogin(int provider) {
        if (provider == AuthProvidersLoginCall.AUTH_PROVIDER.GOOGLE.getValue()) {
            if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity) {
                LoginManager.getInstance().authGoogleLogin(webView.getActivity());
            }
        } else if (provider == AuthProvidersLoginCall.AUTH_PROVIDER.FACEBOOK.getValue()) {
            LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(), webView.getFBPermissions());
        } else if (provider == AuthProvidersLoginCall.AUTH_PROVIDER.AZURE.getValue()) {
            LoginManager.getInstance().authAzureLogin(webView.getActivity());
        } else if (provider == AuthProvidersLoginCall.AUTH_PROVIDER.AMAZON.getValue()) {
            LoginManager.getInstance().authAmazonLogin(webView.getActivity());
        }
    }

    @Override
    public void chaynsLocationBrowserLogin() {
        // Relogin is delegated only when the host is a SlitteActivity; otherwise nothing happens.
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).reloginOnChaynsLocation();
        }
    }

    /**
     * Opens the session from JSON and then closes the login activity. Outside a
     * TobitLoginActivity, neither step runs.
     */
    @Override
    public void openTobitSession(String jsonData) {
        if (webView.getActivity() instanceof TobitLoginActivity) {
            LoginManager.getInstance().openTobitSession(jsonData);
            ((TobitLoginActivity) webView.getActivity()).closeActivity();
        }
    }
}
