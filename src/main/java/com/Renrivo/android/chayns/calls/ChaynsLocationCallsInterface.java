/*
 * Receives JSON commands that page scripts running in a WebView send to the app, and hands each
 * one to the matching action handler type. The constructor exposes the instance to page scripts
 * under a fixed name. Each string arriving through jsonCall goes to call, which reads a base call
 * from it and switches on its action. The switch picks a generic Gson Type of the form
 * RootChaynsCall<X> for that action. That Type, the base call and the original string then go to
 * the inherited executeCall. Actions with no case end without doing anything.
 */
package com.Renrivo.android.chayns.calls;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.general.AccessTokenChangeCall;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.AdvancedExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.BackButtonCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BeaconMonitoringStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BleClientScanCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothConnectionListenerCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothGetConnectedDeviceCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothPairCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothSearchCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothWriteCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderSnapCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.action.general.CaptionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.ChaynsLocationBrowserLoginCall;
import com.Renrivo.android.chayns.calls.action.general.CheckGeoLocationPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.CloseDialogCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.CloseOrRemoveSubTapp;
import com.Renrivo.android.chayns.calls.action.general.CreateOrUpdateSubTapp;
import com.Renrivo.android.chayns.calls.action.general.CreateShortCutCall;
import com.Renrivo.android.chayns.calls.action.general.DateTimePickerCall;
import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.action.general.DisplayOnCall;
import com.Renrivo.android.chayns.calls.action.general.EnableBluetoothCall;
import com.Renrivo.android.chayns.calls.action.general.EnablePullToRefreshCall;
import com.Renrivo.android.chayns.calls.action.general.ExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLSetVolumeCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.ForceRerenderWebviewCall;
import com.Renrivo.android.chayns.calls.action.general.GetBeaconHistoryCall;
import com.Renrivo.android.chayns.calls.action.general.GetLastPushNotificationsCall;
import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.GetObjectAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.GetSharingApps;
import com.Renrivo.android.chayns.calls.action.general.GetSlitteDataCall;
import com.Renrivo.android.chayns.calls.action.general.GetWebViewOptionsCall;
import com.Renrivo.android.chayns.calls.action.general.GlobalDataCall;
import com.Renrivo.android.chayns.calls.action.general.HiddenQRScanCall;
import com.Renrivo.android.chayns.calls.action.general.InteractionIndicator;
import com.Renrivo.android.chayns.calls.action.general.IsNFCEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.IsPTREnabledCall;
import com.Renrivo.android.chayns.calls.action.general.ListBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.LogoutCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.NavigateBackCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.OpenPBAQRCodeCall;
import com.Renrivo.android.chayns.calls.action.general.OpenUserPageCall;
import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSetServerTimeStampCall;
import com.Renrivo.android.chayns.calls.action.general.PlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.PlaybackControlCall;
import com.Renrivo.android.chayns.calls.action.general.PlaybackURLCall;
import com.Renrivo.android.chayns.calls.action.general.QRGenerateCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshAccountDataCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshRequestedCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshViewCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.SaveEventCall;
import com.Renrivo.android.chayns.calls.action.general.SelectAlbumCall;
import com.Renrivo.android.chayns.calls.action.general.SelectTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetAppIconBadgeCall;
import com.Renrivo.android.chayns.calls.action.general.SetAppSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.SetKioskTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetObjectAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.SetPersonDataCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.SetRFIDNFCCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.SetScreenOrientationCall;
import com.Renrivo.android.chayns.calls.action.general.SetWebViewOptionsCall;
import com.Renrivo.android.chayns.calls.action.general.ShareContentCall;
import com.Renrivo.android.chayns.calls.action.general.ShowAppInfoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowMyChaynsNotificationsDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.ShowVideoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowWaitcursorCall;
import com.Renrivo.android.chayns.calls.action.general.SpeechToTextCall;
import com.Renrivo.android.chayns.calls.action.general.StartInternalActivityCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.TakeUploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.TextToSpeechCall;
import com.Renrivo.android.chayns.calls.action.general.TobitAccessTokenRenewCall;
import com.Renrivo.android.chayns.calls.action.general.TobitFacebookLoginCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.action.general.TobitWebtokenLoginCall;
import com.Renrivo.android.chayns.calls.action.general.ToggleTitleImageCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateChaynsIDCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateTappCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.VibrateCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Adds the WebView bridge entry point and the action-to-type table on top of BaseCallsInterface,
 * which supplies getWebView, getBaseCall and executeCall. Supporting a new action takes an import
 * of its payload class and a case in call; without the case the action is logged but dropped.
 */
