/*
 * Serves as the Android Application class and as a static hub of process-wide state that other
 * parts of the app read and set through static accessors. onCreate runs once per process. It
 * stores the application context first, because nearly every static helper here reaches resources
 * and services through getAppContext. It then resets cached data after an upgrade, starts managers
 * and SDKs, migrates user groups from an old settings blob, builds the Google API client and
 * starts Flic and BLE features when they are configured. The other members are helpers over that
 * state: user-group membership checks, per-tapp URL parameter and callback buffers,
 * installer-source checks, theme color resolution, gyroscope listener registration and a BLE
 * service UUID built from a setup key. All fields are static, so their values last as long as the
 * process and are shared by every caller.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.beacon.NewBeaconManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.OtaKeyController;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.FlicService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.analytics.ChaynsExceptionParser;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlitteApp extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ColorManager.IColorInitialize
{

    /**
     * Set in onCreate and possibly replaced by getAppContext(true) with a localized context;
     * static accessors that read it before onCreate runs get null.
     */
    private static Context m_appContext;
    /**
     * Read and written through synchronized accessors; volatile also keeps the flag visible across
     * threads.
     */
    private static volatile boolean m_bIsMainActivityInForground;
    /**
     * Starts at -1 until setCurrentTappId stores a tapp id.
     */
    private static volatile int m_currentTappId = -1;
    private static boolean m_bPlayStream;
    private static boolean m_bReloadOnForground;
    private static boolean m_bIsSplashScreenGetSlitteData;
    /**
     * Filled by getDeviceLanguage on its first call and kept afterwards.
     */
    private static String m_sDeviceLanguage;
    /**
     * Created lazily by registerSensorManager, so getSensorManager returns null until that has run
     * once.
     */
    private static SensorManager m_gyroSensorManager;

    public static final List<byte[]> LIST_DEBUG_EXTRA_RAM = new ArrayList<byte[]>();

    /**
     * Holds a copy of a non-empty list from setFBFriends, otherwise null.
     */
    private static List<JSONArray> m_fbFriends;

    private static boolean m_appFromBackground;

    private static boolean m_showBeaconNoti;
    private static boolean m_deleteBeaconNoti;
    private static boolean m_bShowRateDialog = true;

    private static GoogleApiClient m_googleApiClient;
    private static NewBeaconManager mBeaconManager;
    /**
     * Filled lazily by getFirstStartTapps and reset to null by clearFirstStartTapps.
     */
    private static ArrayList<TabGroup> m_firstStartTapps;
    /**
     * Keyed by tapp id; created on the first add, so the getters treat a null map as having no
     * entry.
     */
    private static SparseArray<String> m_urlTappsParams;
    /**
     * Keyed by tapp id, each value holding that tapp's callbacks joined with ';'; created on the
     * first add.
     */
    private static SparseArray<String> m_urlTappsCallbacks;
    private static OtaKeyController otaKeyController;

    /**
     * Starts at -2 until setCurrentScreenOrientation is called.
     */
    private static int m_currentScreenOrientation = -2;

    public static boolean IsSplashscreenGetSlitteData()
    {
        return m_bIsSplashScreenGetSlitteData;
    }

    public static void setIsSplashscreenGetSlitteData(boolean bIsSplashScreenGetSlitteData)
    {
        m_bIsSplashScreenGetSlitteData = bIsSplashScreenGetSlitteData;
    }

    public static String getDeviceLanguage()
    {
        Logger.enter();
        // The first value is kept for the life of the process, so a later change of the default
        // locale does not alter the result.
        if (m_sDeviceLanguage == null)
        {
            m_sDeviceLanguage = Locale.getDefault().getDisplayLanguage();
        }
        return m_sDeviceLanguage;
    }

    public static void registerSensorManager(SensorEventListener com)
    {
        // The manager is created on first use even when the listener passed in is null.
        if (m_gyroSensorManager == null)
        {
            m_gyroSensorManager = (SensorManager) getAppContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // Registers for the default gyroscope at game rate; a null listener only triggers the lazy
        // creation above.
        if (com != null) m_gyroSensorManager.registerListener(com,
                m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
    }

    public static void unregisterSensorListener(SensorEventListener com)
    {
        // Does nothing if no listener was ever registered, since the manager is still null then.
        if (m_gyroSensorManager != null)
        {
            m_gyroSensorManager.unregisterListener(com,
                    m_gyroSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        }
    }

    public static SensorManager getSensorManager() {
        return m_gyroSensorManager;
    }

    /**
     * Erzeugte eine Ausnahme um deren Verhalten in tests zu prüfen
     */
    public static void createExeption()
    {
        Logger.enter();
        int x = 5 * 3;
        // Integer division by zero throws ArithmeticException here, which is what this method
        // exists to produce.
        x /= 0;
    }


    public static List<JSONArray> getFBFriends()
    {
        return m_fbFriends;
    }

    public static void setFBFriends(List<JSONArray> friends)
    {
        // Only a non-empty list is copied into a new ArrayList; null or empty input sets the field
        // to null, so getFBFriends then returns null rather than an empty list.
        if (friends != null && friends.size() > 0)
        {
            m_fbFriends = new ArrayList<>();
            m_fbFriends.addAll(friends);
        } else
            m_fbFriends = null;
    }

    public static boolean canWebViewDebugging()
    {
        boolean bAllowWebViewDebugging = false;
        // The loop stops at the first matching group; a null or empty group list leaves debugging
        // off.
        if (getUACGroups() != null && getUACGroups().size() > 0)
        {
            for (UACGroup gr : getUACGroups())
            {
                if (gr.getGroupID() == 22847 || gr.getGroupName().equalsIgnoreCase("Developers"))
                {
                    bAllowWebViewDebugging = true;
                    break;
                }
            }
        }
        return bAllowWebViewDebugging;
    }

    public static boolean isInUACGroup(int uacGroupId, boolean activeOnly)
    {
        if (getUACGroups() != null && getUACGroups().size() > 0)
        {
            // Only the first group with a matching id decides the result. With activeOnly, its
            // active flag is returned; otherwise the result is true. A later entry with the same
            // id is never examined.
            for (UACGroup userGroup : getUACGroups())
            {
                if (userGroup.getGroupID() == uacGroupId)
                {
                    if (activeOnly)
                    {
                        return userGroup.isActive();
                    } else return true;
                }
            }
        }
        return false;
    }

    public static boolean isInUACGroup(int uacGroupId)
    {
        // Any membership counts here, whether the group is active or not.
        return isInUACGroup(uacGroupId, false);
    }

    public static boolean isInUACGroup(String name)
    {
        if (getUACGroups() != null && getUACGroups().size() > 0)
        {
            for (UACGroup userGroup : getUACGroups())
            {
                // The name comparison ignores case, and groups are not filtered by their active
                // flag.
                if (userGroup.getGroupName().equalsIgnoreCase(name))
                    return true;
            }
        }
        return false;
    }

    public static ArrayList<UACGroup> getUACGroups() {
        // Reads the groups from the current login session on every call; the result may be null,
        // which every caller in this class checks.
        return LoginManager.getInstance().getTobitSession().getUACGroups();
    }

    public static int getCacheSize()
    {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        // Budgets one eighth of the per-app heap limit, in bytes. For example, a memory class of
        // 128 gives 128 * 1048576 / 8 = 16777216 bytes.
        int memoryClass = activityManager.getMemoryClass();
        return (1024 * 1024 * memoryClass) / 8;
    }

    public static void setAppFromBackground(boolean appFromBackground)
    {
        m_appFromBackground = appFromBackground;
    }

    public static boolean isAppFromBackground()
    {
        return m_appFromBackground;
    }

    @Override
    public void onCreate()
    {
        Logger.enter();
        super.onCreate();

        // Must come first, because the steps below and the static helpers reach resources through
        // getAppContext.
        m_appContext = getApplicationContext();

        int currentAppVersion = StaticMethods.getVersionCode(this);
        int oldAppVersion = Preferences.getPreference(this, "PREF_OLD_APP_VERSION", 0);
        // Runs after each upgrade, and also on a first install because the stored version defaults
        // to 0. Storing the new version afterwards keeps this block from running again until the
        // version code rises.
        if (currentAppVersion > oldAppVersion)
        {
            // Resetting the timestamp to 0 and clearing push data discards what an older version
            // had cached.
            TabManager.getINSTANCE().setTimestamp(0);
            MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();

            Preferences.setPreference(this, "PREF_OLD_APP_VERSION", currentAppVersion);
        }

        FontManager.initialize();

        mBeaconManager = new NewBeaconManager(m_appContext);

        //Beaconhandler initialisieren
        BeaconHandler.getInstance();
        FacebookSdk.sdkInitialize(m_appContext);

        // Registers this object as the IColorInitialize callback, whose initializeColorManager
        // below supplies the theme mode and color.
        ColorManager.register(this);

        LoginManager.getInstance().initFBAccessToken();

        // Runs after the login manager is set up, since the migration reads and fills the login
        // session's groups.
        setUACGroupsFromOldSettings();

        TabManager.getINSTANCE();

        // Analytics is switched on only when settings hold at least one tracking id.
        if (SettingsManager.getINSTANCE().getGaIds() != null &&
                SettingsManager.getINSTANCE().getGaIds().size() > 0) {
            AnalyticsHelper.setEnableAnalytics(true);
            AnalyticsHelper.setTrackingIds(SettingsManager.getINSTANCE().getGaIds());
        }

        if (PaymentManager.getINSTANCE().isAvailable()) {
            PaymentManager.getINSTANCE().initialize(this);
        }

        ChanysFlicManager.getInstance();

        // If the default uncaught-exception handler is the Google Analytics ExceptionReporter,
        // crash descriptions are built by the app's own exception parser instead.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler instanceof ExceptionReporter) {
            ((ExceptionReporter) currentHandler).setExceptionParser(new ChaynsExceptionParser());
        }

        // Built with the location API and with this object as both connection and failure
        // callback; onConnected and onConnectionFailed below receive the results.
        m_googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        AppCacheManager.getINSTANCE();

        // The Flic connection and service start only when buttons are already registered.
        if (ChanysFlicManager.getInstance().buttonsRegistered()) {
            ChanysFlicManager.getInstance().connectAndActivateButtons();
            // From API 26 on, an app in the background must use startForegroundService, which
            // obliges the service to call startForeground shortly after it starts.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                startForegroundService(new Intent(getApplicationContext(), FlicService.class));
            }else {
                startService(new Intent(getApplicationContext(), FlicService.class));
            }
        }
        // BLE person finding starts only when the locationid resource is 378, and only while the
        // bluetooth preference, which defaults to true, is on.
        if(Integer.valueOf(getAppContext().getResources().getInteger(R.integer.locationid))==378) {
            if (Preferences.getPreference(getAppContext(), "PREF_ENABLE_BLUETOOTH", true)) {
                BlePersonFinderManager.get(this).startBle();
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate loads any class from a secondary dex
        // file.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void setUACGroupsFromOldSettings() {
        // Migrates user groups from the old PREF_SETTINGS JSON blob into the login session.
        String json = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS", null);
        if (json != null)
        {
            // Groups already present in the session take precedence; in that case the old blob is
            // only discarded.
            if (LoginManager.getInstance().getTobitSession().getUACGroups() == null) {
                JSONObject jsonTobit = null;
                try {
                    jsonTobit = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonTobit != null) {
                    JSONObject jsonUACGroups = jsonTobit.optJSONObject("UACGroups");
                    if (jsonUACGroups != null) {
                        JSONArray jsonItems = jsonUACGroups.optJSONArray("Items");
                        if (jsonItems != null) {
                            ArrayList<UACGroup> uacGroups = new ArrayList<>();
                            // For Items [{"GroupID":5,"Name":"A"}], one group (5, "A", active) is
                            // created. A missing GroupID becomes 0, a missing Name becomes "" and
                            // a missing Active becomes true; entries that are not objects are
                            // skipped.
                            for (int i = 0; i < jsonItems.length(); i++) {
                                JSONObject jsonGroup = jsonItems.optJSONObject(i);
                                if (jsonGroup != null) {
                                    int groupId = jsonGroup.optInt("GroupID");
                                    String name = jsonGroup.optString("Name");
                                    boolean active = jsonGroup.optBoolean("Active", true);
                                    uacGroups.add(new UACGroup(groupId, name, active));
                                }
                            }
                            LoginManager.getInstance().getTobitSession().setUACGroups(uacGroups);
                        }
                    }
                }
            }
            // Cleared whether or not any groups were taken, so the migration runs at most once.
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS", null);
        }
    }

    public static Context getAppContext() {
        return getAppContext(true);
    }
    /**
     * When a custom language is set, the stored context is replaced by a localized one, so later
     * calls with false also get that context. An empty custom language leaves the context
     * unchanged.
     */
    public static Context getAppContext(boolean includeCustomLanguage)
    {
        if(includeCustomLanguage){
            String language = LocaleHelper.getCustomLanguage(m_appContext);
            if(!TextUtils.isEmpty(language)){
                m_appContext = LocaleHelper.getLocaleContext(m_appContext,language);
            }
        }
        return m_appContext;
    }

    public static synchronized boolean isActivityInForground()
    {
        return m_bIsMainActivityInForground;
    }

    public static synchronized void setIsActivityInForground(boolean m_bIsMainActivityInForground)
    {
        SlitteApp.m_bIsMainActivityInForground = m_bIsMainActivityInForground;
    }

    public static synchronized int getCurrentTappId()
    {
        return m_currentTappId;
    }

    public static synchronized void setCurrentTappId(int currentTappId)
    {
        SlitteApp.m_currentTappId = currentTappId;
    }

    public static String getAppName()
    {
       // Uses the stored context directly, skipping the custom-language step of getAppContext.
       return m_appContext.getString(R.string.app_name);
    }

    public static boolean isPlayStream()
    {
        return m_bPlayStream;
    }

    public static void setIsPlayStream(boolean bPlayStream)
    {
        m_bPlayStream=bPlayStream;
    }

    public static boolean isReloadOnForground()
    {
        return m_bReloadOnForground;
    }

    public static void setReloadOnForground(boolean bReloadOnForground)
    {
        m_bReloadOnForground=bReloadOnForground;
    }

    public static String getSiteID()
    {
        String siteID = "";
        // Joins the two site id string resources with a hyphen.
        siteID = getAppContext().getString(R.string.site_id1) + "-" + getAppContext().getString(R.string.site_id2);
        return siteID;
    }

    public static void setShowBeaconNoti(boolean show)
    {
        m_showBeaconNoti = show;
    }

    public static boolean isShownBeaconNoti()
    {
        return m_showBeaconNoti;
    }

    public static void setDeleteBeaconNoti(boolean delete)
    {
        m_deleteBeaconNoti = delete;
    }

    public static boolean isDeleteBeaconNoti()
    {
        return m_deleteBeaconNoti;
    }

    public static boolean isBluetoothOn()
    {
        boolean isBleSupported = false;
        // True only on API 18 or newer, with a default adapter present, the BLE system feature
        // reported and the adapter enabled; every other case gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bleAdapter != null && getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            {
                isBleSupported = bleAdapter.isEnabled();
            }
        }

        return isBleSupported;
    }

    public static synchronized void setFirstStartTapps()
    {
        // Stores the list TabManager returns now; getFirstStartTapps keeps returning it until
        // clearFirstStartTapps resets the field.
        SlitteApp.m_firstStartTapps = TabManager.getINSTANCE().getTabGroups();
    }

    public static ArrayList<TabGroup> getFirstStartTapps()
    {
        // Filled on first access, and again on the first access after a clear.
        if (SlitteApp.m_firstStartTapps == null)
        {
            setFirstStartTapps();
        }
        return SlitteApp.m_firstStartTapps;
    }

    public static void clearFirstStartTapps()
    {
        SlitteApp.m_firstStartTapps = null;
    }

    /**
     * Prüft ob die App aus dem App-Store geladen wurde.
     *
     * @return true wenn die App aus dem Google PlayStore oder dem Amazon Appstore landet ansonsten false
     */
    public static boolean isInstalledFromStore()
    {
        String instPackage = null;
        try
        {
            // A failure to query the installer is printed and treated like having no installer,
            // which gives false.
            instPackage = getAppContext().getPackageManager()
                    .getInstallerPackageName(getAppContext().getPackageName());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return instPackage != null && (instPackage.contains("com.android.vending") || instPackage.contains("com.amazon.venezia"));
    }

    public static boolean isInstalledFromPlayStore()
    {
        String instPackage = null;
        try
        {
            instPackage = getAppContext().getPackageManager()
                    .getInstallerPackageName(getAppContext().getPackageName());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return instPackage != null && instPackage.contains("com.android.vending");
    }

    public static boolean isInstalledFromAmazonStore()
    {
        String instPackage = null;
        try
        {
            instPackage = getAppContext().getPackageManager()
                    .getInstallerPackageName(getAppContext().getPackageName());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return instPackage != null && instPackage.contains("com.amazon.venezia");
    }

    public static String getInstallerSource() {
        String instPackage = null;
        try
        {
            instPackage = getAppContext().getPackageManager()
                    .getInstallerPackageName(getAppContext().getPackageName());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The Play Store package gives null, the second store package gives "amazon", any other
        // installer gives its own package name, and no installer at all gives "cloud".
        if (instPackage != null) {
            if (instPackage.contains("com.android.vending")) {
                return null;
            } else if (instPackage.contains("com.amazon.venezia")){
                return "amazon";
            } else {
                return instPackage;
            }
        } else {
            return "cloud";
        }
    }

    public static String getTappCallbacks(int tappID) {
        return (m_urlTappsCallbacks == null ? null : m_urlTappsCallbacks.get(tappID));
    }

    public static void removeTappCallbacks(int tappID) {
        if (m_urlTappsCallbacks!=null) { m_urlTappsCallbacks.delete(tappID); }
    }

    public static void addTappCallback(int tappID, String callbackString) {

        if (m_urlTappsCallbacks == null) {
            m_urlTappsCallbacks = new SparseArray<>();
        }
        // Callbacks for a tapp accumulate joined by ';'. For example, adding "a" then "b" stores
        // "a;b"; removeTappCallbacks drops them all at once.
        String tmpCallbacks = m_urlTappsCallbacks.get(tappID);
        if (tmpCallbacks == null) {
            m_urlTappsCallbacks.put(tappID, callbackString);
        } else {
            m_urlTappsCallbacks.put(tappID, tmpCallbacks + ";" + callbackString);
        }
    }

    public static String getTappURLParam(int tappID) {
        return (m_urlTappsParams == null ? null : m_urlTappsParams.get(tappID));
    }

    public static void removeTappURLParam(int tappID) {
        if (m_urlTappsParams!=null) { m_urlTappsParams.delete(tappID); }
    }

    public static void addTappURLParam(int tappID, String urlParam) {
        if (m_urlTappsParams==null) {
            m_urlTappsParams = new SparseArray<>();
        }
        // One leading '?' and then one leading '&' are stripped, so "?&x=1" becomes "x=1".
        if(urlParam!= null && urlParam.length()>0) {
            if(urlParam.startsWith("?")){
                urlParam = urlParam.substring(1,urlParam.length());
            }
            if(urlParam.startsWith("&")){
                urlParam = urlParam.substring(1,urlParam.length());
            }
        }
        // Parameters accumulate joined by '&'. For example, adding "?a=1" then "b=2" stores
        // "a=1&b=2".
        String tmpParam = m_urlTappsParams.get(tappID);
        if (tmpParam == null) {
            m_urlTappsParams.put(tappID, urlParam);
        } else {
            m_urlTappsParams.put(tappID, tmpParam + "&" + urlParam);
        }
    }

    public static AppModeSettings getAppModeSettings() {
        // Without stored JSON, a default AppModeSettings is returned; otherwise Gson maps the
        // stored JSON onto a new instance on each call.
        String settingsJson = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_APP_MODE", null);

        if (settingsJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(settingsJson, AppModeSettings.class);
        } else {
            return new AppModeSettings();
        }
    }

    public static void setShowRateDialog(boolean show) {
        m_bShowRateDialog = show;
    }

    public static boolean showRateDialog() {
        return m_bShowRateDialog;
    }

    public static void setCurrentScreenOrientation(int m_currentScreenOrientation) {
        SlitteApp.m_currentScreenOrientation = m_currentScreenOrientation;
    }

    public static int getCurrentScreenOrientation() {
        return m_currentScreenOrientation;
    }

    public static boolean isProductDevice() {
        // Compares the device identifier against a fixed set of values, ignoring case; a null
        // identifier gives false.
        String deviceIdentifier = DeviceIdentifier.getDeviceIdentifier(getAppContext());
        return deviceIdentifier != null && (deviceIdentifier.equalsIgnoreCase("f1b125f1ff77ad0c") ||
                deviceIdentifier.equalsIgnoreCase("53d7bd2622ba5996") || deviceIdentifier.equalsIgnoreCase("") ||
                deviceIdentifier.equalsIgnoreCase("fcd53a4eac697e16") || deviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a"));
    }

    public static boolean isEmulator() {
        String deviceIdentifier = DeviceIdentifier.getDeviceIdentifier(getAppContext());
        // This identifier is also in the isProductDevice set, so any device matching here is a
        // product device too.
        return deviceIdentifier != null && deviceIdentifier.equalsIgnoreCase("3e60a972c6b1f52a");
    }

    public static GoogleApiClient getGoogleApiClient() { return m_googleApiClient; }
    /**
     * Requires onCreate to have built the client first.
     */
    public static boolean isGoogleApiClientConnected() { return m_googleApiClient.isConnected(); }
    public static NewBeaconManager getBeaconManager() {
        return mBeaconManager;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Saving the last known location is skipped when location permission is not granted.
        if (PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
            GPSManager.getINSTANCE().saveLastKnwownLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are forwarded to event bus subscribers as an event that carries only the error
        // code.
        EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(connectionResult.getErrorCode()));
    }

    @Override
    public void initializeColorManager() {
        // A stored PREF_DARK_MODE_TEST entry overrides the theme mode from settings: true selects
        // DARK and false selects LIGHT.
        ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
        if(Preferences.exists(getAppContext(),"PREF_DARK_MODE_TEST")){
            mode = Preferences.getPreference(getAppContext(),"PREF_DARK_MODE_TEST",false)?ColorManager.MODE.DARK:ColorManager.MODE.LIGHT;
        }
        ColorManager.initialize(getDefaultColorSchemeColor(),mode);
    }

    public static int getDefaultColorSchemeColor(){

        // The theme color from settings takes precedence. Otherwise the colorsheme resource picks
        // a hex color, and values 1 to 3 as well as unknown values all give the same gray.
        String color = SettingsManager.getINSTANCE().getThemeColor();
        if (color == null){
            switch (getAppContext().getResources().getInteger(R.integer.colorsheme))
            {
                case 1:
                    color = "#6E6E6E";
                    break;
                case 2:
                    color = "#6E6E6E";
                    break;
                case 3:
                    color = "#6E6E6E";
                    break;
                case 4:
                    color = "#0055A4";
                    break;
                case 5:
                    color = "#37913C";
                    break;
                case 6:
                    color = "#AC0000";
                    break;
                case 7:
                    color = "#836849";
                    break;
                case 8:
                    color = "#ff811a";
                    break;
                case 9:
                    color = "#5E4883";
                    break;
                case 10:
                    color = "#707FAF";
                    break;
                case 11:
                    color = "#009EE0";
                    break;
                default:
                    color = "#6E6E6E";
            }
        }
        // A stored PREF_COLOR_TEST int overrides the result. The default is the parsed color; for
        // example, scheme 4 gives "#0055A4", which parses to the opaque value 0xFF0055A4.
        return Preferences.getPreference(getAppContext(),"PREF_COLOR_TEST",Color.parseColor(color));

    }
    public static int getColorSchemeID(final int code) {
        int colId = 1;
        // Masking to the low 24 bits drops the alpha, so 0xFF0055A4 formats as "#0055A4" and maps
        // to 4. Unlisted colors, the gray included, give 1, which reverses the mapping in
        // getDefaultColorSchemeColor.
        final String scol = String.format("#%06X", (0xFFFFFF & code));
        if(scol.equalsIgnoreCase("#0055A4")) {
            colId = 4;
        } else if(scol.equalsIgnoreCase("#37913C")) {
            colId = 5;
        } else if(scol.equalsIgnoreCase("#AC0000")) {
            colId = 6;
        } else if(scol.equalsIgnoreCase("#836849")) {
            colId = 7;
        } else if(scol.equalsIgnoreCase("#ff811a")) {
            colId = 8;
        } else if(scol.equalsIgnoreCase("#5E4883")) {
            colId = 9;
        } else if(scol.equalsIgnoreCase("#707FAF")) {
            colId = 10;
        } else if(scol.equalsIgnoreCase("#009EE0")) {
            colId = 11;
        }

        return colId;
    }

    public static void sleep(final int millis){
        try
        {
            // An interrupt ends the wait early; the exception is only printed.
            Thread.sleep(millis);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        return false;
    }

    public static void startAndCheckService(Class<?> serviceClass) {
        isMyServiceRunning(serviceClass);
    }


    // BLE-Kram
    private static String bleQrCode;
    /**
     * Prefix of the BLE service UUID; bleServiceUuid appends the hex form of the setup key to it.
     */
    private static String SERVICE_UUID = "7a3e7a72-5bdb-405c-bc19-";
    public static void setSetupKey(String bleKey) {
        bleQrCode = bleKey;
    }

    public static String getSetupKey() {
        return bleQrCode;
    }

    public static String bleServiceUuid() {
        // Only a six-character key is used, and any other length gives null. Each character
        // becomes its hex char code, so "ABC123" gives "414243313233", filling the last 12 hex
        // digits of the UUID.
        if (bleQrCode != null && bleQrCode.length() == 6) {
            return SERVICE_UUID + toAscii(bleQrCode);
        }
        return null;
    }

    private static String toAscii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Integer.toHexString writes no leading zeros, so each character code from 0x10 to
            // 0xFF adds exactly two digits.
            sb.append(Integer.toHexString((int) c));
        }
        return sb.toString();
    }

    public static String getHockeyAppID()
    {
        return "HOCKEYAPP_APP_ID_PLACEHOLDER";
    }
}
