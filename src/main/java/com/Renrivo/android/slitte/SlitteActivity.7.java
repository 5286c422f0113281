/*
 * This activity tears down receivers, services, event-bus registration and the site web view when
 * it is destroyed, and sends every result from a started activity to the right consumer by its
 * request code. Those results cover pending uploads, internal-URL closes, Bluetooth, QR scans,
 * speech input, payments, location permission and Google sign-in. Web-facing results go either to
 * webviewChaynsSite when vChaynsSite is visible, or to the web view of the current NewURLFragment
 * from the navigation manager. It also binds, unbinds and rebinds two BLE services, tracking each
 * binding in a flag. Event-bus subscribers open photo albums and select tabs, and a tab selection
 * that arrives while the activity is paused is held back.
 */
package com.Renrivo.android.slitte;
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.Toast;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{

	/**
	 * Bound BleServerService used by bleWifiScan and bleConnectWifi. bleServer(false) sets it to
	 * null together with bleServiceBounded, and while it is null those calls do nothing.
	 */
	private BleServerService mBluetoothLeService;

	public ActionBarManager m_actionBarManager;
	private ActionBarDrawerToggle m_DrawerToggle;
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	private Handler m_handler = null;

	/**
	 * Pending upload callback. Once it is set, the next activity result always answers it and
	 * clears it: request code 4 answers with a URI or null, and any other code answers with null.
	 */
	private ValueCallback<Uri> m_uploadMessage = null;
	/**
	 * Fallback answer for request code 4 when the camera returns no intent data.
	 */
	private Uri m_uploadImageUri = null;

	/**
	 * Read by the delayed product-device task. Any value below 2 lets takeScreenshots run once,
	 * and setting it to 3 first stops every later posted task from running it again.
	 */
	private int m_takeASelfieEventFired = 0;

	private boolean m_activityPaused;
	/**
	 * Holds the tab selection that arrived while m_activityPaused was true. Each new event
	 * overwrites it, so only the latest selection is kept.
	 */
	private OnSelectTapEvent m_outStandingTappSelectEvent;
	/**
	 * Callback and origin answered on request code 5, with the allow flag taken from the
	 * fine-location permission state.
	 */
	private GeolocationPermissions.Callback geoLocationCallback;
	private String geoLocationString;

	public static int INTENT_BLUETOOTH_ACTIVATED = 15;

	private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Bundle key under which onSaveInstanceState stores the ordinal of m_userMode.
     */
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";

    /**
     * Shared singleton that supplies the current fragment for most results and receives the raw QR
     * intent when the site view is not visible.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

	/**
	 * Visibility of this container decides whether QR and payment results go to webviewChaynsSite
	 * or to the current fragment.
	 */
	private View vChaynsSite;
	private ChaynsLocationWebView webviewChaynsSite;
	/**
	 * When the selected tab has this ID and vChaynsSite exists, menu group 0 of the bottom
	 * navigation is made non-checkable.
	 */
	private int firstTappId;
	private BottomNavigationView bottomNavigationView;

	/**
	 * onSelectTabEvent adds the tab to the bottom navigation unless this equals 378; in that case
	 * it only selects the existing item.
	 */
	private int locationID;

	private boolean login;

	@Override
	protected void onDestroy()
	{
		// Most steps below have their own try/catch, so a failing step, such as unregistering a
		// receiver that is not registered, only prints its exception and the later teardown still
		// runs.
		Logger.enter();
		SlitteApp.setAppFromBackground(false);
        SlitteApp.getGoogleApiClient().disconnect();

		// Nachricht beim Beenden der Applikation löschen
		NotificationManager notificationNamager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationNamager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

		try
		{
			super.onDestroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			m_navigationManager.onDestroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		if (m_slitteBroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(m_slitteBroadcastReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (m_networkChangeBroadCast != null)
		{
			try
			{
				unregisterReceiver(m_networkChangeBroadCast);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Event im Eventbus, dann den BusRegister wieder entfernen
		try
		{
			// The stop event is posted while this activity is still registered. Unregistering
			// afterwards stops @Subscribe methods from being called on a destroyed activity.
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		// The stream is stopped by starting the service again with the STOP_STREAM action, not by
		// calling stopService.
		if(SlitteApp.isPlayStream()){
			Intent intent = new Intent(this, AudioStreamService.class);
			intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(intent);
		}

		LoginManager.getInstance().stopTracking();


		// The autostart BLE service is stopped through the application context, and only if the
		// running-service list contains it.
		if (isMyServiceRunning(AutostartBleServerService.class)) {
			Intent serviceIntent2 = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
			SlitteApp.getAppContext().stopService(serviceIntent2);
		}

		try {
			if(webviewChaynsSite != null) {
				webviewChaynsSite.destroy();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Ddata)
	{
		Logger.enter();

		super.onActivityResult(requestCode, resultCode, Ddata);
		// The closed internal URL's result string goes to the current NewURLFragment's web view.
		// There is no return here, so the request-code checks below still run.
		if(requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && Ddata != null){
			String result = Ddata.getExtras().getString("BUNDLE_RESULT_OBJECT");
			Fragment fragment = m_navigationManager.getCurrentFragment();
			if(fragment != null && fragment instanceof NewURLFragment) {
				NewURLFragment newFragment = (NewURLFragment) fragment;
				if (newFragment.getWebView() != null) {
					newFragment.getWebView().closeInternalFired(result);
				}
			}
		}


		// Picks the answer for the pending upload: the intent's data if an intent came back,
		// otherwise m_uploadImageUri; any result other than RESULT_OK gives null. Example:
		// RESULT_OK with a null intent yields m_uploadImageUri, and RESULT_CANCELED yields null.
		if(requestCode == 4) // Datei via Kamera hochladen
		{
			if(m_uploadMessage == null)
				return;

			Uri result = null;

			if(Ddata == null)
				result = m_uploadImageUri;
			else
				result = Ddata.getData();

			if(resultCode != RESULT_OK)
				result = null;

			m_uploadMessage.onReceiveValue(result);
			m_uploadMessage = null;
			// Returns early, so a request code 4 result never reaches the checks below.
			return;
		}
		else
		{
			// Any other request code cancels a waiting upload with null, so the chooser callback
			// is not left open.
			if(m_uploadMessage != null)
			{
				m_uploadMessage.onReceiveValue(null);
				m_uploadMessage = null;
			}
		}

		if (requestCode == INTENT_BLUETOOTH_ACTIVATED)
		{
			// Beacon scanning starts only if Bluetooth is actually on now, whatever resultCode
			// says.
			if (SlitteApp.isBluetoothOn())
                BeaconHandler.getInstance().start(this);
        }
		// Request code 16 posts the event regardless of resultCode; subscribers must check the
		// Bluetooth state themselves.
		if(requestCode == 16){
		    EventBus.getInstance().post(new OnBluetoothEnabledCallback());
        }
        if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
			// With the site view visible, the web view gets the QR string, or null when the extra
			// is missing. Otherwise the navigation manager gets the raw intent, which may be null.
			if(webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility()==View.VISIBLE) {
				if (Ddata != null && Ddata.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT))
					webviewChaynsSite.fireQRCodeResult(Ddata.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
				else {
					webviewChaynsSite.fireQRCodeResult(null);
				}
			}else {
				m_navigationManager.onActivityResult(Ddata);
			}
        }

		if(requestCode == 684){
			Fragment fragment = m_navigationManager.getCurrentFragment();

			// Recognized phrases are passed on only for RESULT_OK with data; every other outcome
			// sends null. In both cases only a NewURLFragment receives them.
			if(resultCode == Activity.RESULT_OK && Ddata != null) {
				ArrayList<String> result = Ddata.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if(fragment != null && fragment instanceof NewURLFragment) {
					NewURLFragment newFragment = (NewURLFragment) fragment;
					if(newFragment.getWebView() != null) {
						newFragment.getWebView().fireSpeechToTextCallback(result);
					}
				}
			}else if(fragment != null && fragment instanceof NewURLFragment) {
				NewURLFragment newFragment = (NewURLFragment) fragment;
				if (newFragment.getWebView() != null) {
					newFragment.getWebView().fireSpeechToTextCallback(null);
				}
			}
		}

		// The raw intent goes to the SUMUP_PAYMENT callback only when PaymentManager reports it is
		// available and that callback is registered.
		if(requestCode == 32000&& PaymentManager.getINSTANCE().isAvailable()){
			Fragment fragment = m_navigationManager.getCurrentFragment();
			if(fragment != null && fragment instanceof NewURLFragment) {
				NewURLFragment newFragment = (NewURLFragment) fragment;
				IChaynsWebView chaynsCalls = newFragment.getWebView().getChaynsCalls();
				if(chaynsCalls != null && chaynsCalls.hasCallback(ChaynsWebViewCallback.SUMUP_PAYMENT)){
					chaynsCalls.getCallback(ChaynsWebViewCallback.SUMUP_PAYMENT).callback(Ddata);
				}
			}
		}

		if(requestCode == 31245){
			IChaynsWebView chaynsCalls = null;
			// The target is chosen as for QR results: the visible site web view first, otherwise
			// the current NewURLFragment.
			if(webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility()==View.VISIBLE) {
				 chaynsCalls = webviewChaynsSite.getChaynsCalls();
			}else{
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if(fragment != null && fragment instanceof NewURLFragment) {
					NewURLFragment newFragment = (NewURLFragment) fragment;
					chaynsCalls = newFragment.getWebView().getChaynsCalls();
				}
			}

			if(chaynsCalls != null && chaynsCalls.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)){
				// RESULT_OK passes the PaymentData parsed from the intent. RESULT_CANCELED and
				// RESULT_ERROR pass null. Any other resultCode invokes no callback at all.
				switch (resultCode) {
					case Activity.RESULT_OK:
						PaymentData paymentData = PaymentData.getFromIntent(Ddata);
						chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
						break;
					case Activity.RESULT_CANCELED:
						chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
						break;
					case AutoResolveHelper.RESULT_ERROR:
						AutoResolveHelper.getStatusFromIntent(Ddata);
						chaynsCalls.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
						break;
				}
			}
		}

		if(requestCode == 5){
			// If fine location is granted and the site web view exists, the origin is allowed. If
			// it is not granted, the origin is denied. The third argument true asks the WebView to
			// remember the decision.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if(geoLocationCallback != null &&webviewChaynsSite !=null) {
					geoLocationCallback.invoke(geoLocationString, true, true);
				}
			}else if(geoLocationCallback != null){
			    geoLocationCallback.invoke(geoLocationString, true, false);
			}
		}

		if(requestCode == TobitLoginActivity.GOOGLE_RESULTCODE){
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(Ddata);
			handleSignInResult(task);
		}
	}

	/**
	 * getResult throws ApiException when sign-in failed, which the catch reports. On success,
	 * login is started only when the account carries an ID token.
	 */
	private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			// Signed in successfully
			String loginID = account.getIdToken();
			if(loginID != null) {
                LoginManager.getInstance().login(LoginTypes.Google, loginID);
            }
			Toast.makeText(SlitteActivity.this, "GoogleToken: " + loginID, 1).show();
			System.out.println("GoogleToken received: " + (loginID != null));
		} catch (ApiException e) {

			// The ApiException status code indicates the detailed failure reason.
			Log.w("SlitteActivity","handleSignInResult:error", e);
			Toast.makeText(SlitteActivity.this, "handleSignInResult: "+e, 1).show();
		}
	}

	/**
	 * With state true and the service already running, the bound instance reports connected
	 * devices; if it is not running, the service is bound unless it is already bound. With state
	 * false, an existing binding is released and the callback is always answered with STOPPED.
	 */
	public void bleServer(boolean state, final com.Renrivo.android.chayns.calls.data.Callback<Object> com){

		Intent intent = new Intent(this, BleServerService.class);
		// The callback is stored in the public field before any binding starts, so the newest
		// caller replaces the previous one.
		bleServerCallback = com;
		if (state) {
			if (isMyServiceRunning(BleServerService.class)) {
				if (mBluetoothLeService != null)
					mBluetoothLeService.sendConnectedDevices(com);
			}else {
				if(!bleServiceBounded){
					bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}

		} else {
			if(bleServiceBounded){
				mBluetoothLeService = null;
				bleServiceBounded = false;
				unbindService(mServiceConnection);
			}

			if(com != null) {
				BleServerResponse response = new BleServerResponse();
				response.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
				com.callback(response);
			}
		}
	}

	public com.Renrivo.android.chayns.calls.data.Callback<Object> bleServerCallback;
	AutostartBleServerService bleServerService;

	/**
	 * With state true, the setup key is stored first. A running autostart service is unbound, then
	 * bound again 3000 ms later, so it starts fresh with the new key; otherwise it is bound unless
	 * mBounded is set. With state false, an active binding is released; if there is none, the
	 * callback gets STOPPED at once.
	 */
	public void startBleServer(boolean state,String setupKey, final com.Renrivo.android.chayns.calls.data.Callback<Integer> com){

		Intent intent = new Intent(this, AutostartBleServerService.class);
		if (state) {
			SlitteApp.getSetupKey();
			SlitteApp.setSetupKey(setupKey);
			if(isMyServiceRunning(AutostartBleServerService.class)){
				bleServerService = null;
				mBounded = false;
				unbindService(mBleServiceConnection);
                // Nach kurzer Pause neu binden, damit der Service sauber neu startet
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
                    }
                }, 3000);

			}else {
				if(!mBounded){
					bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}

		} else {
			if(mBounded){
				bleServerService = null;
				mBounded = false;
				unbindService(mBleServiceConnection);
			} else {
			    if(com != null) {
                    com.callback(Ble.BleStatus.STOPPED.getValue());
                }
            }
		}
		// Runs after every branch, so scanBleCallback always holds the most recent callback,
		// including the one for a stop request.
		scanBleCallback = com;
	}

	public void bleWifiScan(String devicePublicKey, com.Renrivo.android.chayns.calls.data.Callback<Object> callback){
		// Nothing happens, and the callback is never invoked, unless the BleServerService binding
		// is active.
		if(mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.startWifiScan(devicePublicKey, callback);
		}
	}

	public void bleConnectWifi(String devicePublicKey,  String ssid , int mode , String encryption , String password , String hidden, com.Renrivo.android.chayns.calls.data.Callback<Object> callback){
		if(mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.bleConnectWifi(devicePublicKey, ssid,mode , encryption , password , hidden, callback);
		}
	}

	public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;
	boolean mBounded;
	private boolean bleServiceBounded;
	/**
	 * Matches the fully qualified class name against every running service; Integer.MAX_VALUE asks
	 * for the whole list with no limit.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
				if (serviceClass.getName().equals(service.service.getClassName()))
					return true;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    Logger.enter();
	    Logger.e("OnSaveInstanceState");
	    // Only the ordinal is saved, so reordering the eUserModes constants would change what
	    // saved values mean.
	    outState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());
	    super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}



	/**
	 * Runs on every options-menu creation, so several 30-second tasks can be posted; the
	 * m_takeASelfieEventFired check lets only the first one run takeScreenshots.
	 */
	private void prepareProductSettings()
	{
		Logger.enter();
		if (SlitteApp.isProductDevice())
		{
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (m_takeASelfieEventFired < 2)
					{
						m_takeASelfieEventFired = 3;
						takeScreenshots();
					}
				}
			}, 30000);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.enter();
		prepareProductSettings();
		checkAudioButtonState();

	return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();
		Logger.e("Item ID: " + item.getItemId());


		// The drawer toggle sees the item first, but its return value is ignored and the
		// superclass result is always returned.
		m_DrawerToggle.onOptionsItemSelected(item);

		return super.onOptionsItemSelected(item);
	}



	@Subscribe
	public void selectAlbumEvent(OnSelectAlbumEvent event)
	{
		Logger.enter();

		String selectedAlbum = event.getSelectedAlbum();
		Album album;

		Intent intentPhotoAlbumImages = new Intent(this, PhotoAlbumImagesActivity.class);

		// Eine reine Zahl wird als Album-ID behandelt, sonst als Album-Name
		if(selectedAlbum.matches("\\d+"))
		{
			long albumPosition = Long.parseLong(selectedAlbum);
			album = DBAlbumsManager.getInstance().getAlbum(albumPosition);
		}
		else
			album = DBAlbumsManager.getInstance().getAlbum(selectedAlbum);

		// An unknown album opens nothing.
		if(album == null)
			return;

		intentPhotoAlbumImages.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
		startActivity(intentPhotoAlbumImages);
	}

	@Subscribe
	public void onSelectTabEvent(final OnSelectTapEvent _event){

        // Bei erzwungenem Login wird zuerst das Login-Formular angezeigt
        if(SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()){
		    LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
		    return;
        }

		// IDs unknown to both TabManager and SubTappManager are ignored without any feedback.
		if(TabManager.getINSTANCE().getTapp(_event.getTappID()) != null || SubTappManager.getINSTANCE().getSubTapp(_event.getTappID()) != null) {
			Logger.enter();

			// Wenn die App gerade paused ist, dann zwischenspeichern und beim ersten aktiv werden ausführen.
			if (m_activityPaused) {
				m_outStandingTappSelectEvent = _event;
				return;
			}
			// The stored event is cleared once a selection is acted on, so an older deferred event
			// is not replayed later.
			m_outStandingTappSelectEvent = null;

			// runOnUiThread runs at once when already on the UI thread and otherwise posts to it,
			// so the resize and bottom-navigation updates keep their order.
			SlitteActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_actionBarManager != null)
						m_actionBarManager.resizeActionBar();
				}
			});

			SlitteActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tab tab = TabManager.getINSTANCE().getTapp(_event.getTappID());
					// An empty bottom navigation is built in full; otherwise the tab is added to
					// it, or only selected when locationID is 378. A tab that is only a sub-tapp
					// makes tab null here.
					if(bottomNavigationView.getMenu().size() > 0) {
					    if(locationID != 378){
                            addTabToBottomTabView(tab);
                        }else if (tab != null){
                            setSelectedTabItem(tab.getTappID());
                        }
					}else{
						setBottomNavigationItems();
					}
					if (vChaynsSite != null && tab != null) {
						if (tab.getTappID() == firstTappId) {
							bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
						}
					}
				}
			});
			// The tab switch runs in SelectTabTask after the UI work above has been run or queued.
			new SelectTabTask(this, _event).execute();
		}
	}
}
