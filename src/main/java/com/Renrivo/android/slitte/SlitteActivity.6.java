package com.Renrivo.android.slitte;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Subscribe;

import hotchemi.android.rate.AppRate;
import java.util.ArrayList;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private Handler m_handler = null;

    /** The navigation manager. */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /** The m_activity paused. Helper to check lifecycle state */
    private boolean m_activityPaused;

    /** The m_action bar manager. Helper class to manage the action bar for example */
    public ActionBarManager m_actionBarManager;

    /** Bluetooth Service */
    boolean mBounded;
    private boolean bleServiceBounded;
    private int locationID;

    private ArrayList<Integer> lastTapps;
    private int firstTappId;

    private View vChaynsSite;
    private ChaynsLocationWebView webviewChaynsSite;

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();
        try {
            Intent mIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
            SlitteApp.getAppContext().startService(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadTabs();

        AirdentifyManager.requestAirdentifyStatus();

        /* Let chaynslocationWebView webView handle Device onResume callback */
        if (webviewChaynsSite != null) {
            webviewChaynsSite.onResume();
        }

        /* Connect the Google API client. */
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
            SlitteApp.getGoogleApiClient().connect();

        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }

        /* try to cancel Notification from service, as user is in App now */
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(6515);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        /* Register Event bus for notisz */
        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }


        EventBus.getNotificationInstance().register(this);

        /* Set current visible state for notiz */
        SlitteApp.isActivityInForground();
        SlitteApp.setIsActivityInForground(true);
        m_activityPaused = false;


        /** if a rate-us Dialog is requested, it will be shown, if installed via play store only */
        if(SlitteApp.showRateDialog()){
            SlitteApp.setShowRateDialog(false);
            if (SlitteApp.isInstalledFromPlayStore()){
                AppRate appRate = AppRate.with(this)
                        .setInstallDays(0)
                        .setLaunchTimes(3)
                        .setTitle(getString(R.string.STR_RATE_DIALOG_TITLE, getString(R.string.location_name)))
                        .setMessage(R.string.STR_RATE_DIALOG_CONTENT)
                        .setDialogStyle((Build.VERSION.SDK_INT > 19) ? R.style.RateDialogStyle : 0);

                appRate.monitor();
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        }

        checkAudioButtonState();

        try {
            /* get webviewDebugging Setting */
            if (Build.VERSION.SDK_INT >= 19
                    && SlitteApp.isInUACGroup(1)) {
                WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        /* -------------------------------------------------- */
        /* -- check for crashes during last app execution -- */
        /* -------------------------------------------------- */
        HockeyAppManager.checkForCrashes(this);


        /* -------------------------------------------------- */
        /* -- use the given intent data -- */
        /* -------------------------------------------------- */
        int tmpTappID = -1;
        if (getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP")) {
            tmpTappID = getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP",0);
            getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
            int tappId = tmpTappID;
            onSelectTabEvent(new OnSelectTapEvent(tappId, null,  OnSelectTapEvent.TapEventType.TAPPID, false));
        } else if(lastTapps != null && lastTapps.size() >= 2) {

            m_actionBarManager.onResume();
            Integer currentTab = TabManager.getINSTANCE().getCurrentTappId();
            Tab activeTapp = TabManager.getINSTANCE().getTapp(currentTab);

            if (activeTapp != null
                    && !activeTapp.isChaynsIdTapp()
                    && !activeTapp.isSubTapp()
                    && activeTapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                onSelectTabEvent(new OnSelectTapEvent(currentTab, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }
        } else {
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,  OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }


       /* -------------------------------------------------- */
       /* -- check for notification, NFC, beacon and chayns protocol intents -- */
       /* -------------------------------------------------- */
       if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"))
       {
           if(getIntent().hasExtra("id") && getIntent().hasExtra("type"))
           {
               String type = getIntent().getStringExtra("type");
               if(type != null && type.contains("rss-"))
               {
                   final String tmpTappName = type.replace("rss-","");
                   m_handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           EventBus.getInstance().post(new OnSelectTapEvent(tmpTappName,null, OnSelectTapEvent.TapEventType.NAME));
                       }
                   }, 200);
                   setIntent(null);
               }
           }

           else if(getIntent().hasExtra("tappId"))
           {
               int tappId = -1;
               try{
                   tappId = Integer.parseInt(getIntent().getStringExtra("tappId"));
               } catch (Exception e){
                   e.printStackTrace();
               }

               if(tappId >= 0 && tappId != tmpTappID)
               {
                   final int fTappId = tappId;
                   m_handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           if(vChaynsSite == null)
                              EventBus.getInstance().post(new OnSelectTapEvent(fTappId, null,  OnSelectTapEvent.TapEventType.TAPPID, false));
                       }
                   }, 200);
               }
               setIntent(null);

           }

           else if(getIntent().hasExtra("type"))
           {
               String type = getIntent().getStringExtra("type");
               if(type != null && type.equalsIgnoreCase("ShowTapp"))
               {
                   final String tapp = getIntent().getStringExtra("tappname");
                   int tappID = -1;
                   try{
                       tappID = Integer.parseInt(tapp);
                   } catch (Exception e){
                       e.printStackTrace();
                   }

                   if(tapp != null && tappID != tmpTappID)
                   {
                       if(tappID > 0)
                       {
                           final int fTappID = tappID;
                           m_handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   EventBus.getInstance().post(new OnSelectTapEvent(fTappID,null,  OnSelectTapEvent.TapEventType.TAPPID, false));
                               }
                           }, 200);
                       }
                       else
                       {
                           m_handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   EventBus.getInstance().post(new OnSelectTapEvent(tapp,null));
                               }
                           }, 200);
                       }
                       setIntent(null);
                   }
               }
           }
       }

        //If NFC a Tag was scanned, this code is called
        else if(getIntent() != null && getIntent().getAction() != null && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())))
       {
           m_handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   SlitteActivity.this.onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(getIntent()));
               }
           }, 200);
       }

       else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")) {
            if (getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0) > 0) {
                String action = getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
                onSelectTabEvent(new OnSelectTapEvent(action, null));
                setIntent(null);
            }
        }

        else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("INTENT_ACTION_CHAYNS_PROTOCOL")) {

           Uri uri = getIntent().getData();

           if (uri != null && uri.getAuthority() != null) {

               String requestType = uri.getAuthority();

               if (requestType.equalsIgnoreCase("selectTapp")) {

                   String query = null;

                   if (uri.getQueryParameter("query") != null) {
                       query = uri.getQueryParameter("query");
                   }

                   if (uri.getQueryParameter("InternalName") != null) {

                       String data = uri.getQueryParameter("InternalName");

                       onSelectTabEvent(new OnSelectTapEvent(data, query, OnSelectTapEvent.TapEventType.NAME));
                       setIntent(null);

                   } else if (uri.getQueryParameter("ShowName") != null) {

                       String data = uri.getQueryParameter("ShowName");

                       onSelectTabEvent(new OnSelectTapEvent(data, query, OnSelectTapEvent.TapEventType.TEXT));
                       setIntent(null);

                   } else if (uri.getQueryParameter("TappID") != null) {

                       String data = uri.getQueryParameter("TappID");
                       int tappId = -1;

                       try {
                           tappId = Integer.parseInt(data);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }

                       if (tappId > 0) {
                           onSelectTabEvent(new OnSelectTapEvent(tappId, query, OnSelectTapEvent.TapEventType.TAPPID, false));
                           setIntent(null);
                       }
                   } else if (uri.getQueryParameter("Position") != null) {

                       String data = uri.getQueryParameter("Position");
                       onSelectTabEvent(new OnSelectTapEvent(data, query, OnSelectTapEvent.TapEventType.POSITION));
                       setIntent(null);
                   }
               }

               /**
                * To open the location-view with given parameters
                */
               else if (requestType.equalsIgnoreCase("selectLocation")) {

                   if (uri.getQueryParameter("query") != null) {
                       uri.getQueryParameter("query");
                   }

                   String tapp = null;

                   if (uri.getQueryParameter("tapp") != null) {
                       tapp = uri.getQueryParameter("tapp");
                   }

                   if (uri.getQueryParameter("siteId") != null) {
                       String siteID = uri.getQueryParameter("siteId");

                       if (siteID != null) {
                           int colorMode = 0;
                           String color = null;

                           MyChaynsPushData myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteID);
                           String url = "https://chayns.net/" + siteID;

                           if (tapp != null) {
                               url += "/tapp/index/" + tapp;
                           }

                           if (myChaynsPushData != null) {
                               color = myChaynsPushData.getColor();
                               colorMode = myChaynsPushData.getColorMode();
                           }
                           if (color != null) {
                               if (!color.contains("#"))
                                   color = "#" + color;
                           }

                           String additionalParams = null;
                           for (String parameterName : uri.getQueryParameterNames()) {

                               if (!parameterName.equalsIgnoreCase("siteId")
                                       && !parameterName.equalsIgnoreCase("tapp")
                                       && uri.getQueryParameter(parameterName) != null) {

                                   if (additionalParams == null) {
                                       additionalParams = "?" + parameterName + "=" + uri.getQueryParameter(parameterName);
                                   } else {
                                       additionalParams = additionalParams + "&" + parameterName + "=" + uri.getQueryParameter(parameterName);
                                   }
                               }
                           }

                           final Bundle args = new Bundle();
                           args.putString("INTENT_EXTRA_URL_EXTERN", url);
                           args.putString("INTENT_EXTRA_TITLE", null);
                           args.putString("INTENT_MAIN_COLOR", color);
                           args.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
                           args.putString("INTENT_SITEID", siteID);
                           args.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
                           args.putBoolean("INTENT_LOGIN", true);
                           args.putString("TAPP_ID_URL", null);
                           args.putString("TAPP_ADDITIONAL_PARAM", additionalParams);

                           m_handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   SlitteActivity.getInstance().createChaynsSiteView(args);
                               }
                           }, 200);
                       }
                       setIntent(null);
                   }

               }
               /**
                * updates the login with the given access token
                */
               else if (requestType.equalsIgnoreCase("login")) {
                   if (uri.getQueryParameter("accessToken") != null) {
                       final String accessToken = uri.getQueryParameter("accessToken");
                       LoginManager.getInstance().openTobitSession(LoginTypes.None, accessToken);

                           /* reset intent data */
                       getIntent().replaceExtras(new Bundle());
                       getIntent().setAction("");
                       getIntent().setData(null);
                       getIntent().setFlags(0);
                   }
               }
           }

       }

        enableNFC();

    }

    @Override
    protected void onStart() {
        Logger.enter();
        super.onStart();

        LoginManager.getInstance().registerTracker();
    }

    @Subscribe
    public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed _event) {
        if (_event == null)
            return;
        if (SlitteApp.isActivityInForground()) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(_event.getErrorCode(), SlitteActivity.this, 913);
            if (errorDialog != null)
                errorDialog.show();
        }

    }

    @Subscribe
    public void onActionbarLogoChanged(OnActionbarLogoChanged _event) {
        if (m_actionBarManager != null) {
            m_actionBarManager.setLogo(getSupportActionBar());
        }
    }

    @Override
    protected void onRestart() {
        Logger.enter();
        super.onRestart();


        try {
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        m_navigationManager.onRestart();

        if (SlitteApp.isReloadOnForground()) {
            //renew the web token unless the splash screen already got the data
            if (!SlitteApp.IsSplashscreenGetSlitteData())
                LoginManager.getInstance().renewWebToken();
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            SlitteApp.setReloadOnForground(false);
        }
        if (SettingsManager.getINSTANCE().isForceLogin() && LoginManager.getInstance().isLoggedIn() == false) {
            LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
        }


    }

    @Override
    protected void onPause() {
        Logger.enter();
        super.onPause();

        /* Let chaynslocationWebView handle Device onPause callback */
        if (webviewChaynsSite != null) {
            webviewChaynsSite.onPause();
        }

        m_actionBarManager.onPause();

        /* Unregister events */
        try {
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Set current visible state for notizz */
        SlitteApp.setIsActivityInForground(false);

        m_activityPaused = true;
        SlitteApp.setAppFromBackground(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.enter();
        super.onConfigurationChanged(newConfig);

        m_actionBarManager.onConfigurationChanged();

        Fragment currentFragment = m_navigationManager.getCurrentFragment();

        if (currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) currentFragment).recalculateView();
        } else if (currentFragment instanceof BaseListFragment) {
            ((BaseListFragment) currentFragment).recalculateView();
        }
    }


    /**
     * called once, if app goes into the background
     */
    private void onWentToBackground() {
        Logger.enter();
        m_navigationManager.onBackground();

        new WentToBackgroundTask(this).execute();
    }


    @Override
    protected void onStop() {
        Logger.enter();
        super.onStop();

        onWentToBackground();
        m_navigationManager.onStop();

        ShortcutBuilder.createAppFlag();
        new StopAppTask(this).execute();

        SlitteApp.setAppFromBackground(true);

        /* disconnect bluetooth service */
        if (mBounded) {
            unbindService(mBleServiceConnection);
            mBounded = false;
        }

        if (bleServiceBounded) {
            unbindService(mServiceConnection);
            bleServiceBounded = false;
            if (locationID == 378) {
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true)) {
                    if (!BlePersonFinderManager.get(this).isAdvertising()) {
                        BlePersonFinderManager.get(this).startBle();
                    }
                }
            }
        }

    }
}
