package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

/** Facebook sign-in of the app, on the Facebook SDK. */
public class NewFacebookManager {

	private static NewFacebookManager INSTANCE;
	private AccessTokenTracker tracker;

	public static NewFacebookManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new NewFacebookManager();
		}
		return INSTANCE;
	}

	public void clearInstance() {
		stopTracking();
		INSTANCE = null;
	}

	public void initAccessToken(Context context, int appIdRes) {
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.setApplicationId(context.getString(appIdRes));
			FacebookSdk.setFacebookDomain(SlitteApp.getAppContext().getString(R.string.server_url).replaceAll("^https?://|/$", ""));
			FacebookSdk.sdkInitialize(context.getApplicationContext());
		}
	}

	private AccessToken token() {
		return FacebookSdk.isInitialized() ? AccessToken.getCurrentAccessToken() : null;
	}

	public String getAccessToken() {
		return token() == null ? null : token().getToken();
	}

	public String getID() {
		return token() == null ? null : token().getUserId();
	}

	public String getProfilePicture() {
		return getID() == null ? null : SlitteApp.getAppContext().getString(R.string.server_url) + "graph.facebook.com/" + getID() + "/picture?type=large";
	}

	public void startTracking(final ICallback callback) {
		if (!FacebookSdk.isInitialized()) return;
		stopTracking();
		tracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
				callback.callback();
			}
		};
	}

	public void stopTracking() {
		if (tracker != null) {
			tracker.stopTracking();
			tracker = null;
		}
	}

	public void login(Activity activity, CallbackManager callbackManager, IValueCallback<Boolean> callback) {
		requestPermissions(activity, callbackManager, Arrays.asList("public_profile", "email"), callback);
	}

	public void requestPermissions(Activity activity, CallbackManager callbackManager, Collection<String> permissions, final IValueCallback<Boolean> callback) {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				callback.callback(true);
				EventBus.getInstance().post(new OnLoginDoneEvent(true));
			}

			@Override
			public void onCancel() {
				callback.callback(false);
			}

			@Override
			public void onError(FacebookException error) {
				callback.callback(false);
				EventBus.getInstance().post(new OnLoginDoneEvent(false));
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}

	public void logout() {
		if (FacebookSdk.isInitialized()) {
			LoginManager.getInstance().logOut();
		}
		EventBus.getInstance().post(new OnLogoutDoneEvent());
	}

	public void checkIn(Activity activity, CallbackManager callbackManager, String placeId, final ICallback callback) {
		if (token() == null) return;
		Bundle params = new Bundle();
		params.putString("place", placeId);
		GraphRequest request = GraphRequest.newPostRequest(token(), "/me/feed", new JSONObject(), response -> {
			if (response.getError() == null) callback.callback();
		});
		request.setParameters(params);
		request.executeAsync();
	}

	public void requestFriends(Activity activity, CallbackManager callbackManager, boolean extended, final IValueCallback<org.json.JSONArray> callback) {
		if (token() == null) {
			callback.callback(null);
			return;
		}
		GraphRequest request = GraphRequest.newMyFriendsRequest(token(), (friends, response) -> callback.callback(friends));
		Bundle params = new Bundle();
		params.putString("fields", extended ? "id,name,first_name,last_name,picture" : "id,name");
		request.setParameters(params);
		request.executeAsync();
	}
}
