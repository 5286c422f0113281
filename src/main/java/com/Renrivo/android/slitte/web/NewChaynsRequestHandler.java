/*
 * Bridges commands from a chayns web page to native Android features. The page calls chaynsCall
 * with a text command, which is decoded, split into a command number and string arguments, and
 * dispatched by the General enum to a handler method. Handlers strip quotes and parentheses from
 * their arguments and act through singletons such as LoginManager, EventBus, BluetoothManagerOld,
 * the beacon DB managers and Preferences, or by starting activities and services. Answers go back
 * to the page as a "javascript:name(args)" URL that injectJavascript loads in the web view on the
 * main thread. Answers that arrive later are registered in the web view's ChaynsCalls under a
 * ChaynsWebViewCallback key so they can be invoked when the result exists.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.BaseActivity;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.BluetoothManagerOld;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own beyond the activity, the web view and a Gson instance, so a handler
 * serves exactly the web view it was built with; pending JavaScript callbacks are stored in that
 * web view's ChaynsCalls, not here.
 */
public class NewChaynsRequestHandler
{
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = "ChaynsRequestHandler";
	private static final String LABEL_UNKNOWN_CMD = "LABEL_UNKNOWN_CMD";
	private static final String JS_INTERFACE_NEW = "chaynsApp";
	private static final String JS_INTERFACE_OLD = "ChaynsApp";


	// ===========================================================
	// Fields
	// ===========================================================
	private Activity m_Activity = null;
	/**
	 * Target of every JavaScript answer and owner of the ChaynsCalls callback registry; many
	 * handlers return early or skip their answer when it is null.
	 */
	private ChaynsWebView m_html5WebView = null;

	/**
	 * Used only by getJSONString to serialise objects to JSON text.
	 */
	private Gson m_gson = new Gson();

	// ===========================================================
	// Constructors
	// ===========================================================