public class ChaynsLocationCallsInterface extends BaseCallsInterface {

	/**
	 * Log tag for the action name that call prints for every command that got past getBaseCall,
	 * whether or not a case handles it.
	 */
	private static final String TAG = ChaynsLocationCallsInterface.class.getSimpleName();

	/**
	 * Name of the JavaScript global that page scripts use to reach this object, so that scripts
	 * call jsonCall on an object with this name. Changing it breaks every page that uses the
	 * current name.
	 */
	private static final String JS_INTERFACE_NEW = "chaynsAppLocation";
	
	/**
	 * Registration happens during construction, so an instance is ready to receive page calls as
	 * soon as it exists. The WebView is taken from the base class after super has run with the
	 * given context and webview.
	 */
	public ChaynsLocationCallsInterface(All pAppContext, ICallsWebview pCallsWebview) {
		super(pAppContext, pCallsWebview);
		// By Android WebView behaviour, the object is only visible to scripts after the next page
		// load, and its annotated methods run on a WebView background thread, not on the UI
		// thread. Anything reached from here must allow for that.
		getWebView().addJavascriptInterface(this, JS_INTERFACE_NEW);
	}
	
	/**
	 * The only method carrying the annotation, and so the only one page scripts can call; call,
	 * although public, is not exposed to them.
	 */
	@JavascriptInterface
	public void jsonCall(String jsonString) {
		// Drops null and empty strings before any parsing. A string of only spaces has a length
		// above zero and still goes on to call. For example, jsonCall("") returns at once and logs
		// nothing.
		if (jsonString != null && jsonString.length() > 0){
			call(jsonString);
		}
	}

