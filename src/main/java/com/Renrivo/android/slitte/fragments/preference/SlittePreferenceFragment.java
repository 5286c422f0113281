/*
 * Builds and runs the app's settings screen as a PreferenceFragment. onCreateView inflates a
 * layout holding a progress bar and installs a preference tree from createPreferenceHierarchy;
 * which categories and entries appear depends on the locationid resource, server settings, stored
 * flags and the API level. Most entries carry click listeners that open other activities or
 * fragments, start logins or logouts, start or stop Bluetooth scanning, or show dialogs, while a
 * few are keyed checkboxes that the framework persists itself. The fragment is registered on two
 * event buses only between onResume and onPause. A reset entry wipes data through
 * databaseAndConfigReset and relaunches the splash screen in a fresh process.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBGeneralManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.NewPushPreferenceActivity;
import com.Renrivo.android.slitte.OpenSourceInfoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.PermissionManager.PERMISSIONS;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the widgets and counters shared by the listeners built in createPreferenceHierarchy: the
 * login and push entries, tap counters for the about section, the handler that resets the
 * build-version counter, and the Facebook callback manager that onActivityResult feeds.
 */
public class SlittePreferenceFragment extends PreferenceFragment {
    /**
     * Assigned only when the login entry is built, that is when the Facebook connect setting is
     * non-zero and login is not deactivated; it stays null otherwise, so any later use has to
     * check for null.
     */
    private CustomPreference m_prefLogin = null; // StatusPrefs

    private CustomCheckBoxPreference m_prefPush = null; // NotificationsPrefs

    /**
     * Assigned only when the package contains a raw resource named appstart; null otherwise.
     */
    private CustomCheckBoxPreference m_cbpAppStartAudio = null; // AppStartAudio

    /**
     * Number of build-version taps in the current three-second window. Both the click listener and
     * the ResetClickCount posted to m_handler run on the main thread, so this plain int is never
     * touched by two threads at once.
     */
    private int m_iBuildVersionClickCount = 0;

    /**
     * Pending reset for the build-version counter, kept so each new tap can cancel it before
     * posting a fresh one; that makes the three-second window restart with every tap.
     */
    private ResetClickCount m_resetTask = null;
    private Handler m_handler = null;
    private AtomicInteger m_aiCopyRightClickCount = null;
    // Android Facebook Helper
    private CallbackManager m_callbackManager = null;

    /**
     * Looked up in onCreateView; until then showProgressBar and hideProgressBar do nothing because
     * of their null checks.
     */
    private ProgressBar m_progressBar = null;

    /**
     * Captured in onCreateView and used to reach the clipboard service when the device details are
     * copied.
     */
    private Activity m_activity = null;

