/*
 * Keeps one login coordinator that links the external sign-in libraries (Google Sign-In, MSAL for
 * Azure, Login with Amazon, and Facebook through NewFacebookManager) to the SessionV2 session.
 * Each provider flow ends by passing a LoginTypes value, a token and the locationid resource to
 * SessionV2.openSession, usually with the shared loginCallback, which finishes the stored
 * wrappActivity on success. SessionV2 reports status changes back through onLogin, which starts
 * SlitteDataService requests and posts bus events. Logout signs out of each provider, then the
 * session, then local data. wrappActivity is shared state: entry points that take an activity set
 * it, and later callbacks use it to hide the wait cursor or to finish the screen.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.LoginCallback;
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalClientException;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.MsalServiceException;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements LoginInterface so that SessionV2, given this instance in getActiveSession, calls back
 * into onLogin and onIdToken.
 */
public class LoginManager implements LoginInterface {

	/**
	 * Created lazily by getInstance. The constructor registers it on the event bus, so this one
	 * object receives the subscribed login and logout events.
	 */
	private static LoginManager INSTANCE;
	private GoogleSignInClient mGoogleSignInClient;
	private PublicClientApplication azureClientApp;
	/**
	 * Set by openTobitSession, authAmazonLogin and authAzureLogin. loginCallback finishes it on
	 * success, provider error callbacks cast it to TobitLoginActivity, and logout passes it to
	 * Amazon signOut and BlePersonFinderManager.
	 */
	private Activity wrappActivity;
	/**
	 * Last Azure AuthenticationResult, stored by the interactive callback before its access token
	 * is used.
	 */
	private AuthenticationResult authResult;
	/**
	 * A new context is made on each authAmazonLogin call; it is set to null when the login
	 * activity is finished.
	 */
	private RequestContext amazonRequestContext;
	/**
	 * Shared by every four-argument openSession call in this class; a true result finishes
	 * wrappActivity.
	 */
	private LoginCallback<Boolean> loginCallback;
	/**
	 * While true, login(...) for locationid 378 builds its intent but does not start it, so a
	 * second TobitLoginActivity is not launched.
	 */
	private boolean loginActivityStarted;
	private boolean oldLogin;

	private LoginManager() {

		// Registering here is what lets onLoginDoneEvent and onLogoutDoneEvent receive bus events.
		// The constructor runs only through getInstance.
		EventBus.getInstance().register(this);
		String clientId = SlitteApp.getAppContext().getResources().getString(R.string.client_id_google_web);

		// The LOGIN_TYPE preference holds an ordinal that indexes LoginTypes.values(), and 0 gives
		// the first constant. Reordering the enum would change which type is restored from a
		// stored value.
		LoginTypes type = LoginTypes.values()[Preferences.getPreference(SlitteApp.getAppContext(),
				"LOGIN_TYPE", 0)];

		// Only the Google and Azure clients are rebuilt from the stored type. Because logout acts
		// on whichever of these fields is non-null, this lets it sign out of them after a restart.
		if (type == LoginTypes.Google) {
			//Login
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(clientId)
					.requestEmail()
					.build();

			mGoogleSignInClient = GoogleSignIn.getClient(SlitteApp.getAppContext(), gso);
		} else if (type == LoginTypes.Azure) {
			//login
			if (azureClientApp == null) {

				azureClientApp = new PublicClientApplication(SlitteApp.getAppContext(), SlitteApp.getAppContext().
						getResources().getString(R.string.azure_client_Id));

			}
		}

		// On true the callback finishes wrappActivity; on false it leaves it open.
		this.loginCallback = new LoginCallback<Boolean>() {
			@Override
			public void callback(Boolean value) {
				if(value) {
					finishTobitLoginActivity();
				}
			}
		};
	}