	public NewChaynsRequestHandler(Activity activity, ChaynsWebView html5WebView)
	{
		super();

		// Both references are stored as given, without checks; either may be null, and several
		// handlers check for that individually rather than here.
		this.m_Activity = activity;
		this.m_html5WebView = html5WebView;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@JavascriptInterface
	public void chaynsCall(String f_strCommand)
	{
		// Exposed to JavaScript through @JavascriptInterface, so it runs on the WebView's
		// background bridge thread, not the main thread; this is why handlers that touch the UI or
		// the web view post their work to it.
		Logger.enter();

			// An empty or null command is ignored before any parsing.
			if (TextUtils.isEmpty(f_strCommand))
				return;

			// unescaping URI-String and replacing slitte protocol
			String strCommand = Uri.decode(f_strCommand).replace("slitte://", "").replace("chayns://", "").replaceFirst("(?i)chaynsCall\\(","");
			// Drops the last character, expected to be the closing parenthesis of chaynsCall(...):
			// "chaynsCall(3,'a,b')" has become "3,'a,b')" after the replacements above and now
			// becomes "3,'a,b'".
			strCommand = strCommand.substring(0, strCommand.length() - 1);
			// Escaped apostrophes (\') are parked under a placeholder so they neither end a quoted
			// argument during the split nor get counted by the quote-aware regex; the loop below
			// turns them back into plain apostrophes.
			strCommand = strCommand.replaceAll("\\\\'", "##apphigh##");

			// Splits at commas followed by an even number of double quotes, that is commas outside
			// double-quoted text; the next line does the same for single quotes. For "3,'a,b'" the
			// double-quote split sees no quotes and gives three pieces, the single-quote split
			// gives "3" and "'a,b'".
			String[] args = strCommand.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
			String[] args2 = strCommand.split(",(?=([^']*'[^']*')*[^']*$)");

			// The split with fewer pieces is kept, since it left quoted commas intact; on a tie
			// the single-quote result wins. In the example two pieces beat three. Arguments keep
			// their quotes and any space after the comma, which each handler removes itself.
			if(args.length >= args2.length)
				args = args2;

			ArrayList<String> params = new ArrayList<String>();
			General options = null;
			int option = 0;

			if (args.length > 0)
			{
				// The first piece is the command number and indexes General.values() by ordinal,
				// so the enum's constant order must match the numbers the web page sends.
				option = Integer.valueOf(args[0]);

				// Numbers past the last enum constant are ignored, and the page gets no answer.
				if (option > General.values().length - 1)
					return;

				options = General.values()[option];

				// Workaround while using apostrophes in params
				for (int i = 1; i < args.length; i++)
				{
					// Restores the apostrophes parked under the placeholder before the argument is
					// handed on.
					args[i] = args[i].replace("##apphigh##", "'");
					params.add(args[i]);
				}

				// Most cases run their handler only when at least one argument arrived; the
				// handler then still checks the exact count it needs.
				switch(options)
				{
					case ENABLE_PTR:
						// Boolean.parseBoolean gives true only for the text true in any letter
						// case, so a value with a leading space or in quotes turns pull-to-refresh
						// off.
						if(!params.isEmpty())
							enablePTR(Boolean.parseBoolean(params.get(0)));

						break;
					case SHOW_WAITCURSOR:

						// Spaces are removed before parsing but quotes are not, so only an
						// unquoted true shows the progress indicator.
						Boolean param = Boolean.parseBoolean(params.get(0).replace(" ", ""));
						showWaitcursor(param);

					break;
					case SELECT_TAB:
					{
						if(!params.isEmpty())
						{
							// Without the URL-parameter argument selectTab receives null and posts
							// the tab selection without parameters.
							selectTab(params.get(0), null);
						}
					}
					break;

					case SELECT_ALBUM:

						if(!params.isEmpty())
							selectAlbum(params.get(0));

					break;
					case SHOW_PICTURE:

						if(!params.isEmpty())
							selectPicture(params.get(0));

					break;
					case EXTERNAL_LINK:

						if(!params.isEmpty())
							startExternalLink(params.get(0));

					break;
					case SHOW_CAPTIONBUTTON:

						// Needs both caption values; each must still carry its surrounding quotes,
						// which ShowOrHideCaptionButton cuts off by position.
						if(params.size() > 1)
							ShowOrHideCaptionButton(true,params.get(0),params.get(1));

					break;
					case HIDE_CAPTIONBUTTON:

						// Hiding takes no arguments, so it runs even with an empty list.
						ShowOrHideCaptionButton(false, null, null);

					break;
					case SHOW_BACKBUTTON:

						if(!params.isEmpty())
							ShowOrHideBackButton(true, params.get(0));

					break;
					case HIDE_BACKBUTTON:

						ShowOrHideBackButton(false, null);

						break;
					case SELECT_TAB_WITH_PARAMS:

						if(params.size() > 1)
							selectTab(params.get(0), params.get(1));

						break;

					case FACEBOOK_CONNECT:
						// Takes no arguments; the Facebook login itself runs through LoginManager.
						facebookConnect();

						break;

					case REQUEST_PERMISSIONS:
						// All ChaynsCalls to request Facebook-Permissions (one or more)
						if(!params.isEmpty())
							requestPermissions(params);

						break;

					case REQUEST_GEO_LOCATION:
						if(!params.isEmpty())
							requestLiveGeolocation(params.get(0));

						break;
					case SHOW_VIDEO:
						if(!params.isEmpty())
							showVideo(params.get(0));

						break;

					case SHOW_DIALOG:
						if(!params.isEmpty())
							showDialog(params);
						break;

					case IS_UACMEMBER:
						if(!params.isEmpty())
							isUACMember(params);

						break;

					case GET_GLOBAL_INFORMATION:
						if(!params.isEmpty())
							getGlobalInformation(params);
						break;

					case VIBRATE:
						 // Runs even without arguments; vibrate then falls back to its default
						 // duration.
						 vibrate(params);
						break;

					case NAVIGATEBACK:
						 navigateBack();
						break;

					case FILE_CHOOSER:
						if(!params.isEmpty())
							fileChooser(params);
						break;

					case PLAYBACK_CONTROL_SET_STREAMURL:
						if(!params.isEmpty())
							setStreamURL(params);
						break;

					case PLAYBACK_CONTROL_SHOW_PLAY_ICON:
						if(!params.isEmpty())
							setPlayPauseIcon(params);

						break;
					case PLAYBACK_CONTROL_PLAYPAUSE:
						if(!params.isEmpty())
							setPlayPause(params);
						break;

					case SET_APP_SETTINGS:
						if(!params.isEmpty())
							setSettings(params);
						break;
					case SAVE_EVENT:
						if(!params.isEmpty())
							saveEvent(params);
						break;

					case DATETIME_PICKER:
						if(!params.isEmpty())
							dateTimePicker(params);
						break;

					case SHOW_URL:
						if(!params.isEmpty())
							showURL(params);
						break;
					case GET_SLITTE_DATA:
						if(!params.isEmpty())
							getSlitteData(params);

						break;
					case CREATE_QR_CODE:
						if(!params.isEmpty())
							createQRCode(params);
						break;
					case SCAN_QR_CODE:
						if(!params.isEmpty())
							scanQRCode(params);
						break;

					case GET_BEACONHISTORY:
						if(!params.isEmpty())
							getBeaconHistory(params);
						break;

					case NFC_CALLBACK_PERSONID:
						if(!params.isEmpty())
							setNFCCallbackPersonID(params);
						break;

					case NFC_CALLBACK_RFID:
						if(!params.isEmpty())
							setNFCCallbackRfid(params);
						break;

					case GET_BEACONS:

						if(!params.isEmpty())
							getBeacons(params);

							break;
					case REQUEST_PERMISSIONS_SILENT:
						if(!params.isEmpty())
							requestPermissionSilent(params);

						break;

					case BLUETOOTH_SEARCH:
						if(!params.isEmpty())
							bluetoothSearch(params);

						break;

					case BLUETOOTH_CONNECT:
						if(!params.isEmpty())
							bluetoothConnect(params);

						break;
					case BLUETOOTH_WRITE:
						if(!params.isEmpty())
							bluetoothWrite(params);
						break;

					case BLUETOOTH_ENABLE:
						if(!params.isEmpty())
							enableBluetooth(params);
						break;

					case BLUETOOTH_ENABLED:
						if(!params.isEmpty())
							bluetoothEnabled(params);
						break;

					case BEACON_MONITORING_STATUS:
						if(!params.isEmpty())
							getBeaconMonitoringStatus(params);

						break;

					case SHOW_SELECT_DIALOG:
						// The same handler serves both select dialogs; the flag switches it to
						// Facebook-friend mode, where the item array holds plain strings instead
						// of item objects.
						if(!params.isEmpty())
							showSelectDialog(params, false);

						break;

					case SHOW_FB_FRIENDS_SELECT_DIALOG:
						if(!params.isEmpty())
							showSelectDialog(params, true);

						break;
					case TOBIT_WEBTOKEN_LOGIN:
						if(!params.isEmpty())
							tobitWebTokenLogin(params);

						break;
					case TOBIT_FACEBOOK_LOGIN:
						tobitFacebookLogin();
						break;
					case TOBIT_LOGIN:
						// Runs without arguments too, because the extra login parameters are
						// optional in tobitLogin.
						tobitLogin(params);
						break;
					case TOBIT_ACCESSTOKEN_RENEW:
						tobitRenewToken();
						break;
					case LOGOUT:
						logout();
					break;
					case REFRESH_ACCOUNTDATA:
						refreshAccountData();
						break;
					case OPEN_USER_PAGE:
						openUserPage(params);
						break;
				}

			}
	}

	/**
	 * Ignores its arguments; when an activity is attached it posts a tab-selection event with the
	 * fixed id -2 and type TAPPID, and what that opens is decided by the event's subscribers.
	 */
	private void openUserPage(ArrayList<String> params)
	{
		if(m_Activity != null)
		{
			EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
		}
	}

	/**
	 * Reloads account data through the AccountManager singleton; nothing is reported back to the
	 * page.
	 */
	private void refreshAccountData()
	{
		AccountManager.getInstance().loadAccountData();

	}

	/**
	 * Passes false to LoginManager.logout; tobitWebTokenLogin calls the same method with true
	 * before opening a new session.
	 */
	private void logout()
	{
		LoginManager.getInstance().logout(false);
	}

	/**
	 * Starts a web token renewal through LoginManager.
	 */
	private void tobitRenewToken()
	{
		if(m_html5WebView != null)
		{
			// The flag RenewToken=true is set as extra login parameters before the renewal starts;
			// without a web view the renewal still runs, just without it.
			m_html5WebView.getChaynsCalls().setTobitLoginExtraParams("RenewToken=true");
		}
		LoginManager.getInstance().renewWebToken();
	}

	/**
	 * Starts the Tobit login on the host activity, optionally with extra login parameters from the
	 * page.
	 */
	private void tobitLogin(ArrayList<String> params)
	{
		Logger.e("TobitLogin Tobit Login");
		if (m_Activity != null)
		{
			// The first argument, stripped of all quotes and spaces, becomes the extra login
			// parameters; an absent or empty argument leaves whatever was set before untouched.
			if (m_html5WebView != null && params != null && params.size() > 0)
			{
				String param = params.get(0);
				if (param != null && param.length() > 0)
				{
					m_html5WebView.getChaynsCalls().setTobitLoginExtraParams(trimString(param,true));
				}
			}

			// The login starts whenever an activity is attached, even if no extra parameters could
			// be set.
			LoginManager.getInstance().login(m_Activity, false);
		}
	}

	/**
	 * Only a TobitLoginActivity starts the silent Facebook connect; it requests the permissions
	 * the web view's ChaynsCalls currently holds and uses the activity's Facebook callback
	 * manager.
	 */
	private void tobitFacebookLogin()
	{
		Logger.e("TobitLogin Silent Facebook");
		if(m_Activity != null && m_Activity instanceof TobitLoginActivity)
		{
			LoginManager.getInstance().silentFacebookConnect(getActivity(), getFacebookCallbackManager(), getWebView().getChaynsCalls().getFBPermissions());
		}


	}

	/**
	 * Opens a Tobit session from credentials the page passes as JSON text in the first argument.
	 */
	private void tobitWebTokenLogin(ArrayList<String> params)
	{
		Logger.e("TobitLogin WebToken");
		if(params.size() > 0)
		{
			// Runs only inside a TobitLoginActivity; any other host ignores the call.
			if(m_Activity != null && m_Activity instanceof TobitLoginActivity)
			{
				// trimString strips every quote character before URLDecoder runs, so only quotes
				// that are still percent-encoded at this point survive into the text parsed as
				// JSON.
				String json = trimString(params.get(0), true);

				if(json != null)
				{
					try
					{
						// A second decoding after Uri.decode in chaynsCall; URLDecoder also turns
						// each + into a space.
						json = URLDecoder.decode(json, "UTF-8");
					}
					catch (UnsupportedEncodingException f_e)
					{
						f_e.printStackTrace();
					}

					// A value that still starts with a quote is treated as wrapped, and its first
					// and last characters are cut off.
					if(json.charAt(0) == '\'' || json.charAt(0) == '"')
					{
						try
						{
							json = json.substring(1, json.length() - 1);
						}
						catch(Exception f_e)
						{
							f_e.printStackTrace();
						}

					}

				}

				JSONObject webtoken = null;
				try
				{
					// A parse failure is only logged; webtoken stays null and the method ends
					// without logging in.
					webtoken = new JSONObject(json);
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}

				String tobitAccessToken = null;
				String alias = null;
				String passWord = null;

				if(webtoken != null)
				{
					if(webtoken.has("TobitAccessToken"))
					{
						try
						{
							tobitAccessToken =  webtoken.getString("TobitAccessToken");
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}
					}
					if(webtoken.has("Alias"))
					{
						try
						{
							alias = webtoken.getString("Alias");
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}
					}
					if(webtoken.has("Password"))
					{
						try
						{
							passWord = webtoken.getString("Password");
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}
					}
				}

				// TobitAccessToken, Alias and Password must all be present; if any is missing no
				// session is opened and nothing is reported to the page.
				if(tobitAccessToken != null && alias != null && passWord != null)
				{
					// An active Facebook login is ended first, with true passed to logout, before
					// the Tobit session is opened with the received values.
					if(LoginManager.getInstance().isFBLoggedIn())
						LoginManager.getInstance().logout(true);

					LoginManager.getInstance().openTobitSession(m_Activity, tobitAccessToken, alias, passWord);
				}
			}
		}
	}

	/**
	 * Expects at least three arguments: the JavaScript callback name, the dialog options as JSON
	 * object text and the item list as JSON array text; fewer arguments do nothing.
	 */
	private void showSelectDialog(ArrayList<String> params, boolean isFacebookSelect)
	{
		if(params.size() > 2)
		{
			// The callback loses quotes, spaces and parentheses, so "'onSelect()'" becomes
			// "onSelect"; an empty name or the word null, in any case, ends the method before a
			// dialog is shown.
			String callbackFunction = trimString(params.get(0), true);

			if(callbackFunction != null && !TextUtils.isEmpty(callbackFunction) && !callbackFunction.equalsIgnoreCase("null"))
				callbackFunction = callbackFunction.replace("(", "").replace(")", "");
			else
				return;

			// The two JSON arguments skip trimString, since removing every quote would break the
			// JSON; they keep their quotes from the split and lose only the outer pair below.
			String strDialog = params.get(1);

			if(strDialog != null)
			{
				try
				{
					// A second decoding after Uri.decode in chaynsCall; URLDecoder also turns +
					// into a space, so a literal plus in the JSON has to arrive percent-encoded.
					strDialog = URLDecoder.decode(strDialog, "UTF-8");
				}
				catch (UnsupportedEncodingException f_e)
				{
					f_e.printStackTrace();
				}

				// Cuts one character from each end when the text begins with a quote, so "'{...}'"
				// becomes "{...}"; the last character is assumed to be the matching quote.
				if(strDialog.charAt(0) == '\'' || strDialog.charAt(0) == '"')
				{
					try
					{
						strDialog = strDialog.substring(1, strDialog.length() - 1);
					}
					catch(Exception f_e)
					{
						f_e.printStackTrace();
					}

				}

			}

			JSONObject jsonDialog = null;
			try
			{
				// On a parse error jsonDialog stays null, and the check further down ends the
				// method.
				jsonDialog = new JSONObject(strDialog);
			}
			catch (JSONException f_e)
			{
				f_e.printStackTrace();
			}

			String strButtons = params.get(2);

			if(strButtons != null)
			{
				try
				{
					strButtons = URLDecoder.decode(strButtons, "UTF-8");
				}
				catch (UnsupportedEncodingException f_e)
				{
					f_e.printStackTrace();
				}

				if(strButtons.charAt(0) == '\'' || strButtons.charAt(0) == '"')
				{
					try
					{
						strButtons = strButtons.substring(1, strButtons.length() - 1);
					}
					catch(Exception f_e)
					{
						f_e.printStackTrace();
					}

				}

			}

			JSONArray jsonButtons = null;
			try
			{
				// A parse error leaves jsonButtons null; in normal mode that ends the method,
				// while Facebook mode goes on with no preselected entries.
				jsonButtons = new JSONArray(strButtons);
			}
			catch (JSONException f_e)
			{
				f_e.printStackTrace();
			}

			if(jsonDialog == null || ((jsonButtons == null ||jsonButtons.length() <= 0) && !isFacebookSelect))
				return;

			String headLine = null;
			String description = null;
			String positiveButtonText = null;
			String negativeButtonText =  null;
			boolean isMultiSelection = false;
			boolean allowSearch = false;
			boolean selectMyself = false;

			ArrayList<ChaynsSelectDialogListItem> dataSource = new ArrayList<ChaynsSelectDialogListItem>();
			ArrayList<String> selectedFBItems = new ArrayList<String>();

			if(jsonDialog.has("Headline"))
			{
				try
				{
					headLine = jsonDialog.getString("Headline");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}
			}

			if(jsonDialog.has("Text"))
			{
				try
				{
					description = jsonDialog.getString("Text");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}
			}

			// The dialog's Buttons entries only supply the two button captions: a Value above 0
			// sets the positive text, 0 or below the negative one, and a later entry overwrites an
			// earlier one on the same side.
			if(jsonDialog.has("Buttons"))
			{
				JSONArray buttonArray = null;

				try
				{
					buttonArray = jsonDialog.getJSONArray("Buttons");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}

				if(buttonArray != null)
				{
					for(int i = 0; i < buttonArray.length(); i++)
					{
						JSONObject jsonButton = null;

						try
						{
							jsonButton = buttonArray.getJSONObject(i);
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}

						// Entries lacking Text or Value are skipped; if Value is not an integer,
						// number stays -1 and the text becomes the negative caption.
						if(jsonButton != null &&  (jsonButton.has("Text") && jsonButton.has("Value")))
						{
							String text = null;
							int number = -1;

							try
							{
								text = jsonButton.getString("Text");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}

							try
							{
								number = jsonButton.getInt("Value");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}

							if(number > 0)
								positiveButtonText = text;
							else if(number <= 0)
								negativeButtonText = text;
						}
					}
				}
			}

			// Selection, Quickfind and DisplayMe are read as integers and each counts as enabled
			// only when above 0; missing or non-numeric values leave that option off.
			if(jsonDialog.has("Selection"))
			{
				int selection = -1;

				try
				{
					selection = jsonDialog.getInt("Selection");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}

				if(selection > 0)
					isMultiSelection = true;
			}

			if(jsonDialog.has("Quickfind"))
			{
				int quickfind = -1;

				try
				{
					quickfind = jsonDialog.getInt("Quickfind");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}

				if(quickfind > 0)
					allowSearch = true;
			}

			if(jsonDialog.has("DisplayMe"))
			{
				int displayMe = -1;

				try
				{
					displayMe = jsonDialog.getInt("DisplayMe");
				}
				catch (JSONException f_e)
				{
					f_e.printStackTrace();
				}

				if(displayMe > 0)
					selectMyself = true;
			}

			if(isFacebookSelect)
			{
				allowSearch = true;
			}

			if(jsonButtons != null)
			{
				// In Facebook mode each array element is read as text and collected into
				// selectedFBItems; in normal mode each element must be an object, and any other
				// element is skipped.
				for(int i = 0; i < jsonButtons.length(); i++)
				{
					if(isFacebookSelect)
					{
						try
						{
							selectedFBItems.add(jsonButtons.getString(i));
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}
					}
					else
					{
						JSONObject jsonListDataSource = null;

						try
						{
							jsonListDataSource = jsonButtons.getJSONObject(i);
						}
						catch (JSONException f_e)
						{
							f_e.printStackTrace();
						}

						if(jsonListDataSource == null)
							continue;

						String title = null;
						String headLineData = null;
						// Value keeps its JSON type, number, string or object, because it is
						// handed to the item as Object.
						Object value = null;
						boolean selected = false;
						String imageUrl = null;

						if(jsonListDataSource.has("Text"))
						{
							try
							{
								title = jsonListDataSource.getString("Text");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}
						}

						if(jsonListDataSource.has("Value"))
						{
							try
							{
								value = jsonListDataSource.get("Value");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}
						}

						if(jsonListDataSource.has("Preselect"))
						{
							try
							{
								selected = jsonListDataSource.getBoolean("Preselect");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}
						}

						if(jsonListDataSource.has("Image"))
						{
							try
							{
								imageUrl = jsonListDataSource.getString("Image");
							}
							catch (JSONException f_e)
							{
								f_e.printStackTrace();
							}
						}

						// Items without a Value are dropped even if they have text; headLineData
						// is never filled here, so each item is created with a null headline.
						if(value == null)
							continue;


						ChaynsSelectDialogListItem chaynsListItem = new ChaynsSelectDialogListItem(imageUrl, headLineData, value, title, selected);
						// The source JSON is kept on the item so the callback can return exactly
						// the objects the page sent, including fields this method never reads.
						chaynsListItem.setJSONObject(jsonListDataSource);
						dataSource.add(chaynsListItem);
					}
				}
			}

			// A normal dialog with no usable item is not shown and no callback fires; the Facebook
			// dialog may open with an empty list.
			if(!isFacebookSelect && dataSource.size() <= 0)
				return;

			callbackFunction = callbackFunction.replace("(", "").replace(")", "");
			// Copied into a final local so the anonymous callbacks below can capture it.
			final String finalCallbackFunction = callbackFunction;

			if(isFacebookSelect)
			{
				// The Facebook callback manager comes from the host activity and is null for
				// activity types getFacebookCallbackManager does not know.
				ChaynsDialogManager.showFBFriendsDialog(m_Activity,
						getFacebookCallbackManager(),
						headLine,
						description,
						true,
						positiveButtonText, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
						negativeButtonText, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
						isMultiSelection, selectedFBItems, selectMyself,
						0, 0,
						new IValueCallback<SelectDialogCallback>()
						{
							@Override
							public void callback(SelectDialogCallback params)
							{
								// Selected friends are converted with getFBJSONObject and sent as
								// one JSON array; a null result or selection sends an empty array,
								// e.g. onSelect([]).
								JSONArray selectedFBDataSource = new JSONArray();

								if (params != null && params.getSelection() != null)
								{
									for (int i = 0; i < params.getSelection().size(); i++)
										selectedFBDataSource.put(((ChaynsSelectDialogListItem) params.getSelection().get(i)).getFBJSONObject());
								}

								injectJavascript("javascript:" + finalCallbackFunction + "(" + selectedFBDataSource.toString() + ")");
							}
						});
			}
			else
			{
				if(dataSource.size() > 0)
				{
					ChaynsDialogManager.showSelectDialog(m_Activity,
							headLine,
							description,
							true,
							positiveButtonText, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
							negativeButtonText, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
							isMultiSelection, allowSearch,
							dataSource,
							0,
							0,
							new IValueCallback<SelectDialogCallback>()
							{
								@Override
								public void callback(SelectDialogCallback params)
								{
									// Each selected item returns its stored source object, so one
									// chosen entry sends e.g. onSelect([{"Text":"A","Value":1}]).
									JSONArray selectedDataSource = new JSONArray();

									if (params != null && params.getSelection() != null)
									{
										for (int i = 0; i < params.getSelection().size(); i++)
											selectedDataSource.put(((ChaynsSelectDialogListItem) params.getSelection().get(i)).getJSONObject());
									}

									injectJavascript("javascript:" + finalCallbackFunction + "(" + selectedDataSource.toString() + ")");
								}
							});
				}
			}

		}
	}

	public void ShowOrHideBackButton(boolean f_blnShow, String f_strParams) {

		Logger.enter();

		// Without a web view there is nowhere to hand the URL, so the call is dropped.
		if (m_html5WebView == null)
			return;

		String strURLTab = null;

		if (f_blnShow) {
			strURLTab = "slitte://" + "showBackButton,"
					+ f_strParams.substring(1, f_strParams.length() - 1);
		}

		else
			strURLTab = "slitte://" + "hideBackButton";

		m_html5WebView.initURLTabBackEvent(strURLTab);
	}

	public void ShowOrHideCaptionButton(boolean f_blnShow, String f_strParam1, String f_strParam2)
	{

		Logger.enter();

		if (m_html5WebView == null)
			return;

		String strURLTab = null;

		if (f_blnShow)
		{
			strURLTab = "slitte://" + "ShowCaptionButton="
					+ f_strParam1.substring(1, f_strParam1.length() - 1)
					+ ","
					+ f_strParam2.substring(1, f_strParam2.length() - 1);
		}

		else
			strURLTab = "slitte://" + "HideCaptionButton";

		m_html5WebView.initURLTabCaptionButton(strURLTab);
	}

	public void selectPicture(String f_str) {

		Logger.enter();

		if (TextUtils.isEmpty(f_str))
			return;

		// remove quotes and spaces from string
		String f_strPictureURL = f_str.replace("'", "")
				.replace(" ", "");

		if (!f_strPictureURL.startsWith("http://")
				&& !f_strPictureURL.startsWith("https://"))
			f_strPictureURL = "http://" + f_strPictureURL;

		// A new viewer is built for each call and started on the host activity with just this one
		// image.
		SliderNine sliderNine = SliderNine.Builder.build();

		sliderNine
				.add(new Image(Uri.parse(f_strPictureURL)
						.toString()));
		sliderNine.start(m_Activity);
	}


	/**
	 * Uses the same URL clean-up as selectPicture, then plays the video in
	 * FullScreenVideoActivity, which receives the URL in the INTENT_EXTRA_URL extra.
	 */
	public void showVideo(String f_str) {

		Logger.enter();

		if (TextUtils.isEmpty(f_str))
			return;

		String f_strVideoURL = f_str.replace("'", "")
				.replace(" ", "");

		if (!f_strVideoURL.startsWith("http://")
				&& !f_strVideoURL.startsWith("https://"))
			f_strVideoURL = "http://" + f_strVideoURL;

		// start full screen activity to play the video
		Intent intent = new Intent(m_Activity,
				FullScreenVideoActivity.class);
		intent.putExtra("INTENT_EXTRA_URL", Uri.parse(f_strVideoURL)
				.toString());
		m_Activity.startActivity(intent);
	}

	/**
	 * Switches pull-to-refresh on the host activity; only SlitteActivity, which is told the call
	 * concerns its main web view, and BaseFragmentWebActivity are handled, any other activity
	 * ignores it.
	 */
	public void enablePTR(boolean f_PTR) {

		Logger.enter();

		// Returns when there is no web view, even though the change itself is made on the
		// activity.
		if (m_html5WebView == null)
			return;

		if (m_Activity != null) {
			if (m_Activity instanceof SlitteActivity) {
				((SlitteActivity) m_Activity).pullToRefresh(f_PTR, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW);
			}
			else if (m_Activity != null && m_Activity instanceof BaseFragmentWebActivity)
			{
				((BaseFragmentWebActivity) m_Activity).pulltoRefresh(f_PTR);
			}
		}
	}

	/**
	 * Shows or hides the host activity's progress indicator; like enablePTR it knows only
	 * SlitteActivity and BaseFragmentWebActivity, and the SlitteActivity check comes first.
	 */
	public void showWaitcursor(boolean f_blnShow)
	{
		Logger.enter();

		if (m_Activity != null && m_Activity instanceof SlitteActivity)
		{
			if(f_blnShow)
				((SlitteActivity) m_Activity).showProgressBar();
			else
				((SlitteActivity) m_Activity).hideProgressBar();
		}
		else if(m_Activity != null && m_Activity instanceof BaseFragmentWebActivity)
		{
			if(f_blnShow)
				((BaseFragmentWebActivity) m_Activity).showProgressBar();
			else
				((BaseFragmentWebActivity) m_Activity).hideProgressBar();
		}
	}

	/**
	 * Asks the app to switch tabs by posting OnSelectTapEvent. The tab id loses its apostrophes;
	 * the optional URL parameters lose their first and last characters, expected to be quotes, so
	 * "'a=1&b=2'" becomes "a=1&b=2".
	 */
	public void selectTab(final String f_strTab, String f_strUrlParams) {

		Logger.enter();

		if (TextUtils.isEmpty(f_strTab))
		{
			return;
		}

		if(!TextUtils.isEmpty(f_strUrlParams))
			f_strUrlParams = f_strUrlParams.substring(1, f_strUrlParams.length() - 1);

		final String f_strTabId = f_strTab.replace("'", "");

		final String f_strFinalUrlParams = f_strUrlParams;

		if (getActivity() != null)
		{
			// Posted through runOnUiThread so the event's subscribers run on the main thread
			// rather than on the JavaScript bridge thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EventBus.getInstance().post(new OnSelectTapEvent(f_strTabId, f_strFinalUrlParams));
				}
			});
		}
	}

	/**
	 * Posts OnSelectAlbumEvent with the apostrophe-free album id straight from the calling thread,
	 * unlike selectTab, which switches to the UI thread first.
	 */
	public void selectAlbum(String f_strAlbum) {

		Logger.enter();

		if (TextUtils.isEmpty(f_strAlbum))
			return;

		String f_id = f_strAlbum.replace("'", "");

		EventBus.getInstance().post(new OnSelectAlbumEvent(f_id));
	}

	public void startExternalLink(String f_strURL) {

		Logger.enter();

		if (TextUtils.isEmpty(f_strURL))
			return;

		// remove quotes from string
		String f_SiteName = f_strURL.replaceAll("'", "");

		if (!f_SiteName.startsWith("http://")
				&& !f_SiteName.startsWith("https://"))
			f_SiteName = "http://" + f_SiteName;

		// start browser with site
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(f_SiteName));

		m_Activity.startActivity(intent);
	}

	/*
	 * This method receives a callback string from ChaynsAPI and registers live geolocation updates
	 * Every time the live location is updated, the callbackFunction extracted from strCallback-string
	 * will be called by injectJavaScript()
	 */

	private void requestLiveGeolocation(String f_strCallback)
	{
		if (m_html5WebView == null)
			return;

		// trimString drops quotes and spaces, so "'onGeo()'" becomes "onGeo()"; the word null, in
		// any letter case, switches tracking off instead.
		final String f_strGeoLocation = trimString(f_strCallback);

		if(f_strGeoLocation != null && !f_strGeoLocation.equalsIgnoreCase("null"))
		{
			ChaynsWebViewCallback callback = ChaynsWebViewCallback.GEO_LOCATION;
			m_html5WebView.getChaynsCalls().setCallback(callback, new IValueCallback<Float>()
			{
				@Override
				public void callback(Float params)
				{
					// Coordinates are read from the preferences on each update rather than from
					// the callback value, and default to "-1.0" when nothing is stored.
					String strLongitude = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
					String strLatitude = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");
					String f_strFunction = f_strGeoLocation;
					// Everything from the first parenthesis on is dropped, so "onGeo()" becomes
					// "onGeo" and the call reads e.g. onGeo("7.5","51.2","12.0"), the third value
					// being the Float passed to this callback.
					if (f_strFunction.indexOf("(") >= 0)
						f_strFunction = f_strFunction.substring(0, f_strFunction.indexOf("("));
					final String f_strFinalFunction = f_strFunction + "(\"" + strLongitude + "\",\"" + strLatitude + "\",\"" + params + "\")";
					injectJavascript("javascript:" + f_strFinalFunction);
				}
			});

			//request location-permission first
			PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>()
			{
				@Override
				public void callback(Boolean params)
				{
					// Live updates start only when the location permission is granted; when it is
					// refused the callback stays registered and no updates are started here.
					if(params)
						m_html5WebView.getChaynsCalls().startLiveGeoLocation(true);
				}
			});

		}
		else
		{
			//no callback command passed, so stop live geo location
			m_html5WebView.getChaynsCalls().stopLiveGeoLocation();
			// Both steps run, so tracking stops and the old JavaScript function is no longer
			// registered for location updates.
			m_html5WebView.getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
		}
	}

	/**
	 * Acts like the device back key on the host activity.
	 */
	private void navigateBack() {
		m_Activity.onBackPressed();
	}

	/**
	 * Shows a simple dialog and reports the pressed button. Argument 0 is the callback; arguments
	 * 1 to 4 are caption, text, positive and negative label, and any beyond the fourth are
	 * ignored. Fewer than two arguments show nothing.
	 */
	public void showDialog(ArrayList<String> f_arrParams)
	{
		String caption = null;
		String text = null;
		String positiveLabel = null;
		String negativeLabel = null;

		// check if min. 2 parameters are given
		if (f_arrParams.size() >= 2)
		{
			// trim parameters
			for (int i = 1; i < f_arrParams.size(); i++)
			{
				String arg = f_arrParams.get(i);
				arg = arg.trim();
				// After trimming, quotes are cut only when the value both starts and ends with
				// one, of either kind; "'Hello'" becomes "Hello" while "Hello" stays as it is.
				if ((arg.startsWith("'") || arg.startsWith("\"")) && (arg.endsWith("'") || arg.endsWith("\"")))
				{
					arg = arg.substring(1, arg.length() - 1);
				}

				// check if param only contains spaces (string length should be 0 in the android app)
				boolean blnIsEmpty = false;
				int pos = 0;

				String strTemp = arg.replaceAll("/^ +/gm", "");
				// A value made only of spaces is passed on as null: "' '" turns into " " and then
				// null, whereas "''" stays an empty string because the loop never runs.
				while (pos < strTemp.length())
				{
					String strChar = strTemp.substring(pos, ++pos);
					if (strChar.contentEquals(" "))
						blnIsEmpty = true;
					else
					{
						blnIsEmpty = false;
						break;
					}
				}

				if (blnIsEmpty == true)
					strTemp = null;

				// The argument's position decides its field; a missing later argument leaves that
				// field null.
				switch (i)
				{
					case 1:
						caption = strTemp;
						break;
					case 2:
						text = strTemp;
						break;
					case 3:
						positiveLabel = strTemp;
						break;
					case 4:
						negativeLabel = strTemp;
						break;
				}
			}

			// workaround for apostrophes used in callback function
			String callback = f_arrParams.get(0);
			// Parentheses, semicolons and both quote kinds are removed, so "'onDialog();'" becomes
			// "onDialog".
			callback = callback.replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"", "");
			final String strFunctionName = callback;

			ChaynsDialogManager.showDialog(
					m_Activity,
					caption,
					text,
					true,
					positiveLabel, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
					negativeLabel, Integer.MIN_VALUE, Integer.MIN_VALUE, null,
					0, 0,
					new IValueCallback<Integer>()
					{
						@Override
						public void callback(Integer params)
						{	// Execute the Javascript callback function
							// The pressed button arrives as an Integer and is passed unquoted,
							// e.g. onDialog(1).
							NewChaynsRequestHandler.this.injectJavascript("javascript:" + strFunctionName + "(" + params + ")");
						}
					});
		}
	}

	/**
	 * Answers whether the user belongs to a UAC group. The answer is always a quoted string,
	 * 'true' or 'false', never a bare boolean.
	 */
	private void isUACMember(ArrayList<String> f_arrParams)
	{
		if (f_arrParams.size() > 0)
		{
			String strfunctionName = f_arrParams.get(0).toString();
			String  f_strGroupId = null;

			String strResult = "false";

			strfunctionName = strfunctionName.replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"", "");

			try
			{
				// A missing second argument throws here and is caught, leaving the group id null
				// and the answer 'false'.
				f_strGroupId = f_arrParams.get(1).toString();
			}
			catch (Exception f_e)
			{
				f_e.printStackTrace();
			}

			if (f_strGroupId != null)
			{
				f_strGroupId = f_strGroupId.replace("'", "").replace("\"", "");

				int groupID = -1;

				try
				{
					// A non-numeric id keeps groupID at -1, and the group is then still looked up
					// by its text through the String form of isInUACGroup.
					groupID = Integer.parseInt(f_strGroupId);
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}

				if (SlitteApp.isInUACGroup(groupID) || SlitteApp.isInUACGroup(f_strGroupId))
					strResult = "true";
			}

			injectJavascript("javascript:" + strfunctionName + "('" + strResult + "')");
		}
	}

	/**
	 * Sends the app's global information as a JSON object to the callback. If the web view's tag
	 * is a Tab, that tab is used and the web view is marked as a chayns website; otherwise
	 * GlobalInformation receives null.
	 */
	private void getGlobalInformation(ArrayList<String> f_arrayParams)
	{
		if (f_arrayParams.size() > 0)
		{
			String strfunctionName = f_arrayParams.get(0).toString();

			strfunctionName = strfunctionName.replace("(", "").replace(")", "").replace(";", "").replace("'", "").replace("\"", "");

			Tab tab = null;

			if (m_html5WebView != null)
			{
				Object object = m_html5WebView.getTag();

				if (object instanceof Tab)
				{
					m_html5WebView.getChaynsCalls().setIsChaynsWebsite(true);
					tab = (Tab) object;
				}
			}
			injectJavascript("javascript:" + strfunctionName + "(" + GlobalInformation.getGlobalInformation(tab).toString() + ")");
		}
	}

	/**
	 * Vibrates once for the given number of milliseconds, 200 by default or when the argument does
	 * not parse. The pattern {0, duration} with repeat index -1 means no delay, one vibration and
	 * no repetition, so "'500'" vibrates for half a second.
	 */
	private void vibrate(ArrayList<String> f_arrayParams)
	{
		int vibrationsDuration = 200; //default value

		if(!f_arrayParams.isEmpty())
		{
			if (f_arrayParams.size() > 0)
			{
				String vibrationDuration = f_arrayParams.get(0).toString();

				vibrationDuration = vibrationDuration.replace(" ", "");
				vibrationDuration = vibrationDuration.replace("'", "");
				vibrationDuration = vibrationDuration.replace("\"", "");

				try
				{
					vibrationsDuration = Integer.valueOf(vibrationDuration);
				}
				catch (Exception f_e)
				{
					//take default value
					vibrationsDuration = 200;
				}
			}
		}

		// Any failure of the vibrator call, for example a missing vibrator service, is swallowed,
		// so the page never sees an error.
		try
		{
			((Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, vibrationsDuration }, -1);
		}
		catch(Exception f_e)
		{
			//do nothing
		}
	}

	/**
	 * Lets the user pick an image from the gallery or take a photo, and hands the result to the
	 * callback as a single-quoted string. The camera permission is checked first; if it is
	 * refused, the callback receives an empty string.
	 */
	private void fileChooser(ArrayList<String> f_arrayParams) {

		if (f_arrayParams.size() > 0) {
			String strCallback = f_arrayParams.get(0).toString();
			strCallback = strCallback.replace("(", "").replace(")", "")
					.replace(";", "").replace("'", "").replace("\"", "");

			final String strFunctionName = strCallback;

			//check if Camera-Permission is granted
			PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean params) {
					if (params) {
						ChaynsWebViewCallback callback = ChaynsWebViewCallback.UPLOAD_IMAGE;
						// The UPLOAD_IMAGE callback is registered before the chooser opens, so it
						// is already in place when the picture comes back.
						m_html5WebView.getChaynsCalls().setCallback(callback, new IValueCallback<String>() {
							@Override
							public void callback(String strEncodedBitmapURI) {
								// Execute the Javascript callback function
								injectJavascript("javascript:" + strFunctionName + "('" + strEncodedBitmapURI + "')");
							}
						});

						Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						pickIntent.setType("image/*");
						// The capture intent asks the camera app to write its photo to the
						// CameraPicture path named cache.jpg, passed as a file URI.
						final Intent file_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));
						try {
							// create temporary file in the camera temp directory
							File.createTempFile("cache.jpg", null, new File(FileManager.getAppPath(SlitteApp.getAppContext()) + "/images/cameratemp"));
						} catch (IOException f_e) {
							f_e.printStackTrace();
						}

						file_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						Intent chooserIntent = Intent.createChooser(pickIntent, SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser));
						// The camera intent is offered next to the gallery picker in the same
						// chooser through EXTRA_INITIAL_INTENTS.
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{file_intent});
						// Marks on the web view's ChaynsCalls that a picture choice is in
						// progress.
						m_html5WebView.getChaynsCalls().setIsChoosePicture(true);

						// 8247 is the request code under which the chooser's result comes back to
						// the activity.
						m_Activity.startActivityForResult(chooserIntent, 8247);
					} else {
						injectJavascript("javascript:" + strFunctionName + "('')");
					}

				}
			});
		}
	}

	//ChaynsCall for PlaybackControl
	private void setStreamURL(ArrayList<String> f_arrayParams)
	{
		// Stores the stream URL that setPlayPause reads; exactly one argument is required. Spaces
		// and quotes are removed, and the value 0 stores null instead: "'0'" clears the
		// preference, "'host/stream'" saves "host/stream".
		if(f_arrayParams != null && f_arrayParams.size() == 1)
		{
			String f_strURL = f_arrayParams.get(0);

			f_strURL = f_strURL.replace(" ", "");
			f_strURL = f_strURL.replace("'", "");
			f_strURL = f_strURL.replace("\"", "");

			if(f_strURL != null)
			{
				if(f_strURL.equalsIgnoreCase("0"))
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);

				else
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", f_strURL);

			}
		}
	}

	//ChaynsCall for PlaybackControl
	private void setPlayPauseIcon(ArrayList<String> f_arrayParams)
	{
		// Shows (1) or hides (0) the play/pause button by posting OnShowPlayPauseButton; other
		// numbers, non-numbers and argument counts other than one are ignored.
		if(f_arrayParams != null && f_arrayParams.size() == 1)
		{
			String f_strDisplayButton = f_arrayParams.get(0);

			f_strDisplayButton = f_strDisplayButton.replace(" ", "");
			f_strDisplayButton = f_strDisplayButton.replace("'", "");
			f_strDisplayButton = f_strDisplayButton.replace("\"", "");

			if(f_strDisplayButton != null)
			{
				int f_displayButton = -1;

				try
				{
					f_displayButton = Integer.valueOf(f_strDisplayButton);
				}
				catch(Exception f_e)
				{
					return;
				}

				if(f_displayButton == 0)
					EventBus.getInstance().post(new OnShowPlayPauseButton(false));

				else if(f_displayButton == 1)
					EventBus.getInstance().post(new OnShowPlayPauseButton(true));

			}
		}
	}

	//ChaynsCall for PlaybackControl
	private void setPlayPause(ArrayList<String> f_arrayParams)
	{
		// Starts (1) or stops (0) the audio stream through AudioStreamService, acting only when
		// SlitteApp reports the opposite state, so a repeated call does nothing.
		if(f_arrayParams != null && f_arrayParams.size() == 1)
		{
			String f_strPlayPause = f_arrayParams.get(0);
			f_strPlayPause = f_strPlayPause.replace(" ", "");
			f_strPlayPause = f_strPlayPause.replace("'", "");
			f_strPlayPause = f_strPlayPause.replace("\"", "");

			if(f_strPlayPause != null)
			{
				int f_playpause = -1;

				try
				{
					f_playpause = Integer.valueOf(f_strPlayPause);
				}
				catch(Exception f_e)
				{
					return;
				}

				if(f_playpause == 0)
				{
					if(SlitteApp.isPlayStream())
					{
						final Intent intent = new Intent(m_Activity, AudioStreamService.class);
						intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
						intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
						// Stopping sends the STOP_STREAM action with the stream-URL extra set to
						// stop.
						m_Activity.startService(intent);
					}
				}
				else if(f_playpause == 1)
				{
					if(!SlitteApp.isPlayStream())
					{	// start playing stream if a stream URL is available
						// Playback needs a URL from either source; when both exist, the one from
						// SettingsManager replaces the one stored by setStreamURL.
						if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || SettingsManager.getINSTANCE().getStreamURL() != null)
						{
							String f_strStreamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);

							if(SettingsManager.getINSTANCE().getStreamURL() != null)
								f_strStreamURL = SettingsManager.getINSTANCE().getStreamURL();

							final Intent intent = new Intent(m_Activity, AudioStreamService.class);
							intent.setAction("com.Renrivo.android.slitte.START_STREAM");
							intent.putExtra("INTENT_EXTRA_STREAM_URL", f_strStreamURL);
							m_Activity.startService(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies name=value settings, one per argument. Spaces and quotes are removed, so
	 * "'PREF_AUDIO_PLAY_IN_BACKGROUND = 1'" becomes PREF_AUDIO_PLAY_IN_BACKGROUND=1 and stores
	 * true. Only that name is known, matched in any letter case, and only 0 or 1 are accepted.
	 */
	private void setSettings(ArrayList<String> f_arrayParams)
	{
		if(f_arrayParams != null && f_arrayParams.size() > 0)
		{
			String f_strParam = null;

			for(int i = 0; i < f_arrayParams.size(); i++)
			{
				f_strParam = f_arrayParams.get(i);

				if(f_strParam != null)
				{
						f_strParam = f_strParam.replace(" ", "");
						f_strParam = f_strParam.replace("'", "");
						f_strParam = f_strParam.replace("\"", "");

						String[] f_arrParamName = f_strParam.split("=");

						// A value with no = or with more than one is skipped.
						if(f_arrParamName != null && f_arrParamName.length == 2)
						{
							String f_strName = f_arrParamName[0];
							String f_strValue = f_arrParamName[1];

							if(f_strName.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && f_strValue != null)
							{
								int f_nValue = -1;

								try
								{
									 f_nValue = Integer.valueOf(f_strValue);
								}
								catch(Exception f_e)
								{
									// A non-numeric value ends the whole method, so arguments
									// after it are not applied.
									return;
								}

								if(f_nValue == 0 || f_nValue == 1)
									Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", (f_nValue == 1) ? true : false);
							}
						}
				}
			}
		}
	}

	/**
	 * Adds a calendar event from exactly five arguments: title, location, description, start and
	 * end. The three texts lose their quotes but keep inner spaces; the times lose all spaces and
	 * are parsed as int.
	 */
	private void saveEvent(ArrayList<String> f_arrayParams)
	{
		Logger.enter();

		if(f_arrayParams.size() == 5)
		{
			String f_strTitle = null;
			String f_strLocation = null;
			String f_strDescription = null;
			String f_strStart = null;
			String f_strEnd = null;


			int f_nStart = -1;
			int f_nEnd = -1;

			f_strTitle = trimString(f_arrayParams.get(0), false);
			f_strLocation = trimString(f_arrayParams.get(1), false);
			f_strDescription = trimString(f_arrayParams.get(2), false);

			f_strStart = trimString(f_arrayParams.get(3));
			f_strEnd = trimString(f_arrayParams.get(4));

			try
			{
				f_nStart = Integer.valueOf(f_strStart);
			}
			catch(Exception f_e)
			{
				f_e.printStackTrace();
			}

			try
			{
				f_nEnd = Integer.valueOf(f_strEnd);
			}
			catch(Exception f_e)
			{
				f_e.printStackTrace();
			}

			// The event is rejected when the start is not positive or lies after the end; an
			// unparseable time stays -1, so a bad start always rejects and a bad end rejects any
			// positive start.
			if(f_strTitle == null
					|| f_strLocation == null
					|| f_strDescription == null
					|| f_nStart > f_nEnd
					|| f_nStart <= 0)
					return;

			Event event = new Event();

			event.setName(f_strTitle);
			event.setLocation(f_strLocation);
			event.setDescription(f_strDescription);
			event.setStartTimeInt(f_nStart);
			event.setEndTimeInt(f_nEnd);

			StaticMethods.addEventToCalendar(event, m_Activity, true);
		}
	}

	/**
	 * Opens a date, time or date-then-time picker and sends the chosen value to the callback.
	 * Arguments are callback, type 1, 2 or 3, initial time in seconds, then optionally minimum and
	 * maximum in seconds and a step in minutes; any other type does nothing.
	 */
	private void dateTimePicker(ArrayList<String> f_arrayParams)
	{
		if(f_arrayParams.size() >= 3)
		{
			String f_strTypeNumber = null;
			String f_strCallback = null;
			String f_strInitialDateInSeconds = null;
			String f_strSelectedMinDateInSeconds = null;
			String f_strSelectedMaxDateInSeconds = null;
			String f_strSelectedIntervalInMinutes = null;

			int f_nType = -1;
			long f_nInitialDateInSeconds = -1;
			long f_nSelectedMinDateInSeconds = -1;
			long f_nSelectedMaxDateInSeconds = -1;
			int f_nIntervalInMinutes = 0;

			f_strCallback = trimString(f_arrayParams.get(0));

			if(f_strCallback == null)
				return;

			f_strTypeNumber = trimString(f_arrayParams.get(1));
			f_strInitialDateInSeconds = trimString(f_arrayParams.get(2));

			try
			{
				f_nType = Integer.valueOf(f_strTypeNumber);
			}
			catch (Exception f_e)
			{
				f_e.printStackTrace();
			}

			try
			{
				// Seconds become milliseconds for the pickers, so "'90'" gives 90000; an
				// unparseable value leaves -1.
				f_nInitialDateInSeconds = Long.valueOf(f_strInitialDateInSeconds) * 1000L;
			}
			catch (Exception f_e)
			{
				f_e.printStackTrace();
			}

			if(f_arrayParams.size() >= 4)
			{
				f_strSelectedMinDateInSeconds = trimString(f_arrayParams.get(3));

				try
				{
					f_nSelectedMinDateInSeconds = Long.valueOf(f_strSelectedMinDateInSeconds) * 1000L;
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}
			}

			if(f_arrayParams.size() >= 5)
			{
				f_strSelectedMaxDateInSeconds = trimString(f_arrayParams.get(4));

				try
				{
					f_nSelectedMaxDateInSeconds = Long.valueOf(f_strSelectedMaxDateInSeconds) * 1000L;
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}
			}

			// The step stays 0 when absent or unparseable, and only the time pickers receive it.
			if(f_arrayParams.size() >= 6)
			{
				f_strSelectedIntervalInMinutes = trimString(f_arrayParams.get(5));

				try
				{
					f_nIntervalInMinutes = Integer.valueOf(f_strSelectedIntervalInMinutes);
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}
			}

			final String finalCallback = f_strCallback;

			switch (f_nType)
			{
				case 1:
					//Pick Date
					new SlitteDatePicker(
							m_Activity,
							f_nInitialDateInSeconds,
							new IValueCallback<Long>()
							{
								@Override
								public void callback(final Long params)
								{
									// Picker results are forwarded through runOnUiThread, and
									// injectJavascript posts the script to the web view from
									// there.
									NewChaynsRequestHandler.this.m_Activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											NewChaynsRequestHandler.this.injectJavascript("javascript:" + finalCallback + "(" + String.valueOf(params) + ")");
										}
									});
								}
							},
							f_nSelectedMinDateInSeconds,
							f_nSelectedMaxDateInSeconds,
							null, null);

					break;

				case 2:
					//Pick Time only
					new SlitteTimePicker(
							m_Activity,
							f_nInitialDateInSeconds,
							new IValueCallback<Long>()
							{
								@Override
								public void callback(final Long params)
								{
									NewChaynsRequestHandler.this.m_Activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											NewChaynsRequestHandler.this.injectJavascript("javascript:" + finalCallback + "(" + String.valueOf(params) + ")");
										}
									});

								}
							},
							true,
							f_nSelectedMinDateInSeconds,
							f_nSelectedMaxDateInSeconds,
							null,
							null,
							f_nIntervalInMinutes);

					break;

				case 3:

					//Pick Date first, then Time
					final long finalMinDate = f_nSelectedMinDateInSeconds;
					final long finalMaxDate = f_nSelectedMaxDateInSeconds;
					final int finalInterval = f_nIntervalInMinutes;

					new SlitteDatePicker(
							m_Activity,
							f_nInitialDateInSeconds,
							new IValueCallback<Long>()
							{
								@Override
								public void callback(final Long params)
								{

									// A non-negative date value is treated as seconds and
									// multiplied by 1000 to become the initial value of the
									// following time picker.
									if(params >= 0)
									{
										new SlitteTimePicker(
												NewChaynsRequestHandler.this.m_Activity,
												(params * 1000L),
												new IValueCallback<Long>()
												{
													@Override
													public void callback(final Long params)
													{
														NewChaynsRequestHandler.this.m_Activity.runOnUiThread(new Runnable()
														{
															@Override
															public void run()
															{
																NewChaynsRequestHandler.this.injectJavascript("javascript:" + finalCallback + "(" + String.valueOf(params) + ")");
															}
														});
													}
												},
												false,
												finalMinDate,
												finalMaxDate,
												null,
												null,
												finalInterval);
									}
									else //negative date value is passed on directly
									{
										NewChaynsRequestHandler.this.m_Activity.runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												NewChaynsRequestHandler.this.injectJavascript("javascript:" + finalCallback + "(" + String.valueOf(params) + ")");
											}
										});
									}
								}
							},
							f_nSelectedMinDateInSeconds,
							f_nSelectedMaxDateInSeconds,
							null,
							null);

					break;
			}
		}
	}


	/**
	 * Opens a URL in the app's WebActivity. The URL loses quotes and spaces, the optional title
	 * only its quotes; without a title the location_name string is used, and the current tab's
	 * icon is passed along when the web view belongs to a Tab.
	 */
	private void showURL(ArrayList<String> f_arrParamsForURL)
	{
		if(f_arrParamsForURL.size() > 0)
		{
			String f_strURL = trimString(f_arrParamsForURL.get(0));

			String f_strTitle = null;

			if(f_arrParamsForURL.size() > 1)
				f_strTitle = trimString(f_arrParamsForURL.get(1), false);

			final Intent intent = new Intent(m_Activity, WebActivity.class);
			intent.putExtra("INTENT_EXTRA_URL_EXTERN", f_strURL);
			intent.putExtra("INTENT_EXTRA_TITLE", (f_strTitle == null) ? SlitteApp.getAppContext().getString(R.string.location_name) : f_strTitle);

			Tab tab = this.getTab();
			if (tab != null)
				intent.putExtra("INTENT_EXTRA_ICON", tab.getIcon());
			m_Activity.startActivity(intent);
		}
	}

	/**
	 * Asks SlitteDataService to reload one kind of data chosen by number: 0 all, 1 and 2 ticker, 5
	 * albums, 7 tabs. Other numbers, including -1 from an unparseable argument, start nothing.
	 */
	private void getSlitteData(ArrayList<String> f_arrParamsForURL)
	{
		if(f_arrParamsForURL.size() > 0)
		{
			String f_strDataType = f_arrParamsForURL.get(0);
			int f_dataType = -1;
			final Intent intent;

			try
			{
				f_dataType = Integer.valueOf(trimString(f_strDataType, true));
			}
			catch(Exception f_e)
			{
				f_e.printStackTrace();
			}

			switch(f_dataType)
			{
				case 0:
					intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);

					break;

				case 1:
					intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
					break;

				case 2:
					intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
					break;

				case 5:
					intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
						break;

				case 7:
					intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
					break;
				default:
					intent = null;
					break;
			}

			if (intent != null)
				try
				{
					// The service is started through the application context; a failure to start
					// it is logged and dropped.
					SlitteApp.getAppContext().startService(intent);
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}
		}
	}

	/**
	 * Creates a QR code for the first argument, which loses its quotes but keeps its spaces. With
	 * a second argument the result of BarcodeUtils.createQRCodeBase64 at 512 by 512 is sent to
	 * that callback in single quotes; with only one argument the code is shown in BarcodeActivity
	 * instead.
	 */
	private void createQRCode(ArrayList<String> f_strParams)
	{
		if(f_strParams.size() > 0)
		{
			String strData = f_strParams.get(0);
			strData = trimString(strData, false);

			if (strData != null && strData.length() > 0 && !TextUtils.isEmpty(strData))
			{
				if (f_strParams.size() > 1)
				{
					String strCallbackFunctionName = f_strParams.get(1);
					strCallbackFunctionName = trimString(strCallbackFunctionName, true);

					// A callback given without a web view does nothing; it does not fall back to
					// BarcodeActivity.
					if (strCallbackFunctionName != null && m_html5WebView != null)
					{

						strCallbackFunctionName = strCallbackFunctionName.replace("(", "").replace(")", "");
						final String finalCallback = strCallbackFunctionName;
						injectJavascript("javascript:" + finalCallback + "('" + BarcodeUtils.createQRCodeBase64(strData, 512, 512) + "')");
					}
				}
				else if (m_Activity != null)
				{
					// open big QR-code-window
					Intent intent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
					intent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, strData);
					m_Activity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Scans a QR code with CameraActivity and sends the scanned text to the callback through
	 * toJavascriptString, so quotes and line breaks in it cannot break the script.
	 */
	private void scanQRCode(ArrayList<String> f_strParams)
	{
		if(f_strParams.size() > 0)
		{
			String strCallBackFo = f_strParams.get(0);

			strCallBackFo = trimString(strCallBackFo, true);

			if(m_html5WebView == null || m_Activity == null || strCallBackFo == null || TextUtils.isEmpty(strCallBackFo))
				return;

			strCallBackFo = strCallBackFo.replace("(", "").replace(")", "");

			final String finalCallback = strCallBackFo;

			// The QR_CODE callback is registered before the permission check, so it stays
			// registered even when the camera permission is refused.
			m_html5WebView.getChaynsCalls().setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<String>()
			{
				@Override
				public void callback(final String params)
				{
					injectJavascript("javascript:" + finalCallback + "(" + toJavascriptString(params) + ");");
				}
			});

			//request permission for Camera
			PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean code)
				{
					if (code) {
						Intent intent = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
						// CameraActivity.REQUEST_IMAGE_CAPTURE is the request code the scan result
						// returns with.
						m_Activity.startActivityForResult(intent, CameraActivity.REQUEST_IMAGE_CAPTURE);
					}
				}
			});
		}
	}

	/**
	 * Sends stored beacon history to the callback as a JSON array of toJSONForHistory objects. The
	 * optional second argument is passed to DBBeaconHistoryManager.getBeacons as the count and is
	 * -1 when absent or unparseable. A null list sends no callback, an empty list sends [].
	 */
	private void getBeaconHistory(ArrayList<String> f_strParams)
	{
		if (f_strParams.size() > 0)
		{
			String strCallBackFo = f_strParams.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if(m_html5WebView == null || strCallBackFo == null || TextUtils.isEmpty(strCallBackFo))
				return;

			final String finalCallback = strCallBackFo.replace("(", "").replace(")", "");
			int beaconsPerPage = -1;

			if (f_strParams.size() > 1)
			{
				try
				{
					beaconsPerPage = Integer.valueOf(trimString(f_strParams.get(1), true));
				}
				catch (Exception f_e)
				{
					f_e.printStackTrace();
				}
			}

			//get last beacons from DB
			ArrayList<BeaconModel> beaconHistory = DBBeaconHistoryManager.getInstance().getBeacons(beaconsPerPage);

			if(beaconHistory != null)
			{
				JSONArray jsonBeaconArray = new JSONArray();

				for (int i = 0; i < beaconHistory.size(); i++)
				{
					BeaconModel beacon = beaconHistory.get(i);
					jsonBeaconArray.put(beacon.toJSONForHistory());
				}

				injectJavascript("javascript:" + finalCallback + "(" + jsonBeaconArray + ")");
			}
		}
	}

	/**
	 * Works like getBeaconHistory, but sends every beacon from DBBeaconManager in its toJSON form
	 * and takes no count.
	 */
	private void getBeacons(ArrayList<String> f_strParams)
	{
		if (f_strParams.size() > 0)
		{
			String strCallBackFo = f_strParams.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if(m_html5WebView == null || strCallBackFo == null || TextUtils.isEmpty(strCallBackFo))
				return;

			final String finalCallback = strCallBackFo.replace("(", "").replace(")", "");

			//get all beacons from DB
			ArrayList<BeaconModel> beaconHistory = DBBeaconManager.getInstance().getBeacons();

			if(beaconHistory != null)
			{
				JSONArray jsonBeaconArray = new JSONArray();

				for (int i = 0; i < beaconHistory.size(); i++)
				{
					BeaconModel beacon = beaconHistory.get(i);
					jsonBeaconArray.put(beacon.toJSON());
				}

				injectJavascript("javascript:" + finalCallback + "(" + jsonBeaconArray + ")");
			}
		}
	}

	/**
	 * Registers a callback that receives a scanned NFC person id as a JSON-quoted string and posts
	 * OnNFCEvent(true). Setting it removes the RFID callback, so the two exclude each other. An
	 * empty name or null removes this callback and posts OnNFCEvent(false); a device without NFC
	 * ignores the call.
	 */
	private void setNFCCallbackPersonID(ArrayList<String> f_strParams)
	{
		Logger.enter();

		if(f_strParams.size() > 0)
		{
			if(!StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
				return;

			String strCallBackFo = f_strParams.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if(m_html5WebView != null && strCallBackFo != null && !TextUtils.isEmpty(strCallBackFo) && !strCallBackFo.equalsIgnoreCase("null"))
			{
				final String finalCallback = strCallBackFo.replace("(", "").replace(")", "");

				EventBus.getInstance().post(new OnNFCEvent(true));

				//NFC_CALLBACK_PERSONID
				ChaynsWebViewCallback callback = ChaynsWebViewCallback.NFC_PERSONID;

				m_html5WebView.getChaynsCalls().setCallback(callback, new IValueCallback<String>()
				{
					@Override
					public void callback(String strPersonId)
					{
						//Write PersonId in the registered chayns-call-callback-function
						injectJavascript("javascript:" + finalCallback + "(" + toJavascriptString(strPersonId) + ")");
					}
				});

				//remove callback for RFID, because only one of them should be registered
				m_html5WebView.getChaynsCalls().removeCallback(ChaynsWebViewCallback.NFC_RFID);
			}
			else if(m_html5WebView != null)
			{
					m_html5WebView.getChaynsCalls().removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
					EventBus.getInstance().post(new OnNFCEvent(false));
			}
		}
	}

	/**
	 * Mirror of setNFCCallbackPersonID for RFID values: it registers NFC_RFID and removes
	 * NFC_PERSONID, and an empty name or null unregisters RFID and posts OnNFCEvent(false).
	 */
	private void setNFCCallbackRfid(ArrayList<String> f_strParams)
	{
		Logger.enter();

		if(f_strParams.size() > 0)
		{
			if (!StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
				return;

			String strCallBackFo = f_strParams.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if (m_html5WebView != null && strCallBackFo != null && !TextUtils.isEmpty(strCallBackFo) && !strCallBackFo.equalsIgnoreCase("null"))
			{
				final String finalCallback = strCallBackFo.replace("(", "").replace(")", "");

				EventBus.getInstance().post(new OnNFCEvent(true));

				ChaynsWebViewCallback callback = ChaynsWebViewCallback.NFC_RFID;

				m_html5WebView.getChaynsCalls().setCallback(callback, new IValueCallback<String>() {
					@Override
					public void callback(String strRfId) {
						//Write RfId in the registered chayns-call-callback-function
						injectJavascript("javascript:" + finalCallback + "(" + toJavascriptString(strRfId) + ")");
					}
				});

				//remove callback for PersonId, because only one of them should be registered
				m_html5WebView.getChaynsCalls().removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
			}
			else if(m_html5WebView != null)
			{
				m_html5WebView.getChaynsCalls().removeCallback(ChaynsWebViewCallback.NFC_RFID);
				EventBus.getInstance().post(new OnNFCEvent(false));
			}
		}
	}

	/**
	 * Requests Facebook permissions. Each argument loses apostrophes and spaces; one containing
	 * ExecCommand is split at & and rebuilt as a URL query, every other non-empty one is a
	 * permission name. "'email'" and "'ExecCommand=x&y=1'" give the permission list [email] and
	 * the query "?ExecCommand=x&y=1".
	 */
	private void requestPermissions(ArrayList<String> params)
	{
		Logger.enter();

		ArrayList<String> alPermissions = new ArrayList<>();
		String spUrlParams = "";
		for(String str : params) {
			String split = str.replace("'", "").replace(" ", "");

			if (split.contains("ExecCommand")){
				String paramPair[] = split.split("&");
				for(String param:paramPair ){
					// spUrlParams is compared by reference with the empty literal; that holds only
					// while it still is the initial literal, before the first append, which
					// decides between ? and &.
					if( spUrlParams == ""){
						spUrlParams += "?"+param;
					}else {
						spUrlParams += "&"+param;
					}

				}

			} else{
				if( !split.equals("")){
					alPermissions.add(split);
				}
			}
		}

		// Both parts are required: without a permission name or without an ExecCommand argument
		// nothing is requested.
		if(alPermissions.size() == 0  || spUrlParams == ""){
			return;
		}

		if(m_html5WebView != null){
			m_html5WebView.setRequestPermissionURLParams(spUrlParams);
		}

		LoginManager.getInstance().requestPermissions(getActivity(), getFacebookCallbackManager(), alPermissions);
	}


	/**
	 * Requests Facebook permissions and reports the outcome to a callback. The last argument is
	 * always the callback and all earlier ones are permission names without apostrophes and
	 * spaces, so a single argument yields no permissions and nothing happens.
	 */
	private void requestPermissionSilent(ArrayList<String> f_arrPermissions)
	{
		Logger.enter();

		ArrayList<String> alPermissions = new ArrayList<>();
		String callback = null;

		for(int i = 0; i < f_arrPermissions.size(); i++)
		{
			String strpermission = f_arrPermissions.get(i);

			//last item is the callback
			if(i == f_arrPermissions.size() -1)
			{
				callback = trimString(strpermission, true);

				if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null"))
					callback = callback.replace("(", "").replace(")", "");
			}
			else
			{
				String split = strpermission.replace("'", "").replace(" ", "");

				if(!split.equals(""))
					alPermissions.add(split);
			}
		}

		if(alPermissions.size() == 0  || callback == null || callback == "")
			return;

		final String finalCallback = callback;

		if(m_html5WebView != null)
		{
			// The outcome is passed as an unquoted boolean, e.g. onPerm(true); without a web view
			// the request still runs but no answer reaches the page.
			m_html5WebView.getChaynsCalls().setCallback(ChaynsWebViewCallback.REQUEST_PERMISSION, new IValueCallback<Boolean>()
			{
				@Override
				public void callback(Boolean params)
				{
					injectJavascript("javascript:" + finalCallback + "(" + params + ")");
				}
			});
		}

		LoginManager.getInstance().requestPermissions(getActivity(), getFacebookCallbackManager(), alPermissions);

	}

	/**
	 * Marks on the web view that it started a Facebook connect, then starts LoginManager's login
	 * with true; tobitLogin uses the same call with false.
	 */
	private void facebookConnect()
	{
		if( m_html5WebView != null){
			m_html5WebView.setHasInitiateFacebookConnect(true);
		}

		LoginManager.getInstance().login(m_Activity, true);

	}

	/**
	 * Sets the JavaScript function the web view uses for Bluetooth search results. A valid name
	 * takes effect only after the location permission is granted; an empty name or null clears the
	 * function at once.
	 */
	private void bluetoothSearch(ArrayList<String>f_params)
	{
		if(f_params.size() > 0 && m_html5WebView != null)
		{
			String strCallBackFo = f_params.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if(strCallBackFo != null && !TextUtils.isEmpty(strCallBackFo) && !strCallBackFo.equalsIgnoreCase("null"))
				strCallBackFo = strCallBackFo.replace("(", "").replace(")", "");

			else
				strCallBackFo = null;

			if(strCallBackFo != null)
			{
				final String finalCallback = strCallBackFo;

				PermissionManager.checkPermission(getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>()
				{
					@Override
					public void callback(Boolean params)
					{
						if(params)
							m_html5WebView.setBluetoothCallbackFunction(finalCallback);
					}
				});
			}
			else
			{
				m_html5WebView.setBluetoothCallbackFunction(strCallBackFo);
			}
		}
		else
		{
			m_html5WebView.setBluetoothCallbackFunction(null);
		}
	}


	/**
	 * Connects through BluetoothManagerOld with one callback for disconnects, one for received
	 * data and an optional third argument strMac without quotes and spaces. Fewer than two
	 * arguments or a missing web view do nothing.
	 */
	private void bluetoothConnect(ArrayList<String> f_params)
	{
		if(f_params.size() > 1)
		{
			if(m_html5WebView != null)
			{
				String strCallbackDisconnect = f_params.get(0);
				strCallbackDisconnect = trimString(strCallbackDisconnect, true);

				if(strCallbackDisconnect != null && !TextUtils.isEmpty(strCallbackDisconnect) && !strCallbackDisconnect.equalsIgnoreCase("null"))
					strCallbackDisconnect = strCallbackDisconnect.replace("(", "").replace(")", "");

				String strCallbackData = f_params.get(1);
				strCallbackData = trimString(strCallbackData, true);

				if(strCallbackData != null && !TextUtils.isEmpty(strCallbackData) && !strCallbackData.equalsIgnoreCase("null"))
					strCallbackData = strCallbackData.replace("(", "").replace(")", "");

				String strMac = null;

				if(f_params.size() > 2)
				{
					strMac = f_params.get(2);
					strMac = trimString(strMac);
				}


				if(strCallbackDisconnect != null && strCallbackData != null)
					BluetoothManagerOld.getInstance().connect(strCallbackDisconnect, strCallbackData, strMac);
			}
		}
	}

	/**
	 * Writes the first argument to the connection after removing apostrophes; spaces and double
	 * quotes are kept.
	 */
	private void bluetoothWrite(ArrayList<String> f_params)
	{
		if(f_params.size() > 0)
		{
			if(m_html5WebView != null)
			{
				String strData = f_params.get(0);

				if(strData != null)
				{
					strData = strData.replace("'", "");
					BluetoothManagerOld.getInstance().write(strData);
				}
			}
		}
	}

	/**
	 * Turns Bluetooth on and reports 1 for success or 0 for failure. When it is off, the
	 * BLUETOOTH_ENABLED callback is registered before the system request starts; when it is
	 * already on, 1 is sent at once.
	 */
	private void enableBluetooth(ArrayList<String> f_params)
	{
		if(f_params.size() > 0)
		{
			if(m_html5WebView != null && m_Activity != null)
			{
				String strCallbackFunction = f_params.get(0);
				strCallbackFunction = trimString(strCallbackFunction, true);

				if(strCallbackFunction != null && !TextUtils.isEmpty(strCallbackFunction) && !strCallbackFunction.equalsIgnoreCase("null"))
					strCallbackFunction = strCallbackFunction.replace("(", "").replace(")", "");


				if(!BluetoothManagerOld.getInstance().isBluetoothEnabled())
				{
					final String finalCallback = strCallbackFunction;

					ChaynsWebViewCallback callback = ChaynsWebViewCallback.BLUETOOTH_ENABLED;

					m_html5WebView.getChaynsCalls().setCallback(callback, new IValueCallback<Boolean>() {
						@Override
						public void callback(Boolean params) {
							//Write Success or failure value in the registered chayns-function;
							injectJavascript("javascript:" + finalCallback + "(" + (params ? 1 : 0) + ")");
						}
					});

					BluetoothManagerOld.getInstance().enableBluetooth(m_Activity);
				}
				else
				{
					//Bluetooth is already active
					if(strCallbackFunction != null)
						injectJavascript("javascript:" + strCallbackFunction + "("  + 1 + ")");
				}
			}
		}
	}

	/**
	 * Reports the current Bluetooth state to the callback as 1 or 0.
	 */
	private void bluetoothEnabled(ArrayList<String> f_params)
	{
		if(f_params.size() > 0)
		{
			if(m_html5WebView != null)
			{
				String strCallbackFunction = f_params.get(0);
				strCallbackFunction = trimString(strCallbackFunction, true);

				if(strCallbackFunction != null && !TextUtils.isEmpty(strCallbackFunction) && !strCallbackFunction.equalsIgnoreCase("null"))
					strCallbackFunction = strCallbackFunction.replace("(", "").replace(")", "");

				injectJavascript("javascript:" + strCallbackFunction + "("  + (BluetoothManagerOld.getInstance().isBluetoothEnabled() ? 1 : 0) + ")");
			}
		}
	}

	/**
	 * Reports beacon monitoring as {"Status":n,"StatusDescription":text}. The checks run in order
	 * and the first one that fails decides: 2 below API 18, 3 when PREF_ENABLE_BLUETOOTH is off, 5
	 * when Bluetooth is off, 1 when no beacons are stored; 0 means all passed.
	 */
	private void getBeaconMonitoringStatus(ArrayList<String> f_arrCallback)
	{
		if (f_arrCallback.size() > 0)
		{
			int statusCode = 0;
			String description = "Monitoring running";
			String strCallBackFo = f_arrCallback.get(0);
			strCallBackFo = trimString(strCallBackFo, true);

			if(strCallBackFo != null && !TextUtils.isEmpty(strCallBackFo) && !strCallBackFo.equalsIgnoreCase("null"))
			strCallBackFo = strCallBackFo.replace("(", "").replace(")", "");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				statusCode = 2;
				description = "System doesn't support beacons";
			}
			else if(!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true))
			{
				statusCode = 3;
				description = "Authorization denied";
			}
			else if(!SlitteApp.isBluetoothOn())
			{
				statusCode = 5;
				description = "Monitoring not started";
			}
			else if (!DBBeaconManager.getInstance().hasBeacons())
			{
				statusCode = 1;
				description = "No beacons configured for location";
			}

			JSONObject resultObject = new JSONObject();

			try
			{
				resultObject.put("Status", statusCode);
			}
			catch (JSONException f_e)
			{
				f_e.printStackTrace();
			}

			try
			{
				resultObject.put("StatusDescription", description);
			}
			catch (JSONException f_e)
			{
				f_e.printStackTrace();
			}

			injectJavascript("javascript:" + strCallBackFo + "(" + resultObject + ")");
		}
	}


	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public Activity getActivity() {
		return m_Activity;
	}

	/**
	 * Returns the host activity's Facebook CallbackManager; the type checks run in this order and
	 * the first match wins. Any other activity type, or no activity, gives null, which callers
	 * hand on to LoginManager and ChaynsDialogManager unchecked.
	 */
	public CallbackManager getFacebookCallbackManager()
	{
		if(m_Activity instanceof SlittePreferenceActivity)
			return ((SlittePreferenceActivity)m_Activity).getCallbackManager();

		else if(m_Activity instanceof BaseActivity)
		return ((BaseActivity)m_Activity).getCallbackManager();
		else if (m_Activity instanceof BaseFragmentActivity)
			return ((BaseFragmentActivity)m_Activity).getCallbackManager();
		else
			return null;
	}

	public ChaynsWebView getWebView() {
		return m_html5WebView;
	}

	public String getJSONString(Object params) {
		return m_gson.toJson(params);
	}

	/**
	 * Returns the Tab stored as the web view's tag, or null when there is no web view or the tag
	 * holds something else.
	 */
	public Tab getTab()
	{
		Tab tab = null;

		if(m_html5WebView != null && m_html5WebView.getTag() instanceof Tab)
			tab = (Tab) m_html5WebView.getTag();

		return tab;
	}
	// ===========================================================
	// Other Methods
	// ===========================================================

	private String trimString(String f_str, boolean f_blnRemoveSpaces)
	{
		// Removes every single and double quote anywhere in the text, not only at the ends, and
		// with the flag also every space: "'my Title'" gives "my Title" without it and "myTitle"
		// with it. null is returned unchanged.
		if(f_str != null)
		{
			f_str = f_str.replace("'", "");
			f_str = f_str.replace("\"", "");

			if(f_blnRemoveSpaces)
				f_str = f_str.replace(" ", "");
		}

		return f_str;
	}

	private String trimString(String f_str)
	{
		// The one-argument form always removes spaces as well.
		return trimString(f_str, true);
	}

	private String toJavascriptString(String f_str)
	{
		return JSONObject.quote(String.valueOf(f_str)).replace("%", "\\u0025");
	}

	/**
	 * Runs a javascript: URL in the web view. Posting to the view moves the call off the
	 * JavaScript bridge thread, and loadUrl runs only when the runnable executes on the main
	 * looper. Without a web view the script is dropped.
	 */
	private void injectJavascript(final String _value)
	{
			if (m_html5WebView != null)
			{
				m_html5WebView.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (Looper.myLooper() == Looper.getMainLooper())
						{
							m_html5WebView.loadUrl(_value);
						}
					}
				});
			}
	}
}