    /**
     * Read once per instance when the object is constructed, from the application context, so the
     * value exists before onCreate runs. The value 378 switches on a different set of categories,
     * entries and category flags throughout createPreferenceHierarchy.
     */
    private final int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);

    /**
     * Creates the Facebook callback manager before any entry can start a Facebook login, restores
     * a cached session from the saved state, and prepares the counter and handler that the about
     * entries need.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android Facebook Helper
        m_callbackManager = CallbackManager.Factory.create();

        // Open Tobit.Session, if one is cached
        LoginManager.getInstance().getSession(getActivity(), savedInstanceState);
        m_aiCopyRightClickCount = new AtomicInteger(1);
        // Bound to the activity's main looper, so the delayed ResetClickCount runs on the same
        // thread as the click listeners that read and write the counter.
        m_handler = new Handler(getActivity().getMainLooper());
    }

    /**
     * Returns the manager created in onCreate; it is null if called before onCreate has run.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    /**
     * Inflates the custom layout instead of the default one. onActivityCreated looks up
     * android.R.id.list inside this view, so the layout has to provide a ListView with that id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_preference_pg, container, false);

        m_progressBar = (ProgressBar) rootView.findViewById(R.id.pbSlitteActivity);
        // Tints the spinner with the color manager's wait-cursor color; SRC_ATOP keeps the
        // drawable's shape and alpha and replaces only its color.
        m_progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(),
                PorterDuff.Mode.SRC_ATOP);

        // Must be set before any entry can be tapped, because the build-version listener copies
        // its text through m_activity.
        m_activity = getActivity();
        // Create the preference hierarchy
        PreferenceScreen pref = createPreferenceHierarchy();
        // Set the preference hierarchy to be displayed
        setPreferenceScreen(pref);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the root inflated in onCreateView; the preference list inside it has
        // its dividers removed here.
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        lv.setDivider(null);
    }

    /**
     * Mirrors onResume: leaves both buses so no events reach the fragment while it is paused, and
     * clears the app's foreground flag.
     */
    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();

        // Unregister the Receiver
        try {
            // The catch keeps onPause from failing when a bus throws on unregister, for example if
            // the fragment was never registered.
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared here and set again in onResume, so the flag follows whether this screen is
        // resumed.
        SlitteApp.setIsActivityInForground(false);
    }

    /**
     * Registers on the general and the notification bus each time the fragment resumes; onPause
     * undoes both, so registrations stay balanced across pause and resume cycles.
     */
    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        // Register the Receiver
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
        SlitteApp.setIsActivityInForground(true);
    }

    @Override
    public void onStart() {
        Logger.enter();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();
    }

    /**
     * Forwards every activity result, whatever its request code, to the Facebook callback manager,
     * so a Facebook login started from this screen can complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.enter();
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logger.enter();
        super.onSaveInstanceState(bundle);
    }

    /**
     * Posts to the progress bar's own queue, so it can be called from any thread; the fade-in is
     * loaded from the application context and does not depend on the activity.
     */
    public void showProgressBar() {
        if (m_progressBar != null) {
            m_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    Animation in = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);
                    m_progressBar.setVisibility(ProgressBar.VISIBLE);
                    m_progressBar.setAnimation(in);
                }
            });
        }
    }

    /**
     * Posted like showProgressBar. The fade-out is applied only when the bar is visible, but the
     * bar is set GONE in every case, so calling this twice is harmless.
     */
    public void hideProgressBar() {
        if (m_progressBar != null) {
            m_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (m_progressBar.getVisibility() == ProgressBar.VISIBLE) {
                        Animation in = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_progressBar.setAnimation(in);
                    }
                    m_progressBar.setVisibility(ProgressBar.GONE);
                }
            });
        }
    }

    /**
     * Builds the whole tree in one pass: a general category, optional devices and radio
     * categories, and an about category. Which entries appear is decided once, at build time, from
     * locationID, settings, stored flags, resources and the API level; the listeners read current
     * state again when tapped.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        Logger.enter();

        // Every entry below is created with the activity as context; the root screen returned at
        // the end is what onCreateView installs.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        CustomPreferenceCategory pcGeneralSettings;
        // Passes a different set of constructor flags for location 378 than for every other
        // location.
        if (locationID != 378) {
            pcGeneralSettings = new CustomPreferenceCategory(getActivity(), true, true, false);
        } else {
            pcGeneralSettings = new CustomPreferenceCategory(getActivity(), true, false, true);
        }
        pcGeneralSettings.setTitle(getString(R.string.STR_SETTINGS_GENERAL_CAT));
        root.addPreference(pcGeneralSettings);
        {
            // The push entry stores no value of its own: its click opens the push settings
            // activity and returns true, so the click counts as handled.
            m_prefPush = new CustomCheckBoxPreference(getActivity(), true);
            m_prefPush.setTitle(R.string.STR_SETTINGS_notification);
            m_prefPush.setSummary(R.string.STR_SETTINGS_notification_summary);
            m_prefPush.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), NewPushPreferenceActivity.class);
                    startActivity(intent);
                    // overridePendingTransition has to follow startActivity to apply to that
                    // transition; it gives the right-to-left slide used by several entries here.
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    return true;
                }
            });
            pcGeneralSettings.addPreference(m_prefPush);

            AppModeSettings amsSettings = SlitteApp.getAppModeSettings();
            // The login chooser appears only when the Facebook connect setting is non-zero and the
            // app mode settings do not deactivate login.
            if (SettingsManager.getINSTANCE().getFacebookConnect() != 0
                    && !amsSettings.isDeactivateLogin()) {
                m_prefLogin = new CustomPreference(getActivity());
                m_prefLogin.setTitle(R.string.SettingsPrefTitle);
                m_prefLogin.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The item order fixes the meaning of which in the dialog callback below:
                        // 0 is Facebook, 1 the other account login, 2 no login.
                        CharSequence[] items = {getString(R.string.facebook_connect),
                                getString(R.string.STR_Chayns_Login),
                                getString(R.string.STR_SETTINGS_CONNECT_NO_LOGIN)};
                        // Preselects the current state. A Facebook login wins over a plain login:
                        // with isFBLoggedIn true the dialog opens on 0 even if isLoggedIn is also
                        // true; with neither, it opens on 2.
                        int checkedItem = 2;
                        if (LoginManager.getInstance().isFBLoggedIn()) {
                            checkedItem = 0;
                        } else if (LoginManager.getInstance().isLoggedIn()) {
                            checkedItem = 1;
                        }
                        DialogManager.showRadioButtonDialog(getActivity(), items, checkedItem,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // Starts a Facebook login unless the user is both
                                                // logged in and logged in with Facebook.
                                                if (!LoginManager.getInstance().isLoggedIn() || !LoginManager
                                                        .getInstance().isFBLoggedIn()) {
                                                    LoginManager.getInstance().login(getActivity(), false,
                                                            LoginTypes.Facebook);
                                                }
                                                break;
                                            case 1:
                                                // Starts the other login type when nobody is logged
                                                // in or when the current login is a Facebook one.
                                                if (!LoginManager.getInstance().isLoggedIn() || LoginManager
                                                        .getInstance().isFBLoggedIn()) {
                                                    LoginManager.getInstance().login(getActivity(), false,
                                                            LoginTypes.Tobit);
                                                }
                                                break;
                                            case 2:
                                                // Logs out only when someone is logged in; choosing
                                                // no login while logged out changes nothing.
                                                if (LoginManager.getInstance().isLoggedIn()) {
                                                    LoginManager.getInstance().logout(false);
                                                }
                                                break;
                                        }
                                    }
                                });

                        return true;
                    }
                });
                pcGeneralSettings.addPreference(m_prefLogin);
                // The automatic-login checkbox is always built in this branch but added to the
                // screen only for location 378.
                final CustomCheckBoxPreference prefLogin = new CustomCheckBoxPreference(getActivity());
                prefLogin.setTitle(getString(R.string.STR_SETTINGS_AUTOMATIC_LOGIN));
                prefLogin.setSummary(getString(R.string.STR_SETTINGS_AUTOMATIC_LOGIN_SUMMARY));
                // Checked only when the logging settings object exists and is enabled; a null
                // object shows the box unchecked instead of throwing.
                prefLogin.setChecked(
                        SettingsManager.getINSTANCE().getLogging() != null && SettingsManager.getINSTANCE().getLogging()
                                .isEnabled());
                prefLogin.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The listener sets the checked state itself and returns false, so the
                        // framework does not apply or persist the change a second time.
                        prefLogin.setChecked((Boolean) newValue);
                        if ((Boolean) newValue) {
                            LoginManager.getInstance().login(getActivity(), false, LoginTypes.None);
                        } else {
                            // Switching off finishes the hosting activity before logging out;
                            // switching on starts a login with type None.
                            getActivity().finish();
                            LoginManager.getInstance().logout(false);
                        }
                        return false;
                    }
                });
                if (locationID == 378) {
                    pcGeneralSettings.addPreference(prefLogin);
                }
            }
            // The image-animation toggle exists only on Honeycomb and later, and only when the
            // stored feature flag is true; the flag defaults to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (Preferences
                        .getPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION_ENABLED",
                                false)) {
                    // Seeds the keyed value with true when it is missing, so the checkbox bound to
                    // that key starts checked on first display.
                    if (!Preferences.exists(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION")) {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TICKER_IMAGE_ANIMATION",
                                true);
                    }
                    final CustomCheckBoxPreference prefImageAnimation = new CustomCheckBoxPreference(getActivity());
                    prefImageAnimation.setTitle(SlitteApp.getAppContext().getString(R.string.ticker_image_animation));
                    prefImageAnimation
                            .setSummary(SlitteApp.getAppContext().getString(R.string.ticker_image_animation_summary));
                    // The key makes the framework persist the checkbox state by itself; no
                    // listener is attached.
                    prefImageAnimation.setKey("PREF_TICKER_IMAGE_ANIMATION");
                    pcGeneralSettings.addPreference(prefImageAnimation);
                }
            }
            // getIdentifier returns 0 when the package has no raw resource named appstart, and the
            // entry is then left out.
            int iAppStartAudioResId = SlitteApp.getAppContext().getResources()
                    .getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName());
            if (iAppStartAudioResId != 0) {
                m_cbpAppStartAudio = new CustomCheckBoxPreference(getActivity());
                m_cbpAppStartAudio.setTitle(SlitteApp.getAppContext().getString(R.string.app_start_audio_enabled));
                m_cbpAppStartAudio.setKey("PREF_APP_START_SOUND_ENABLED");
                // The default of true applies only while no value is stored under this key.
                m_cbpAppStartAudio.setDefaultValue(true);
                pcGeneralSettings.addPreference(m_cbpAppStartAudio);
            }

            // Keyed checkbox whose stored value defaults to true; the listener below reacts after
            // each tap.
            CustomCheckBoxPreference cbpEnableBLE = new CustomCheckBoxPreference(getActivity());
            cbpEnableBLE.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_indoor));
            cbpEnableBLE.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_indoor_summary));
            cbpEnableBLE.setKey("PREF_ENABLE_BLUETOOTH");
            cbpEnableBLE.setDefaultValue(true);
            // CheckBoxPreference toggles and persists itself before its click listener runs, so
            // the listener sees the new state; returning false lets the normal click handling
            // continue.
            cbpEnableBLE.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Below API 18 the tap only toggles the stored value and nothing is started or
                    // stopped.
                    if (Build.VERSION.SDK_INT >= 18) {
                        // The beacon handler is started whenever the database holds beacons and
                        // stopped otherwise, independent of the checkbox state.
                        if (DBBeaconManager.getInstance().hasBeacons()) {
                            BeaconHandler.getInstance().start(getActivity());
                        } else {
                            BeaconHandler.getInstance().stop();
                        }
                        // This local reads the same resource again and hides the field of the same
                        // name inside the listener.
                        final Integer locationID = Integer
                                .valueOf(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
                        boolean isBLEEnabled = Preferences
                                .getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true);
                        // The person finder runs only for location 378 with the stored Bluetooth
                        // flag true; every other case stops it, for example location 378 with the
                        // box just unchecked calls stopBle.
                        if (locationID == 378 && isBLEEnabled) {
                            BlePersonFinderManager.get(getActivity()).startBle();
                        } else {
                            BlePersonFinderManager.get(getActivity()).stopBle();
                        }
                    }

                    return false;
                }
            });
            pcGeneralSettings.addPreference(cbpEnableBLE);
        }

        // The reset entry is added to the general category after the entries built in the block
        // above.
        CustomCheckBoxPreference customCBPref = new CustomCheckBoxPreference(getActivity(), true, true);
        customCBPref.setTitle(R.string.STR_SETTINGS_fix_error);
        customCBPref.setSummary(R.string.STR_SETTINGS_fix_error_summary);
        customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks for confirmation first; the no button has an empty handler.
                ChaynsAlertDialog resetDialog = new ChaynsAlertDialog(getActivity());
                resetDialog.setColorManager(ColorManager.getINSTANCE());
                resetDialog.setMessage(SlitteApp.getAppContext().getString(R.string.sure_to_delete_all));
                resetDialog.setNegativeButton(SlitteApp.getAppContext().getString(R.string.no), new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                resetDialog.setPositiveButton(SlitteApp.getAppContext().getString(R.string.yes), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: data and singletons are wiped first, then the user is
                        // logged out, and only 500 ms later the app relaunches.
                        databaseAndConfigReset();
                        LoginManager.getInstance().logout(false);

                        // A Handler built with no looper binds to the calling thread's looper,
                        // which inside this click handler is the UI thread.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                // Restart the app from the splash screen in a fresh process
                                Intent i = new Intent(getActivity(), SlitteSplashScreenActivity.class);
                                // NEW_TASK with CLEAR_TASK starts the splash screen as the root of
                                // a new task and drops the activities of the current one.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                getActivity().finish();
                                // Killing the process after starting the splash screen means the
                                // relaunched app runs in a new process without any of the old
                                // in-memory state.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 500);
                    }
                });
                resetDialog.show();
                return true;
            }
        });
        pcGeneralSettings.addPreference(customCBPref);

        // The devices category and its entries exist only for location 378.
        if (locationID == 378) {
            CustomPreferenceCategory pcDevicesSettings = new CustomPreferenceCategory(getActivity(), false, true);
            pcDevicesSettings.setTitle(getString(R.string.STR_SETTINGS_devices_cat));
            root.addPreference(pcDevicesSettings);
            {
                customCBPref = new CustomCheckBoxPreference(getActivity(), true);
                customCBPref.setLastItem(true);
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_setupnewdevice));
                customCBPref
                        .setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_setupnewdevice_summary));
                customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Below Lollipop the tap shows an information dialog instead, whose yes
                        // button has an empty handler.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // When Bluetooth is off, the tap only asks to enable it; the user has
                            // to tap again once it is on to reach the permission check.
                            if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                                BluetoothManager.getInstance().enableBluetooth(getActivity());
                            } else {
                                // The setup page opens only after the location permission callback
                                // reports true; on false nothing further happens.
                                PermissionManager.checkPermission(getActivity(), PERMISSIONS.LOCATION,
                                        new IValueCallback<Boolean>() {
                                            @Override
                                            public void callback(Boolean granted) {
                                                if (granted) {
                                                    // Gehe zum Einrichten
                                                    Tab t = TabManager.getINSTANCE().getTapp(412464);
                                                    // When the tab manager does not know tab 412464 the
                                                    // tap does nothing, though it still returns true.
                                                    if (t != null) {
                                                        // Stops the person-finder scan before the setup page
                                                        // opens, but only if the stored Bluetooth flag is
                                                        // on.
                                                        if (locationID == 378) {
                                                            boolean isBLEEnabled = Preferences
                                                                    .getPreference(SlitteApp.getAppContext(),
                                                                            "PREF_ENABLE_BLUETOOTH", true);
                                                            if (isBLEEnabled) {
                                                                BlePersonFinderManager.get(getActivity()).stopBle();
                                                            }
                                                        }

                                                        // The web activity receives the tab's URL as an
                                                        // external URL and an empty title.
                                                        String sURL = t.getUrl();
                                                        Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                                        webIntent.putExtra("INTENT_EXTRA_URL_EXTERN", sURL);
                                                        webIntent.putExtra("INTENT_EXTRA_TITLE", "");
                                                        getActivity().startActivity(webIntent);
                                                        getActivity().overridePendingTransition(
                                                                R.anim.slide_in_from_right,
                                                                R.anim.slide_out_to_left);
                                                    }
                                                }
                                            }
                                        });
                            }
                        } else {
                            new Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                    .setTitle(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_TITLE))
                                    .setMessage(SlitteApp.getAppContext().getString(R.string.STR_NO_BLE_DIALOG_CONTENT))
                                    .setPositiveButton(android.R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                        return true;
                    }
                });
                pcDevicesSettings.addPreference(customCBPref);

                customCBPref = new CustomCheckBoxPreference(getActivity(), true, false);
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_chaynsButton));
                customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_chaynsButton_summary));
                // Same steps as the device setup entry, Bluetooth first and then the permission,
                // opening tab 422793; this listener has no API check, stops no scan and sets no
                // slide animation.
                customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                            BluetoothManager.getInstance().enableBluetooth(getActivity());
                        } else {
                            PermissionManager.checkPermission(getActivity(), PERMISSIONS.LOCATION,
                                    new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean granted) {
                                            if (granted) {
                                                // Gehe zum Einrichten
                                                Tab tapp = TabManager.getINSTANCE().getTapp(422793);
                                                if (tapp != null) {
                                                    String sURL = tapp.getUrl();
                                                    Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                                    webIntent.putExtra("INTENT_EXTRA_URL_EXTERN", sURL);
                                                    webIntent.putExtra("INTENT_EXTRA_TITLE", "");
                                                    getActivity().startActivity(webIntent);
                                                }
                                            }
                                        }
                                    });
                        }
                        return true;
                    }
                });

                customCBPref = new CustomCheckBoxPreference(getActivity(), true, false);
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons));
                customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.STR_SETTINGS_beacons_summary));
                // Repeats the previous listener's steps and opens the same tab 422793.
                customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (!BluetoothManager.getInstance().isBluetoothEnabled()) {
                            BluetoothManager.getInstance().enableBluetooth(getActivity());
                        } else {
                            PermissionManager.checkPermission(getActivity(), PERMISSIONS.LOCATION,
                                    new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean granted) {
                                            if (granted) {
                                                // Gehe zum Einrichten
                                                Tab tapp = TabManager.getINSTANCE().getTapp(422793);
                                                if (tapp != null) {
                                                    String sURL = tapp.getUrl();
                                                    Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                                    webIntent.putExtra("INTENT_EXTRA_URL_EXTERN", sURL);
                                                    webIntent.putExtra("INTENT_EXTRA_TITLE", "");
                                                    getActivity().startActivity(webIntent);
                                                }
                                            }
                                        }
                                    });
                        }
                        return true;
                    }
                });
            }
        }
        // The radio category appears only when a stream URL is configured. Its three checkboxes
        // are keyed and have no listeners, so the framework alone persists their values.
        if (!TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
            CustomPreferenceCategory radioPrefs = new CustomPreferenceCategory(getActivity());
            radioPrefs.setTitle(SlitteApp.getAppContext().getString(R.string.title_ipradio));
            root.addPreference(radioPrefs);
            {
                customCBPref = new CustomCheckBoxPreference(getActivity());
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_autostart));
                customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.play_on_start));
                customCBPref.setKey("PREF_AUDIO_PLAY_ON_START");
                radioPrefs.addPreference(customCBPref);

                customCBPref = new CustomCheckBoxPreference(getActivity());
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_play_on_background));
                customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.play_on_background));
                customCBPref.setKey("PREF_AUDIO_PLAY_IN_BACKGROUND");
                radioPrefs.addPreference(customCBPref);

                customCBPref = new CustomCheckBoxPreference(getActivity());
                customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_only_on_wifi));
                customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.radiostream_only_on_wifi));
                customCBPref.setKey("PREF_AUDIO_ONLY_ON_WIFI");
                radioPrefs.addPreference(customCBPref);
            }
        }

        // The category title joins the about label and the location name with one space.
        CustomPreferenceCategory pcAboutSettings = new CustomPreferenceCategory(getActivity(), false, true);
        pcAboutSettings.setTitle(getResources().getString(R.string.settings_about) + " " + getResources().getString(R.string.location_name));
        root.addPreference(pcAboutSettings);
        {

            customCBPref = new CustomCheckBoxPreference(getActivity(), true, false, false);
            customCBPref.setTitle("Copyright");
            Time nowTime = new Time();
            nowTime.setToNow();
            nowTime.normalize(true);
            customCBPref.setSummary(SlitteApp.getAppContext()
                    .getString(R.string.STR_PREF_COPYRIGHT_SUMMARY_SHORT, nowTime.year));
            customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // getAndIncrement returns the value before incrementing; starting from 1, the
                    // crouton shows on taps 100, 200 and every further hundredth tap.
                    if (m_aiCopyRightClickCount.getAndIncrement() % 100 == 0) {
                        NotificationManager.getInstace()
                                .showCrouton(getActivity(), "(╯°□°）╯︵ ┻━┻", Style.ALERT);
                    }
                    return true;
                }
            });
            pcAboutSettings.addPreference(customCBPref);

            // The summary formats the app's version name into the version string.
            customCBPref = new CustomCheckBoxPreference(getActivity(), true, false);
            customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_build_version));
            customCBPref.setSummary(String.format(SlitteApp.getAppContext().getString(R.string.version),
                    StaticMethods.getVersionName(getActivity())));
            customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    m_iBuildVersionClickCount++;
                    // Three taps, each within three seconds of the one before, reveal the details;
                    // a slower tap finds the counter already reset to 0 by ResetClickCount.
                    if (m_iBuildVersionClickCount >= 3) {
                        // Android ID einfügen
                        String sDeviceInfos = "Android ID: " + DeviceIdentifier.getDeviceIdentifier(SlitteApp
                                .getAppContext());

                        // RegistrationID einfügen
                        String sRegistrationID = ChaynsFirebaseMessagingService.getTokenString(SlitteApp
                                .getAppContext());
                        // The push token line is left out when there is no token, while the person
                        // id falls back to an empty string.
                        if (sRegistrationID != null) {
                            sDeviceInfos += "<br>" + "Push Registration ID: " + sRegistrationID;
                        }

                        // DB Version einfügen
                        sDeviceInfos += "<br>" + "DB Version: " + 52;

                        // Facebook SDK Version
                        sDeviceInfos += "<br>" + "FB SDK Version: " + FacebookSdk.getSdkVersion();

                        // SiteID einfügen
                        sDeviceInfos += "<br>" + "SiteID: " + SlitteApp.getSiteID();

                        // TobitUserID einfügen
                        sDeviceInfos += "<br>" + "TobitUserID: " + LoginManager.getInstance().getTobitUserID();

                        // PersonenID einfügen
                        sDeviceInfos += "<br>" + "PersonID: " + Preferences
                                .getPreference(SlitteApp.getAppContext(),
                                        "PREF_ACCOUNT_PRIVATE_PERSONID", "");

                        // Android Systemversion einfügen
                        sDeviceInfos += "<br>" + "Systemversion: " + android.os.Build.VERSION.RELEASE;

                        // Build Version einfügen
                        sDeviceInfos += "<br>" + "Build Version: " +
                                String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));

                        // Installer Quelle einfügen
                        String installer;
                        // An exception while reading the installer is printed and treated like a
                        // missing installer.
                        try {
                            installer = getActivity().getPackageManager().getInstallerPackageName(SlitteApp
                                    .getAppContext().getPackageName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            installer = null;
                        }
                        // A null installer prints the fixed fallback text instead.
                        sDeviceInfos += "<br>" + "Installer Source: " + ((installer == null) ? "nicht gesetzt"
                                : installer);

                        // The same text is shown in a dialog and copied to the clipboard.
                        DialogManager.showOkDialog(getActivity(), sDeviceInfos, null, true);

                        // Newer APIs get a ClipData clip; the other branch uses the older setText
                        // call.
                        if (Build.VERSION.SDK_INT > 11) {
                            ClipboardManager clipboard = (ClipboardManager) m_activity
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(null, sDeviceInfos);
                            clipboard.setPrimaryClip(clip);
                        } else {
                            ClipboardManager clipboard = (ClipboardManager) getActivity()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(sDeviceInfos);
                        }

                        // Back to 0 after each reveal, so the next reveal needs three more taps.
                        m_iBuildVersionClickCount = 0;
                    }
                    // Starte den Timer zum zurücksetzen
                    if (m_resetTask != null) {
                        // Cancels the pending reset before posting a new one; otherwise a reset
                        // posted by an earlier tap could clear the count in the middle of a quick
                        // sequence.
                        m_handler.removeCallbacks(m_resetTask);
                        m_resetTask = null;
                    }

                    m_resetTask = new ResetClickCount();
                    // Counted 3000 ms from the most recent tap.
                    m_handler.postDelayed(m_resetTask, 3000);
                    return true;
                }
            });
            pcAboutSettings.addPreference(customCBPref);

            customCBPref = new CustomCheckBoxPreference(getActivity(), true, false);
            customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.title_opensourcelicence));
            customCBPref.setSummary(SlitteApp.getAppContext().getString(R.string.details_to_opensource_projects));
            customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(getActivity(), OpenSourceInfoActivity.class));
                    return true;
                }
            });
            pcAboutSettings.addPreference(customCBPref);

            // Impressum config wenn > 0 aktiv
            if (SettingsManager.getINSTANCE().getImprint() != null) {
                // The imprint entry appears only when imprint settings exist and their tapp id is
                // positive; the listener reads the settings again at click time.
                if (SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
                    customCBPref = new CustomCheckBoxPreference(getActivity(), true);
                    customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_FOOTER_IMPRINT));
                    customCBPref.setSummary("");
                    customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Tab t = TabManager.getINSTANCE()
                                    .getTapp(SettingsManager.getINSTANCE().getImprint().getImprintTappId());
                            // With an unknown tab id the click is consumed but nothing opens.
                            if (t != null) {
                                String sURL = t.getUrl();
                                String limprintParam = SettingsManager.getINSTANCE().getImprint().getImprintParam();
                                // An empty parameter leaves the tab's URL unchanged.
                                if (!TextUtils.isEmpty(limprintParam)) {
                                    // nun gucken, dass nicht 2 mal "?" steht und wenn ja, den ersten mit "&"
                                    // überschreiben!
                                    if (limprintParam.startsWith("?")) {
                                        // Strips one leading ? and then one leading &, so ?a=1 and
                                        // &a=1 both become a=1; only one character of each kind is
                                        // removed.
                                        limprintParam = limprintParam.substring(1, limprintParam.length());
                                    }

                                    if (limprintParam.startsWith("&")) {
                                        limprintParam = limprintParam.substring(1, limprintParam.length());
                                    }

                                    // Picks the joiner from the URL: page?x=1 with parameter ?b=2
                                    // becomes page?x=1&b=2, while page with the same parameter
                                    // becomes page?b=2.
                                    if (sURL.contains("?")) // Wenn Link schon ein "?" enthält, muss danach
                                    // angehängt werden!
                                    {
                                        sURL += "&" + limprintParam;
                                    } else // ansonsten direkt mit "?" einleiten!
                                    {
                                        sURL += "?" + limprintParam;
                                    }
                                }
                                // Opens the composed URL in the web activity with an empty title
                                // and the right-to-left slide.
                                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                webIntent.putExtra("INTENT_EXTRA_URL_EXTERN", sURL);
                                webIntent.putExtra("INTENT_EXTRA_TITLE", "");
                                getActivity().startActivity(webIntent);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.slide_out_to_left);
                            }
                            return true;
                        }
                    });
                    pcAboutSettings.addPreference(customCBPref);
                }
            }

            if (SettingsManager.getINSTANCE().getImprint() != null) {
                // The privacy entry follows the same steps as the imprint entry, using the privacy
                // tapp id and the privacy parameter.
                if (SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
                    customCBPref = new CustomCheckBoxPreference(getActivity(), true);
                    customCBPref.setTitle(SlitteApp.getAppContext().getString(R.string.STR_FOOTER_PRIVACY));
                    customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Tab t = TabManager.getINSTANCE()
                                    .getTapp(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId());
                            if (t != null) {
                                String sURL = t.getUrl();
                                String lprivacyParam = SettingsManager.getINSTANCE().getImprint().getPrivacyParam();
                                if (!TextUtils.isEmpty(lprivacyParam)) {
                                    // nun gucken, dass nicht 2 mal "?" steht und wenn ja, den ersten mit "&"
                                    // überschreiben!
                                    if (lprivacyParam.startsWith("?")) {
                                        lprivacyParam = lprivacyParam.substring(1, lprivacyParam.length());
                                    }

                                    if (lprivacyParam.startsWith("&")) {
                                        lprivacyParam = lprivacyParam.substring(1, lprivacyParam.length());
                                    }

                                    if (sURL.contains("?")) // Wenn Link schon ein "?" enthält, muss danach
                                    // angehängt werden!
                                    {
                                        sURL += "&" + lprivacyParam;
                                    } else // ansonsten direkt mit "?" einleiten!
                                    {
                                        sURL += "?" + lprivacyParam;
                                    }
                                }
                                Intent webIntent = new Intent(getActivity(), WebActivity.class);
                                webIntent.putExtra("INTENT_EXTRA_URL_EXTERN", sURL);
                                webIntent.putExtra("INTENT_EXTRA_TITLE", "");
                                getActivity().startActivity(webIntent);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.slide_out_to_left);
                            }
                            return true;
                        }
                    });
                    pcAboutSettings.addPreference(customCBPref);
                }
            }

            // The developer options entry is always added, whatever the location or settings.
            customCBPref = new CustomCheckBoxPreference(getActivity(), true);
            customCBPref.setTitle(R.string.STR_SETTINGS_DEVLOPER_OPTIONS);
            customCBPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Replaces the whole content area with the advanced fragment and adds the
                    // transaction to the back stack, so Back returns to this screen.
                    SlitteAdvancedPreferenceFragment nextFrag = new SlitteAdvancedPreferenceFragment();
                    getActivity().getFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, nextFrag, "findThisFragment")
                            .addToBackStack(null)
                            .commit();
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    return true;
                }
            });
            pcAboutSettings.addPreference(customCBPref);
        }
        return root;
    }

    /**
     * Posted by the build-version listener through m_handler; it runs on the main thread and
     * zeroes the tap counter once three seconds pass without a tap.
     */
    private class ResetClickCount implements Runnable {

        @Override
        public void run() {
            Logger.enter();
            m_iBuildVersionClickCount = 0;
        }

    }

    public enum Pref {
        UserLogout, DBReset, PlaceIdChanged
    }

    /**
     * Wipes stored and in-memory app state in a fixed order: stop transfers, delete the database
     * and app files, clear accounts and the listed preference keys, delete cached images, reset
     * Facebook and the session, clear manager singletons, then request fresh settings and tabs. It
     * runs on the caller's thread; the reset dialog follows it with a logout and a process
     * restart.
     */
    private void databaseAndConfigReset() {
        Logger.enter();

        // Posted first so that transfers stop before the database and files they may write to are
        // deleted.
        EventBus.getInstance().post(new OnStopDataTransferEvent());

        // DB Clear
        DBGeneralManager.getInstance().deleteDatabase();

        // Delete all images!
        FileManager.deleteDirectory(FileManager.getAppPath(SlitteApp.getAppContext()));

        // AccountManager
        AccountManager.getInstance().clearAccounts();

        // App
        Preferences.removePreference(SlitteApp.getAppContext(), "first_start");
        // Each key is removed by name; any stored key not listed here survives the reset.
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_TAPP_WAS_VISIBLE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_BEACON_TIMESTAMP");
        // Uses the key constant that SubTappManager exposes instead of a literal.
        Preferences.removePreference(SlitteApp.getAppContext(), SubTappManager.PREF_SUB_TAPPS);
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_CACHE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_DEVICE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_LOCATION");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_RESOURCES");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_ALBUMS_TIMESTAMP");

        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_RSS_TAPPS_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_COLOR_TEST");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SECOND_LAYER_PICTURE_TIMESTAMP");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TITLE_VIDEO_TIMESTAMP");

        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_ADS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_TAPP_SELECTION_COUNT");

        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_TITLE_IMAGE_TIMESTAMPS");
        Preferences
                .removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_SECOND_LAYER_IMAGE_TIMESTAMPS");
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_TAPP_TITLE_VIDEO_TIMESTAMPS");

        // Reset Background picture configurations
        Preferences.removePreference(SlitteApp.getAppContext(), "background_picture_timestamp");
        // Delete BG Picture
        if (!FileManager.deleteFile(FileManager
                .getImagePath(SlitteApp.getAppContext(),
                        FileManager.eImageTypes.BackgroundImage, "background_image.png"))) {
            // A failed delete is only logged and the reset continues.
            Logger.e("BackgroundPicture konnte nicht geloescht werden!");
        }

        // Reset Splashscreen picture configurations
        Preferences.removePreference(SlitteApp.getAppContext(), "splashscreen_picture_timestamp");
        // Delete Splashscreen Picture
        if (!FileManager.deleteFile(FileManager
                .getImagePath(SlitteApp.getAppContext(),
                        FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"))) {
            Logger.e("SplashscreenPicture konnte nicht geloescht werden!");
        }

        // Reset Internal Tapps configurations
        Preferences.removePreference(SlitteApp.getAppContext(), "PREF_SAVED_TAPPS");

        // Reset Facebook
        NewFacebookManager.getINSTANCE().clearInstance();

        // Reset TobitSession configurations
        LoginManager.getInstance().getTobitSession().logout();

        // Reset Splashscreenbranding picture configurations
        Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_SPLASHSCREEN_PICTURE_BRANDING_TIMESTAMP");
        // Delete Splashscreen Picture
        if (!FileManager.deleteFile(FileManager
                .getImagePath(SlitteApp.getAppContext(),
                        FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"))) {
            Logger.e("SplashscreenPicture konnte nicht geloescht werden!");
        }

        // AppCacheManager
        AppCacheManager.getINSTANCE().clearInstance();

        // DBAlbumsManager
        DBAlbumsManager.getInstance().clearInstance();

        // DBGeneralManager
        DBGeneralManager.getInstance().clearInstance();

        // DBNewsManager
        DBNewsManager.getInstance().clearInstance();

        // TabManager
        TabManager.getINSTANCE().clearInstance();

        // DBTapp2UacGroupsManger
        DBTapp2UacGroupsManager.getInstance().clearInstance();

        // DBBeaconManager
        DBBeaconManager.getInstance().clearInstance();

        // DBBeaconHistoryManager
        DBBeaconHistoryManager.getInstance().clearInstance();

        // DBTapp2UacGroupsManager
        DBTapp2UacGroupsManager.getInstance().clearInstance();

        // Datenbank schliessen
        SQLDatabaseNew.getInstance().clearInstance();

        // NavigationManager
        BaseNavigationManager.getINSTANCE().clearINSTANCE();

        // ResourceManager
        ResourceManager.getINSTANCE().clearINSTANCE();

        // AdDataHolder
        AdDataHolder.getINSTANCE().clearINSTANCE();

        // ColorManager
        ColorManager.clearInstance();

        SlitteApp.setAppFromBackground(false);

        // Clears the session held by the login manager, after the session object itself was logged
        // out above.
        LoginManager.getInstance().clearTobitSession();
        // Calls the tab manager's singleton getter again after its instance was cleared above.
        TabManager.getINSTANCE();

        // Wichtigstens Daten neu Laden
        try {
            // Requests settings and then tabs from the data service; a failure to start the
            // service is printed and not rethrown, so the reset still returns normally.
            SlitteApp
                    .getAppContext().startService(
                    SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings));
            SlitteApp.getAppContext().startService(
                    SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback event) {

    }
}