	/**
	 * Also callable directly from Java code, and in that case the null/empty check in jsonCall is
	 * not applied. The flow is: parse the base call, log its action, resolve a payload Type, then
	 * execute.
	 */
	@Override
	public void call(String jsonString) {
		// The whole string is read into a base call first, only so that the action can be read and
		// used to pick the specific payload type below.
		ActionBaseCall baseCall = this.getBaseCall(jsonString);

		// an error occurred
		if (baseCall == null) {
			// Leaves without logging or executing anything here. Any report of the failure can
			// only come from getBaseCall itself.
			return;
		}

		// Logs before the switch, so actions with no case still show up in the log. This is the
		// only trace such a dropped action leaves in this class.
		Log.i(TAG, "chaynsLocationCall: " + baseCall.getAction());
		// Stays null when no case matches; the check after the switch uses null to mean there is
		// no handler.
		Type type = null;
		// Each case pairs one action with the payload class for it. Each case creates an anonymous
		// TypeToken subclass, which keeps the generic argument despite erasure, so the resulting
		// Type is the full RootChaynsCall<X> and not the raw RootChaynsCall. For example,
		// SHOW_DIALOG yields RootChaynsCall<ShowDialogCall>.
		switch(baseCall.getAction()) {
			case ENABLE_PTR:
				type = new TypeToken<RootChaynsCall<EnablePullToRefreshCall>>(){}.getType();
				break;
			case SHOW_WAITCURSOR:
				type = new TypeToken<RootChaynsCall<ShowWaitcursorCall>>(){}.getType();
				break;
			// Action and class names do not always match, so search by the case label and not by
			// the class name. SELECT_TAB maps to SelectTappCall.
			case SELECT_TAB:
				type = new TypeToken<RootChaynsCall<SelectTappCall>>(){}.getType();
				break;
			case SELECT_ALBUM:
				type = new TypeToken<RootChaynsCall<SelectAlbumCall>>(){}.getType();
				break;
			case SHOW_PICTURE:
				type = new TypeToken<RootChaynsCall<ShowPictureCall>>(){}.getType();
				break;
			case SHOW_CAPTIONBUTTON:
				type = new TypeToken<RootChaynsCall<CaptionButtonCall>>(){}.getType();
				break;
			case EXTERNAL_LINK:
				type = new TypeToken<RootChaynsCall<ExternalLinkCall>>(){}.getType();
				break;
			case SHOW_BACKBUTTON:
				type = new TypeToken<RootChaynsCall<BackButtonCall>>(){}.getType();
				break;
			// Requests a geo location. CHECK_GEO_PERMISSION further down maps to a separate class,
			// CheckGeoLocationPermissionCall, so checking and requesting are distinct actions.
			case REQUEST_GEO_LOCATION:
				type = new TypeToken<RootChaynsCall<RequestGeoLocationCall>>(){}.getType();
				break;
			case SHOW_VIDEO:
				type = new TypeToken<RootChaynsCall<ShowVideoCall>>(){}.getType();
				break;
			case SHOW_DIALOG:
				type = new TypeToken<RootChaynsCall<ShowDialogCall>>(){}.getType();
				break;
			case GET_GLOBAL_INFORMATION:
				type = new TypeToken<RootChaynsCall<GlobalDataCall>>(){}.getType();
				break;
			case VIBRATE:
				type = new TypeToken<RootChaynsCall<VibrateCall>>(){}.getType();
				break;
			case NAVIGATEBACK:
				type = new TypeToken<RootChaynsCall<NavigateBackCall>>(){}.getType();
				break;
			// FILE_CHOOSER maps to UploadImageCall. This is a different class from FILE_UPLOAD
			// (FileUploadCall) and from TAKE_PHOTO (TakeUploadImageCall) lower in the switch.
			case FILE_CHOOSER:
				type = new TypeToken<RootChaynsCall<UploadImageCall>>(){}.getType();
				break;
			case PLAYBACK_CONTROL_SET_STREAMURL:
				type = new TypeToken<RootChaynsCall<PlaybackURLCall>>(){}.getType();
				break;
			case PLAYBACK_CONTROL_PLAYPAUSE:
				type = new TypeToken<RootChaynsCall<PlaybackControlCall>>(){}.getType();
				break;
			case SET_APP_SETTINGS:
				type = new TypeToken<RootChaynsCall<SetAppSettingsCall>>(){}.getType();
				break;
			case SAVE_EVENT:
				type = new TypeToken<RootChaynsCall<SaveEventCall>>(){}.getType();
				break;
			case DATETIME_PICKER:
				type = new TypeToken<RootChaynsCall<DateTimePickerCall>>(){}.getType();
				break;
			// SHOW_URL opens ShowInternalURL, and its counterpart CLOSE_INTERNAL_URL maps to
			// CloseInternalURLCall. Both have to be kept in step when either is changed.
			case SHOW_URL:
				type = new TypeToken<RootChaynsCall<ShowInternalURL>>(){}.getType();
				break;
			case GET_SLITTE_DATA:
				type = new TypeToken<RootChaynsCall<GetSlitteDataCall>>(){}.getType();
				break;
			case CREATE_QR_CODE:
				type = new TypeToken<RootChaynsCall<QRGenerateCall>>(){}.getType();
				break;
			case SCAN_QR_CODE:
				type = new TypeToken<RootChaynsCall<QRScanCall>>(){}.getType();
				break;
			case GET_BEACONHISTORY:
				type = new TypeToken<RootChaynsCall<GetBeaconHistoryCall>>(){}.getType();
				break;
			// The two NFC callback actions map to different classes: the person ID variant to
			// SetPersonDataCallbackCall, the RFID variant to SetRFIDNFCCallbackCall.
			case NFC_CALLBACK_PERSONID:
				type = new TypeToken<RootChaynsCall<SetPersonDataCallbackCall>>(){}.getType();
				break;
			case NFC_CALLBACK_RFID:
				type = new TypeToken<RootChaynsCall<SetRFIDNFCCallbackCall>>(){}.getType();
				break;
			case GET_BEACONS:
				type = new TypeToken<RootChaynsCall<ListBeaconsCall>>(){}.getType();
				break;
			case BLUETOOTH_SEARCH:
				type = new TypeToken<RootChaynsCall<BluetoothSearchCall>>(){}.getType();
				break;
			case BLUETOOTH_CONNECT:
				type = new TypeToken<RootChaynsCall<BluetoothConnectCall>>(){}.getType();
				break;
			case BLUETOOTH_WRITE:
				type = new TypeToken<RootChaynsCall<BluetoothWriteCall>>(){}.getType();
				break;
			case BLUETOOTH_ENABLE:
				type = new TypeToken<RootChaynsCall<EnableBluetoothCall>>(){}.getType();
				break;
			// BLUETOOTH_ENABLE and BLUETOOTH_ENABLED differ by one letter but map to different
			// classes: the first to EnableBluetoothCall, this one to BluetoothEnabledCall.
			case BLUETOOTH_ENABLED:
				type = new TypeToken<RootChaynsCall<BluetoothEnabledCall>>(){}.getType();
				break;
			case BEACON_MONITORING_STATUS:
				type = new TypeToken<RootChaynsCall<BeaconMonitoringStatusCall>>(){}.getType();
				break;
			case FTL_START:
				type = new TypeToken<RootChaynsCall<FTLStartCall>>(){}.getType();
				break;
			case FTL_PLAY_SOUND:
				type = new TypeToken<RootChaynsCall<FTLPlaySoundCall>>(){}.getType();
				break;
			case SHOW_SELECT_DIALOG:
				type = new TypeToken<RootChaynsCall<ShowSelectDialogCall>>(){}.getType();
				break;
			case SHOW_FB_FRIENDS_SELECT_DIALOG:
				type = new TypeToken<RootChaynsCall<ShowFBFriendsSelectDialogCall>>(){}.getType();
				break;
			case TOBIT_WEBTOKEN_LOGIN:
				type = new TypeToken<RootChaynsCall<TobitWebtokenLoginCall>>(){}.getType();
				break;
			case TOBIT_FACEBOOK_LOGIN:
				type = new TypeToken<RootChaynsCall<TobitFacebookLoginCall>>(){}.getType();
				break;
			case TOBIT_LOGIN:
				type = new TypeToken<RootChaynsCall<TobitLoginCall>>(){}.getType();
				break;
			case TOBIT_ACCESSTOKEN_RENEW:
				type = new TypeToken<RootChaynsCall<TobitAccessTokenRenewCall>>(){}.getType();
				break;
			case LOGOUT:
				type = new TypeToken<RootChaynsCall<LogoutCall>>(){}.getType();
				break;
			case REFRESH_ACCOUNTDATA:
				type = new TypeToken<RootChaynsCall<RefreshAccountDataCall>>(){}.getType();
				break;
			case OPEN_USER_PAGE:
				type = new TypeToken<RootChaynsCall<OpenUserPageCall>>(){}.getType();
				break;
			case CREATE_TAPP_SHORTCUT:
				type = new TypeToken<RootChaynsCall<CreateShortCutCall>>(){}.getType();
				break;
			case ON_TAPP_VISIBILITY_CHANGED:
				type = new TypeToken<RootChaynsCall<OnTappVisibilityChanged>>(){}.getType();
				break;
			case OPEN_PBA_QR_CODE:
				type = new TypeToken<RootChaynsCall<OpenPBAQRCodeCall>>(){}.getType();
				break;
			case CLOSE_INTERNAL_URL:
				type = new TypeToken<RootChaynsCall<CloseInternalURLCall>>(){}.getType();
				break;
			case ACCESSTOKEN_STATUS_CHANGED:
				type = new TypeToken<RootChaynsCall<AccessTokenChangeCall>>(){}.getType();
				break;
			// ADD_ERROR_LISTENER uses AddErrorListenerCall from the general package.
			// REGISTER_ERROR_LISTENER, a few cases below, uses RegisterErrorListenerCall from the
			// base package; they are separate handlers.
			case ADD_ERROR_LISTENER:
				type = new TypeToken<RootChaynsCall<AddErrorListenerCall>>(){}.getType();
				break;
			case CREATE_OR_UPDATE_SUBTAPP:
				type = new TypeToken<RootChaynsCall<CreateOrUpdateSubTapp>>(){}.getType();
				break;
			case CLOSE_OR_REMOVE_SUBTAPP:
				type = new TypeToken<RootChaynsCall<CloseOrRemoveSubTapp>>(){}.getType();
				break;
			case UPDATE_FLOATING_ACTION_BUTTON:
				type = new TypeToken<RootChaynsCall<UpdateFloatingActionButtonCall>>(){}.getType();
				break;
			// The set and get cache actions use separate classes, SetObjectAppCacheCall and
			// GetObjectAppCacheCall, each with its own case.
			case SET_OBJECT_APP_CACHE:
				type = new TypeToken<RootChaynsCall<SetObjectAppCacheCall>>(){}.getType();
				break;
			case GET_OBJECT_APP_CACHE:
				type = new TypeToken<RootChaynsCall<GetObjectAppCacheCall>>(){}.getType();
				break;
			case REGISTER_ERROR_LISTENER:
				type = new TypeToken<RootChaynsCall<RegisterErrorListenerCall>>(){}.getType();
				break;
			case REGISTER_NETWORK_LISTENER:
				type = new TypeToken<RootChaynsCall<RegisterNetworkListenerCall>>(){}.getType();
				break;
            // Same pattern as the other cases; only the indentation differs.
            case GET_SHARING_APPS:
                type = new TypeToken<RootChaynsCall<GetSharingApps>>(){}.getType();
                break;
            case SHARE_CONTENT:
                type = new TypeToken<RootChaynsCall<ShareContentCall>>(){}.getType();
                break;
			case SPEECH_TO_TEXT:
				type = new TypeToken<RootChaynsCall<SpeechToTextCall>>(){}.getType();
				break;
			case TEXT_TO_SPEECH:
				type = new TypeToken<RootChaynsCall<TextToSpeechCall>>(){}.getType();
				break;
			case TOGGLE_TITLE_IMAGE:
				type = new TypeToken<RootChaynsCall<ToggleTitleImageCall>>(){}.getType();
				break;
			case NFC_SCAN_CARD_RECOGNITION:
				type = new TypeToken<RootChaynsCall<NFCScanCardRecognitionCall>>(){}.getType();
				break;
			case UPDATE_CHAYNS_ID:
				type = new TypeToken<RootChaynsCall<UpdateChaynsIDCall>>(){}.getType();
				break;
			case DISPLAY_ON:
				type = new TypeToken<RootChaynsCall<DisplayOnCall>>(){}.getType();
				break;
			case SET_KIOSK_TAPP:
				type = new TypeToken<RootChaynsCall<SetKioskTappCall>>(){}.getType();
				break;
			case SET_SCREEN_ORIENTATION:
				type = new TypeToken<RootChaynsCall<SetScreenOrientationCall>>(){}.getType();
				break;
			case PLAY_SOUND:
				type = new TypeToken<RootChaynsCall<PlaySoundCall>>(){}.getType();
				break;
			// Setting and reading webview options are separate actions with separate payload
			// classes.
			case SET_WEBVIEW_OPTIONS:
				type = new TypeToken<RootChaynsCall<SetWebViewOptionsCall>>(){}.getType();
				break;
			case GET_WEBVIEW_OPTIONS:
				type = new TypeToken<RootChaynsCall<GetWebViewOptionsCall>>(){}.getType();
				break;
			case SHOW_INPUT_DIALOG:
				type = new TypeToken<RootChaynsCall<ShowInputDialogCall>>(){}.getType();
				break;
			case SET_APP_ICON_BADGE:
				type = new TypeToken<RootChaynsCall<SetAppIconBadgeCall>>(){}.getType();
				break;
			case WATCHDOG:
				type = new TypeToken<RootChaynsCall<WatchdogCall>>(){}.getType();
				break;
			case UPDATE_TAPP:
				type = new TypeToken<RootChaynsCall<UpdateTappCall>>(){}.getType();
				break;
			case FTL_SET_VOLUME:
				type = new TypeToken<RootChaynsCall<FTLSetVolumeCall>>(){}.getType();
				break;
			case SHOW_SNACKBAR:
				type = new TypeToken<RootChaynsCall<ShowSnackbarCall>>(){}.getType();
				break;
			case FILE_UPLOAD:
				type = new TypeToken<RootChaynsCall<FileUploadCall>>(){}.getType();
				break;
			case CLOSE_DIALOG:
				type = new TypeToken<RootChaynsCall<CloseDialogCall>>(){}.getType();
				break;
			case INTERACTION_INDICATOR:
				type = new TypeToken<RootChaynsCall<InteractionIndicator>>(){}.getType();
				break;
			case IS_NFC_ENABLED:
				type = new TypeToken<RootChaynsCall<IsNFCEnabledCall>>(){}.getType();
				break;
			case GET_LAST_PUSH_NOTIFICATION_ITEMS:
				type = new TypeToken<RootChaynsCall<GetLastPushNotificationsCall>>(){}.getType();
				break;
			case TAKE_HIDDEN_PICTURE:
				type = new TypeToken<RootChaynsCall<TakeHiddenPictureCall>>(){}.getType();
				break;
			case HIDDEN_QR_SCAN:
				type = new TypeToken<RootChaynsCall<HiddenQRScanCall>>(){}.getType();
				break;
			case LOCATION_TRACKING:
				type = new TypeToken<RootChaynsCall<LocationTrackingCall>>(){}.getType();
				break;
			case GET_LOCATION_TRACKING_STATE:
				type = new TypeToken<RootChaynsCall<GetLocationTrackingStateCall>>(){}.getType();
				break;
			// Written over two lines, but it is the same anonymous TypeToken pattern and gives the
			// same kind of Type as the single-line cases.
			case REFRESH_DATA:
				type = new TypeToken<RootChaynsCall<RefreshDataCall>>() {
				}.getType();
				break;
			case REFRESH_VIEW:
				type = new TypeToken<RootChaynsCall<RefreshViewCall>>() {
				}.getType();
				break;
			case START_CAMERARECORDER:
				type = new TypeToken<RootChaynsCall<CameraRecorderStartCall>>() {
				}.getType();
				break;
			case CAPTURE_CAMERARECORDER:
				type = new TypeToken<RootChaynsCall<CameraRecorderSnapCall>>() {
				}.getType();
				break;
			// The three OTA actions (permissions, server timestamp, send command) each have their
			// own case and class.
			case OTA_REQUEST_PERMISSION:
				type = new TypeToken<RootChaynsCall<OtaRequestPermissionsCall>>() {
				}.getType();
				break;
			case OTA_SET_SERVER_TIMESTAMP:
				type = new TypeToken<RootChaynsCall<OtaSetServerTimeStampCall>>() {
				}.getType();
				break;
			case OTA_SEND_COMMAND:
				type = new TypeToken<RootChaynsCall<OtaSendCommandCall>>() {
				}.getType();
				break;
			case GET_BATTERY_STATE:
				type = new TypeToken<RootChaynsCall<BatteryStatusCall>>() {
				}.getType();
				break;
			case GET_DEVICE_STATE:
				type = new TypeToken<RootChaynsCall<DeviceStateCall>>() {
				}.getType();
				break;
			case BLUETOOTH_PAIR:
				type = new TypeToken<RootChaynsCall<BluetoothPairCall>>() {
				}.getType();
				break;
			// TAKE_PHOTO maps to TakeUploadImageCall, not to a class named after photos.
			case TAKE_PHOTO:
				type = new TypeToken<RootChaynsCall<TakeUploadImageCall>>() {
				}.getType();
				break;
			case ADVANCED_EXTERNAL_LINK:
				type = new TypeToken<RootChaynsCall<AdvancedExternalLinkCall>>() {
				}.getType();
				break;
			case SHOW_MYCHAYNS_NOTIFICATIONS_DIALOG:
				type = new TypeToken<RootChaynsCall<ShowMyChaynsNotificationsDialogCall>>() {
				}.getType();
				break;
			case BLUETOOTH_CONNECTION_LISTENER:
				type = new TypeToken<RootChaynsCall<BluetoothConnectionListenerCall>>() {
				}.getType();
				break;
			case BLUETOOTH_GET_CONNECTED_DEVICE:
				type = new TypeToken<RootChaynsCall<BluetoothGetConnectedDeviceCall>>() {
				}.getType();
				break;
			// The three BLE actions are separate from the BLUETOOTH_* actions above and use their
			// own classes: BleClientScanCall, BleWifiScanCall and BleWifiConnectCall.
			case BLE_SCAN:
				type = new TypeToken<RootChaynsCall<BleClientScanCall>>() {
				}.getType();
				break;
			case BLE_WIFI_SCAN:
				type = new TypeToken<RootChaynsCall<BleWifiScanCall>>() {
				}.getType();
				break;
			case BLE_WIFI_CONNECT:
				type = new TypeToken<RootChaynsCall<BleWifiConnectCall>>() {
				}.getType();
				break;
			case SHOW_APP_INFO:
				type = new TypeToken<RootChaynsCall<ShowAppInfoCall>>() {
				}.getType();
				break;
			case CHECK_GEO_PERMISSION:
				type = new TypeToken<RootChaynsCall<CheckGeoLocationPermissionCall>>() {
				}.getType();
				break;
			case REFRESH_REQUESTED:
				type = new TypeToken<RootChaynsCall<RefreshRequestedCall>>() {
				}.getType();
				break;
			case FORCE_RERENDER_WEBVIEW:
				type = new TypeToken<RootChaynsCall<ForceRerenderWebviewCall>>() {
				}.getType();
				break;
			case CHAYNS_LOCATION_LOGIN:
				type = new TypeToken<RootChaynsCall<ChaynsLocationBrowserLoginCall>>() {
				}.getType();
				break;
			case IS_PTR_ENABLED:
				type = new TypeToken<RootChaynsCall<IsPTREnabledCall>>() {
				}.getType();
				break;
			case REQUEST_APP_PERMISSION:
				type = new TypeToken<RootChaynsCall<RequestPermissionCall>>() {
				}.getType();
				break;
			case START_INTERNAL_ACTIVITY:
				type = new TypeToken<RootChaynsCall<StartInternalActivityCall>>() {
				}.getType();
				break;
			// Any action without a case lands here and leaves type null, so the command is dropped
			// without an error being sent back from this class.
			default:
				break;
		}

		// Only a resolved Type reaches executeCall. It is given the already-read base call, the
		// untouched JSON string and the Type, so the payload class is chosen by the action. For
		// example, an action of VIBRATE leads to executeCall(baseCall, jsonString,
		// RootChaynsCall<VibrateCall>).
		if (type != null) {
			executeCall(baseCall, jsonString, type);
		}
	}
}