	/**
	 * Returns the single instance and creates it on the first call.
	 */
	public static LoginManager getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new LoginManager();
		}
		return INSTANCE;
	}

	/**
	 * Passes the resource id of the app id, not the string itself.
	 */
	public void initFBAccessToken() {
		NewFacebookManager.getINSTANCE().initAccessToken(SlitteApp.getAppContext(), R.string.facebook_app_id);

	}

	/**
	 * Each tracker callback from NewFacebookManager calls renewWebToken, which renews only once
	 * the cache time has passed. stopTracking ends this.
	 */
	public void registerTracker() {
		NewFacebookManager.getINSTANCE().startTracking(new ICallback() {
			@Override
			public void callback() {
				renewWebToken();
			}
		});
	}

	public void stopTracking() {

		NewFacebookManager.getINSTANCE().stopTracking();
	}

	/**
	 * Looks up the active session on every call and passes this as its LoginInterface, so session
	 * callbacks arrive in this class.
	 */
	public SessionV2 getTobitSession(){

		return SessionV2.getActiveSession(SlitteApp.getAppContext(), this);
	}

	/**
	 * A null activity keeps the previous wrappActivity. All three provider tokens go to the
	 * session together with the locationid and loginCallback.
	 */
	public void openTobitSession(Activity activity, final String facebookToken, final String googleToken, final String msToken) {

		if (activity != null) {
			this.wrappActivity = activity;
		}

		this.getTobitSession().openSession(facebookToken, googleToken, msToken, SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
				loginCallback);
	}

	/**
	 * starting login proccess with a Tobit token
	 *
	 * @param token token of initiating login
	 */
	public void openTobitSession(String token) {

		// This overload and the next set the location id first and then use the two-argument
		// openSession, which is given no loginCallback.
		this.getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
		this.getTobitSession().openSession(LoginTypes.Tobit, token);
	}

	/**
	 * starting login proccess with external token and type of initiating login
	 *
	 * @param type type of initiating login
	 * @param token token of initiating login
	 */
	public void openTobitSession(LoginTypes type, String token) {

		this.getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
		this.getTobitSession().openSession(type, token);
	}

	/**
	 * getCacheConrol is compared with the epoch milliseconds. For example, a cache value of 1000
	 * with a current time of 1500 forces a renewal, while a current time of 900 does nothing.
	 */
	public void renewWebToken() {
		if (System.currentTimeMillis() > this.getTobitSession().getCacheConrol()) {
			this.getTobitSession().forceRenewToken();
		}
	}

	/**
	 * Common endpoint for the Amazon and Azure callbacks. If the cast to TobitLoginActivity fails,
	 * it is caught and logged, and the session open still proceeds.
	 */
	public void login(LoginTypes type, String token) {

		if (wrappActivity != null) {
			if (wrappActivity != null) {
				try {
					((TobitLoginActivity) wrappActivity).showWaitCursor();
				} catch (Exception e) {
					Log.d("TobitLoginActivity", "showWaitCursor: " + e.getMessage());
				}
			}
		}

		SessionV2.getActiveSession(SlitteApp.getAppContext(), this).openSession(type, token,
				SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid), this.loginCallback);
	}

	/**
	 * Delegates with no Facebook permissions.
	 */
	public void login(Activity activity, boolean extraLogin, LoginTypes loginType) {

		this.login(activity, extraLogin, loginType, null);
	}

	/**
	 * Returns at once when the app mode settings deactivate login.
	 */
	public void login(Activity activity, boolean extraLogin, LoginTypes loginType, ArrayList<String> permissions) {

		if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
			return;
		}

		SettingsManager.getINSTANCE().getLoginDialogUrl();

		// When the locationid resource equals 378, the native TobitLoginActivity is used; any
		// other value opens the login dialog URL in a Custom Tab.
		if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378) {
			Intent loginActivityIntent = new Intent(activity, TobitLoginActivity.class);
			// Tobit takes precedence. The Facebook extra is set for LoginTypes.Facebook or
			// whenever extraLogin is true, so login(activity, true) with None still gets it.
			// Permissions are attached only in that branch.
			if (loginType == LoginTypes.Tobit) {

				loginActivityIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT", "Tobit");

			} else if (loginType == LoginTypes.Facebook || extraLogin) {

				loginActivityIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK", "Facebook");
				if(permissions != null) {
					loginActivityIntent.putExtra("INTENT_EXTRA_PERMISSIONS", permissions);
				}
			}
			if (!loginActivityStarted) {
				activity.startActivity(loginActivityIntent);
			}
		} else {
			// URL placeholders are filled in by SlitteURLHelper before the tab is launched.
			String customTabsWeblogin = SlitteURLHelper.replaceURLParams(SettingsManager.getINSTANCE().getLoginDialogUrl());
			CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder(null);
			tabsBuilder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
			tabsBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.ic_arrow_back));
			tabsBuilder.setShowTitle(true);
			tabsBuilder.addDefaultShareMenuItem();
			tabsBuilder.enableUrlBarHiding();
			CustomTabsIntent customTabsIntent = tabsBuilder.build();
			customTabsIntent.launchUrl(activity, Uri.parse(customTabsWeblogin));
		}
	}

	/**
	 * Does nothing when already logged in; otherwise it starts the generic flow with
	 * LoginTypes.None.
	 */
	public void login(Activity activity, boolean extraLogin) {

		if (!isLoggedIn()) {
			this.login(activity, extraLogin, LoginTypes.None);
		}
	}

	/**
	 * Runs only when the activity is a TobitLoginActivity. If the Facebook login succeeds and
	 * permissions were given, requestPermissions takes over and opens the session itself.
	 * Otherwise the session is opened whenever an access token exists, even after a false result.
	 */
	public void silentFacebookConnect(final Activity activity, final CallbackManager callbackManager,
	                                  final ArrayList<String> permissions) {

		if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
			return;
		}


		if (activity instanceof TobitLoginActivity) {
			NewFacebookManager.getINSTANCE().login(activity, callbackManager, new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean value) {

					if (value && permissions != null) {

						requestPermissions(activity, callbackManager, permissions);
					} else{
						if (NewFacebookManager.getINSTANCE().getAccessToken() != null) {
							SessionV2.getActiveSession(SlitteApp.getAppContext(), LoginManager.this)
									.openSession(LoginTypes.Facebook, NewFacebookManager.getINSTANCE()
											.getAccessToken(), SlitteApp.getAppContext().getResources()
											.getInteger(R.integer.locationid), loginCallback);
						}
					}
				}
			});
		}
	}

	/**
	 * Get auth manager
	 *
	 * @return auth manager
	 */
	public RequestContext getAmazonRequestContext() {
		return amazonRequestContext;
	}

	/**
	 * Get azure client
	 *
	 * @return azure client
	 */
	public PublicClientApplication getAzureClientApp() {
		return azureClientApp;
	}

	/**
	 * Set the amazon request context
	 *
	 * @param requestContext the amazon request context
	 */
	public void setAmazonRequestContext(RequestContext requestContext) {
		this.amazonRequestContext = requestContext;
	}

	/**
	 * Builds the client lazily with the same options as the constructor. The sign-in result comes
	 * back to the activity's onActivityResult under GOOGLE_RESULTCODE; this method passes no token
	 * to the session.
	 */
	public void authGoogleLogin(Activity activity) {

		if (mGoogleSignInClient == null) {
			String clientId = SlitteApp.getAppContext().getResources().getString(R.string.client_id_google_web);

			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(clientId)
					.requestEmail()
					.build();

			this.mGoogleSignInClient = GoogleSignIn.getClient(SlitteApp.getAppContext(), gso);
		}

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		activity.startActivityForResult(signInIntent, TobitLoginActivity.GOOGLE_RESULTCODE);
	}

	/**
	 * Login with amazon data; registers the authorize listener on a new request context
	 * and requests a token.
	 */
	public void authAmazonLogin(Activity activity) {

		// Replaces any earlier context. wrappActivity is stored so the error and cancel callbacks
		// can hide the wait cursor.
		amazonRequestContext = RequestContext.create(activity);
		wrappActivity = activity;
		// Receives the result of the interactive authorize call below. It must be registered
		// before authorize is called.
		amazonRequestContext.registerListener(new AuthorizeListener() {
			@Override
			public void onSuccess(AuthorizeResult authorizeResult) {

				Log.d("authAmazonLogin", "Successfully authenticated");
				final String accessToken = authorizeResult.getAccessToken();
				final String clientId = authorizeResult.getClientId();
				LoginManager.this.login(LoginTypes.Amazon, authorizeResult.getAccessToken());
			}

			@Override
			public void onError(AuthError ae) {

				Log.d("authAmazonLogin", "Authentication failed: " + ae.toString());
				((TobitLoginActivity) wrappActivity).hideWaitCursor();
			}

			@Override
			public void onCancel(AuthCancellation authCancellation) {

				Log.d("authAmazonLogin", "User cancelled login.");
				((TobitLoginActivity) wrappActivity).hideWaitCursor();
			}
		});

		// getToken checks for profile and postal code, while the interactive request below asks
		// only for profile.
		final Scope[] scopes = {
				ProfileScope.profile(),
				ProfileScope.postalCode()
		};

		// A cached token logs in directly. Without one, authorize starts the interactive flow, and
		// its result reaches the listener registered above.
		AuthorizationManager.getToken(SlitteApp.getAppContext(), scopes, new Listener<AuthorizeResult, AuthError>() {
			@Override
			public void onSuccess(AuthorizeResult authorizeResult) {
				if (authorizeResult.getAccessToken() != null) {
					/* The user is signed in */
					final String accessToken = authorizeResult.getAccessToken();
					final String clientId = authorizeResult.getClientId();
					LoginManager.this.login(LoginTypes.Amazon, authorizeResult.getAccessToken());
				} else {
					/* The user is not signed in */
					/* make a call to authorize the user */
					AuthorizationManager.authorize(new AuthorizeRequest.Builder(amazonRequestContext)
							.addScope(ProfileScope.profile())
							.build());
				}
			}

			@Override
			public void onError(AuthError authError) {

				((TobitLoginActivity) wrappActivity).hideWaitCursor();
			}
		});
	}

	/**
	 * Also drops the Amazon context, since it was created for the activity being finished.
	 * wrappActivity itself stays referenced.
	 */
	private void finishTobitLoginActivity() {
		if (wrappActivity != null) {
			wrappActivity.finish();
			amazonRequestContext = null;
		}
	}

	/**
	 * Starts the interactive Azure login; the access token arrives in the callback
	 */
	public void authAzureLogin(Activity activity) {
		// Creates a new client on each call, replacing one built in the constructor, and asks
		// interactively for the Graph User.Read scope.
		wrappActivity = activity;
		final String[] MS_SCOPE = {"https://graph.microsoft.com/User.Read"};
		//Creating PublicClientApplication
		azureClientApp = new PublicClientApplication(SlitteApp.getAppContext(), SlitteApp.getAppContext()
				.getResources().getString(R.string.azure_client_Id));
		azureClientApp.acquireToken(activity, MS_SCOPE, getAuthInteractiveCallback());
	}

	/**
	 * Callback during Azure Login
	 *
	 * @return callback that logs in with the Azure access token
	 */
	private AuthenticationCallback getAuthInteractiveCallback() {

		// Success stores the result and logs in as Azure; error and cancel only hide the wait
		// cursor on wrappActivity.
		return new AuthenticationCallback() {
			@Override
			public void onSuccess(AuthenticationResult authenticationResult) {

				Log.d("AuthenticationCallback", "Successfully authenticated");
				Log.d("AuthenticationCallback", "ID Token received");

				authResult = authenticationResult;
				String accessToken = authResult.getAccessToken();
				LoginManager.this.login(LoginTypes.Azure, accessToken);
			}

			@Override
			public void onError(MsalException ex) {

				Log.d("AuthenticationCallback", "Authentication failed: " + ex.toString());
				if (ex instanceof MsalClientException) {
				} else if (ex instanceof MsalServiceException) {
				}
				((TobitLoginActivity) wrappActivity).hideWaitCursor();
			}

			@Override
			public void onCancel() {

				Log.d("AuthenticationCallback", "User cancelled login.");
				((TobitLoginActivity) wrappActivity).hideWaitCursor();
			}
		};
	}

	public void clearTobitSession() {

		this.getTobitSession().clearSession();
	}

	/**
	 * Order: provider sign-outs (Google, Azure, Amazon), then session, Facebook and push cleanup
	 * unless logout is deactivated, then deletion of the user image, then stopping the Bluetooth
	 * person finder.
	 */
	public void logout(boolean keepLoginType) {

		Logger.enter("LoginManager.logout");
		//google logout
		if (this.mGoogleSignInClient != null) {
			//Logout
			this.mGoogleSignInClient.signOut();
		}
		// Removes every cached MSAL user. An exception from getUsers or remove is logged, and
		// logout continues.
		if (azureClientApp != null) {
			try {
				List<User> users = azureClientApp.getUsers();
				if (users != null && users.size() > 0) {
					if (users.size() == 1) {
						//We have only one user
						azureClientApp.remove(users.get(0));
					} else {
						//We have multiple users
						for (int i = 0; i < users.size(); i++) {
							azureClientApp.remove(users.get(i));
						}
					}
				}
			} catch (MsalClientException e) {
				//No current user exists
				Log.d("LoginManager", "MSAL Exception Generated while getting users: " + e.toString());
			} catch (IndexOutOfBoundsException e) {
				//User at this position does not exist
				Log.d("LoginManager", "User at this position does not exist: " + e.toString());
			}
		}
		try {
			// Amazon sign-out happens only when an activity is known. Its result is ignored, and
			// exceptions are printed without stopping logout.
			if (wrappActivity != null) {
				AuthorizationManager.signOut(wrappActivity, new Listener<Void, AuthError>() {
					@Override
					public void onSuccess(Void response) {
						/* Cleared AccessToken */
					}

					@Override
					public void onError(AuthError ae) {
						/* Failed to clear */
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When logout is deactivated, the session, Facebook and push data are kept, but the
		// provider sign-outs above and the image deletion below still run.
		if (!SlitteApp.getAppModeSettings().isDeactivateLogout()) {
			//tobit logout
			if (!keepLoginType) {
				getTobitSession().logout();
				//Need to register as anonymous
				try {
					// A failed startService is printed and does not abort the rest of logout.
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//facebook logout
			NewFacebookManager.getINSTANCE().logout();

			MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
		}

		// A false result from deleteFile only logs an error.
		if (!FileManager.deleteFile(
				FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"))) {
			Logger.e("USERIMAGE konnte nicht geloescht werden!");
		}

		Integer locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
		// Stops Bluetooth only for locationid 378 and when PREF_ENABLE_BLUETOOTH is true, which is
		// the default when the preference is unset.
		if (locationId == 378) {
			boolean startPersonFinder = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);
			if (startPersonFinder) {
				try {
					//stop PersonFinder
					BlePersonFinderManager.get(this.wrappActivity).stopBle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * wasLoggedIn is captured before the request. The session is opened only when the user was not
	 * already logged in with Facebook and the grant succeeded. OnRequestPermissionsChangedEvent is
	 * posted in every case with the result.
	 */
	public void requestPermissions(Activity activity, CallbackManager callbackManager, ArrayList<String> permissions) {

		if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
			return;
		}

		boolean wasLoggedIn = isFBLoggedIn();
		NewFacebookManager.getINSTANCE().requestPermissions(activity, callbackManager, permissions, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean value) {

				if (!wasLoggedIn && value) {
					SessionV2.getActiveSession(SlitteApp.getAppContext(), LoginManager.this)
							.openSession(LoginTypes.Facebook, NewFacebookManager.getINSTANCE()
									.getAccessToken(), SlitteApp.getAppContext().getResources()
									.getInteger(R.integer.locationid), loginCallback);
				}
				EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(value));
			}
		});
	}

	/**
	 * Checks in with the Facebook ID from SettingsManager and posts OnCheckedInEvent when
	 * NewFacebookManager invokes the callback.
	 */
	public void checkin(Activity activity, CallbackManager callbackManager) {

		if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
			return;
		}

		NewFacebookManager.getINSTANCE().checkIn(activity, callbackManager, SettingsManager.getINSTANCE().getFacebookID(), new ICallback() {
			@Override
			public void callback() {

				EventBus.getInstance().post(new OnCheckedInEvent());
			}
		});
	}

	/**
	 * The callback is passed through unchanged. When login is deactivated, it is never invoked.
	 */
	public void loadFBFriends(Activity activity, CallbackManager callbackManager, IValueCallback<JSONArray> callback, boolean extended) {

		if (SlitteApp.getAppModeSettings().isDeactivateLogin()) {
			return;
		}

		NewFacebookManager.getINSTANCE().requestFriends(activity, callbackManager, extended, callback);
	}

	/**
	 * Returns null when there is no login type or no short token data; getLastName, getTobitUserID
	 * and getPersonID follow the same pattern.
	 */
	public String getFirstName() {

		if (getTobitSession().getLoginType() != null) {
			if (getTobitSession().getShortTokenData() != null) {

				return getTobitSession().getShortTokenData().getFirstName();

			}
		}
		return null;
	}

	/**
	 * Only a Facebook login yields a picture; every other login type returns null.
	 */
	public String getFacebookProfilePicture() {

		if (getTobitSession().getLoginType() != null && getTobitSession().getLoginType().equals(LoginTypes.Facebook)) {
			return NewFacebookManager.getINSTANCE().getProfilePicture();
		} else {
			//TODO profile Pictures of Google and Microsoft login
			return null;
		}
	}

	public String getLastName() {

		if (getTobitSession().getLoginType() != null) {
			if (getTobitSession().getShortTokenData() != null) {
				return getTobitSession().getShortTokenData().getLastName();

			}
		}
		return null;
	}

	/**
	 * Unlike getFirstName, this checks the session status (isLoggedIn) rather than only the
	 * presence of a login type.
	 */
	public String getName() {

		if (this.isLoggedIn()) {
			if (getTobitSession().getShortTokenData() != null) {
				return getTobitSession().getShortTokenData().getName();
			}
		}
		return null;
	}

	/**
	 * @return Returns the web token from web service
	 */
	public String getWebToken() {

		if (getTobitSession().getLoginType() != null) {

			return this.getTobitSession().getShortToken();
		} else {
			return null;
		}
	}

	/**
	 * Has no login type check and returns whatever the session holds.
	 */
	public String getLongToken() {
		return getTobitSession().getLongToken();
	}

	/**
	 * @return Returns the FB-access token from logged-in Facebook user
	 */
	public String getFBAccessToken() {

		// Only a Facebook login type returns a token; any other type falls through the switch to
		// null.
		if (getTobitSession().getLoginType() != null) {
			switch (getTobitSession().getLoginType()) {
				case Facebook:
					return NewFacebookManager.getINSTANCE().getAccessToken();
			}
		}
		return null;
	}

	/**
	 * Prefers the ID held by NewFacebookManager and falls back to the Facebook user ID in the
	 * short token data. Non-Facebook logins give null.
	 */
	public String getFBID() {

		String facebookid = null;
		if (this.getTobitSession().getLoginType() != null) {
			switch (SessionV2.getActiveSession(SlitteApp.getAppContext(), this).getLoginType()) {
				case Facebook:
					facebookid = NewFacebookManager.getINSTANCE().getID();
					if (facebookid == null && this.getTobitSession().getShortTokenData() != null) {
						facebookid = this.getTobitSession().getShortTokenData().getFacebookUserID();
					}
			}
		}
		return facebookid;
	}

	/**
	 * Returns 0 when no user data is available.
	 */
	public int getTobitUserID() {

		if (getTobitSession().getLoginType() != null) {
			if (getTobitSession().getShortTokenData() != null) {

				return getTobitSession().getShortTokenData().getTobitUserID();

			}
		}
		return 0;
	}

	/**
	 * onLogin uses this to set the LoggingManager person id.
	 */
	public String getPersonID() {

		if (getTobitSession().getLoginType() != null) {
			if (getTobitSession().getShortTokenData() != null) {

				return getTobitSession().getShortTokenData().getPersonID();
			}
		}
		return null;
	}

	/**
	 * Only LOGGED_IN counts; FORCE_LOGOUT and NOT_LOGGED_IN both give false.
	 */
	public boolean isLoggedIn() {

		return SessionV2.getActiveSession(SlitteApp.getAppContext(), this).getSessionStatus() == SessionStatus.LOGGED_IN;
	}

	/**
	 * Checks only the stored login type, not the session status.
	 */
	public boolean isFBLoggedIn() {

		return this.getTobitSession().getLoginType() == LoginTypes.Facebook;
	}

	/**
	 * On success, reopens the session with the stored login type and access token plus
	 * loginCallback. Failed events are ignored.
	 */
	@Subscribe
	public void onLoginDoneEvent(OnLoginDoneEvent event) {

		if (event.isSuccess()) {
			SessionV2.getActiveSession(SlitteApp.getAppContext(), this).openSession(this.getTobitSession().getLoginType(), this.getTobitSession().getAccessToken(),
					SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid), loginCallback);
		}
	}

	/**
	 * Resets the person id, accounts and badge, posts refresh events, clears the saved user name
	 * and restarts the QR code service. A failure to start the service is only printed.
	 */
	@Subscribe
	public void onLogoutDoneEvent(OnLogoutDoneEvent event) {

		LoggingManager.getINSTANCE().setPersonId(null);

		AccountManager.getInstance().clearAccounts();

		BadgeUtils.clearBadge(SlitteApp.getAppContext());

		EventBus.getInstance().post(new OnAccountDataLoaded());
		EventBus.getInstance().post(new OnLoggedOutEvent());

		EventBus.getInstance().post(new OnTabsChangedEvent(false, false));

		EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);

		Intent qrCodeUpdateService = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
		try {
			SlitteApp.getAppContext().startService(qrCodeUpdateService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by SessionV2 with the new and previous status. It drives data loading, bus events and
	 * the Bluetooth person finder.
	 */
	@Override
	public void onLogin(SessionStatus sessionStatus, SessionStatus oldSessionStatus, String sessionID) {
		Logger.enter();

		//Check for new DeviceId
		try {
			// Push registration is requested on every call, whatever the status.
			SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
					.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// FORCE_LOGOUT runs a full logout that also drops the login type, and nothing further in
		// this method runs.
		if (sessionStatus == SessionStatus.FORCE_LOGOUT) {
			this.logout(false);
		} else {

			// For LOGGED_IN, the id token is requested only for locationid 378. The person id,
			// user data, account data and saved name are then refreshed.
			if (sessionStatus == SessionStatus.LOGGED_IN) {
				if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378) {
					this.getTobitSession().requestIdToken();
				}
				LoggingManager.getINSTANCE().setPersonId(getPersonID());

				try {
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.User));
				} catch (Exception e) {
					e.printStackTrace();
				}
				AccountManager.getInstance().loadAccountData();

				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", getName());
			}


			// Examples: NOT_LOGGED_IN to LOGGED_IN takes the first branch (tabs event and a
			// Suffixes request with 0). LOGGED_IN to LOGGED_IN, and FORCE_LOGOUT to NOT_LOGGED_IN,
			// take the else branch with Settings and ADS requests.
			if (sessionStatus != oldSessionStatus && !(sessionStatus == SessionStatus.NOT_LOGGED_IN && oldSessionStatus == SessionStatus.FORCE_LOGOUT)) {
				//on change between logged in and logged out, except after force logout
				EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
				try {
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.Suffixes, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.Settings));
					SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.ADS));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//Folgende beiden Aufrufe nicht tauschen, wichtig fÃ¼r Ladekreis.
			SlitteApp.setIsSplashscreenGetSlitteData(true);
			// Both starts share one try, so if the first throws, the second is skipped.
			try {
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory
						.createDataRequestIntent(Globals.eDataTypes.All));
				SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), SlitteDataService.class));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The QR code service is started only for LOGGED_IN.
			if (sessionStatus == SessionStatus.LOGGED_IN) {
				Intent qrCodeUpdateService = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
				try {
					SlitteApp.getAppContext().startService(qrCodeUpdateService);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Posted only when the status changed. It carries true only for LOGGED_IN, so
			// LOGGED_IN to NOT_LOGGED_IN posts false. The Bluetooth start here mirrors the stop in
			// logout.
			if (sessionStatus != oldSessionStatus) {
				EventBus.getInstance().post(new OnLoggedInEvent(sessionStatus == SessionStatus.LOGGED_IN));
				Integer locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
				if (sessionStatus == SessionStatus.LOGGED_IN && locationId == 378) {
					boolean startPersonFinder = Preferences.getPreference(SlitteApp.getAppContext(),
							"PREF_ENABLE_BLUETOOTH", true);
					if (startPersonFinder) {
						try {
							//Start PersonFinder
							BlePersonFinderManager.get(this.wrappActivity).startBle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onIdToken(String token) {

		Log.d("LoginManager", "IdToken is set");
	}

	public void getSession(Activity activity, Bundle savedInstanceState) {
	}

	/**
	 * Filled after onLogin calls requestIdToken for locationid 378.
	 */
	public String getTobitIdToken() {
		return this.getTobitSession().getIdToken();
	}

	/**
	 * Checked by login(...) before it starts TobitLoginActivity.
	 */
	public void setLoginActivityStarted(boolean loginActivityStarted) {
		this.loginActivityStarted = loginActivityStarted;
	}

	public boolean getLoingActivityStarted() {
		return this.loginActivityStarted;
	}
}
