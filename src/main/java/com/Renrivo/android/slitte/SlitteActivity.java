/*
 * Holds the state of the app's main activity: drawer, toolbar and bottom navigation views, a
 * location web view, tab lists, and callback fields for Wi-Fi and BLE requests. Two
 * ServiceConnection objects bind two different BLE services. Each connection sets its own bound
 * flag and service reference when it connects and clears both when it disconnects. The autostart
 * connection publishes its server as soon as it connects. The other connection initializes its
 * service with bleServerCallback, so that field must already be assigned when the binding
 * completes.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.AirdentifyManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BlePersonFinderManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import de.keyboardsurfer.android.widget.crouton.Style;
import hotchemi.android.rate.AppRate;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The activity acts as the listener for page changes, scrolling, activity results, list adapter
 * queries and ad containers, so those components call back into this one object.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{

    /**
     * This action string also serves as its own value, so senders and receivers must match it
     * exactly.
     */
    public static final String INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL";
    /**
     * This is the key under which the user mode is saved across instance-state restores. It is
     * static but not final, so reassigning it would also change the key used when reading the
     * saved state back.
     */
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
    public DrawerLayout m_DrawerLayout;
    public ListView tabsListView;
    public ActionBarManager m_actionBarManager;
    /**
     * This request code is used to recognise the result of the Bluetooth-enable request. It is
     * public, static and mutable, so any assignment changes it for every instance.
     */
    public static int INTENT_BLUETOOTH_ACTIVATED = 15;
    public BluetoothGattCharacteristic bleCharacteristic;
    public BluetoothDevice bleDevice;
    /**
     * These callback fields are assigned from outside the class and read when scan, connect or
     * server events arrive. Each one holds only the latest request's callback.
     */
    public com.Renrivo.android.chayns.calls.data.Callback<Object> scanWifiCallback;
    public com.Renrivo.android.chayns.calls.data.Callback<Object> connectWifiBleCallback;
    public int bleConnectionStatus;
    public boolean isAnimating;
    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;
    public com.Renrivo.android.chayns.calls.data.Callback<Object> bleServerCallback;
    /**
     * These static fields are shared by all instances of the activity, not by one activity object.
     */
    private static Handler UIHandler;
    private static SlitteActivity Instance;
    private boolean m_bHasClickedBack = false;
    private Toast m_toast = null;
    private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
    private Handler m_handler = null;
    private ActionBarDrawerToggle m_DrawerToggle;
    private ImageView tbBurgerOpen;
    private ImageView tbBurgerClosed;
    private ImageView tbOverflow;
    private ImageView tbSettingsGear;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarLogo;
    private MenuItem currentItem;
    private RelativeLayout rlMainContent;
    private RelativeLayout rlChaynsContent;
    private RelativeLayout rlMenuContent;
    /**
     * This request code must stay distinct from the other request codes handled in the result
     * callback, such as 15.
     */
    public static final int REQUEST_RESOLVE_ERROR = 1001;

    private String _colorMode;

    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri = null;
    private int m_takeASelfieEventFired = 0;

    private ProgressBar m_pbSlitteActivity = null;
    /**
     * The user mode starts as User unless restored state or later logic changes it.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    private ImageView shadowBackground;
    private boolean leftMenuShown;
    private List<NLevelItem> tabItems;
    private String siteId;
    private int locationID;
    private boolean login;
    private int firstTappId;
    private String mainColor;

    private String geoLocationString;
    private GeolocationPermissions.Callback geoLocationCallback;
    private boolean topReached;
    private ViewGroup.MarginLayoutParams appIconParams;
    private int appIconMargin;
    private String externalUrl;
    private int defaultGroupId;
    private LayoutInflater inflater;

    private RelativeLayout drawerBackground;
    private ImageView screenshot;



    /**
     * The navigation manager is taken from its shared instance when the activity is constructed,
     * so every activity instance uses the same manager.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    private boolean withTitleImage;
    private int appIconBottomMargin;
    private ImageView m_miPlayStream;
    private View footer;
    private ImageView appIcon;
    private BottomNavigationView bottomNavigationView;
    private ArrayList<Tab> currentBottomTabs;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ProgressBar pbChaynsWebview;
    private boolean mNoInternetConnectionClosed;
    private boolean mUpdateClosed;
    private ArrayList<TabGroup> alAllTabs;
    private boolean noPushNotification;
    private ChaynsLocationWebView webviewChaynsSite;
    private boolean m_activityPaused;
    private View vChaynsSite;
    private Animation chaynsSiteViewInAnimation;
    private Animation chaynsSiteViewOutAnimation;
    private ArrayList<Integer> lastTapps;
    private boolean m_tappsChanged;
    private ImageView centerIcon;
    private Bitmap centerIconDrawable;
    private boolean m_permissionLocationDialogShowing;
    private OnSelectTapEvent m_outStandingTappSelectEvent;
    private View vSnackbarContainer;


    private NLevelAdapter nListViewAdapter = null;

    /**
     * These are store link prefixes, and the package id is appended directly after the final '='
     * or 'p='.
     */
    private static final String AMAZON_APPSTORE = "amzn://apps/android?p=";
    private static final String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";
    /**
     * This field is set only while the BleServerService connection is live and is reset to null on
     * disconnect. Callers must check it before use.
     */
    private BleServerService mBluetoothLeService;

    // Binds the autostart BLE server service and publishes its server once connected
    ServiceConnection mBleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both fields are cleared together so that mBounded never reports true while
            // bleServerService is null.
            SlitteActivity.this.mBounded = false;
            SlitteActivity.this.bleServerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SlitteActivity.this.mBounded = true;
            // This cast requires the bound service to return
            // AutostartBleServerService.LocalBinder. Any other binder type throws a
            // ClassCastException here.
            AutostartBleServerService.LocalBinder bleBinder = (AutostartBleServerService.LocalBinder) service;
            SlitteActivity.this.bleServerService = bleBinder.getServerInstance();
            // The server is published on every successful connect, including reconnects after a
            // disconnect.
            SlitteActivity.this.bleServerService.publishServer();
        }
    };

    /**
     * mBounded tracks the autostart connection, while bleServiceBounded tracks mServiceConnection.
     * The two flags are independent.
     */
    boolean mBounded;
    AutostartBleServerService bleServerService;
    private boolean bleServiceBounded;

    // Binds the BLE server service and initializes it with the server callback
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            SlitteActivity.this.bleServiceBounded = true;
            mBluetoothLeService = ((BleServerService.LocalBinder) service).getService();
            // The callback passed in is whatever bleServerCallback holds at connect time. If
            // initialization fails, the failure is only logged: the service reference and the
            // bound flag stay set.
            if (!mBluetoothLeService.initialize(SlitteActivity.this, bleServerCallback)) {
                Log.e("BleScanService", "Unable to initialize Bluetooth");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The reference is cleared before the flag, and nothing else here reacts to the loss
            // of the service.
            mBluetoothLeService = null;
            SlitteActivity.this.bleServiceBounded = false;
        }
    };



/*
 * Sets up the main screen. On creation it expires the web cookies stored for one fixed URL,
 * restores the user mode, and picks the layout. It then builds a custom toolbar, a bottom
 * navigation bar and a right-hand drawer, and registers two broadcast receivers. Each bottom
 * navigation item carries a tapp id in its condensed title, and a click on it becomes either an
 * OnSelectTapEvent or a reload of the current NewURLFragment's web view. A separate overlay
 * (vChaynsSite inside rlChaynsContent) is animated in and out: while it exists, navigation clicks
 * close it first, the drawer is locked closed and the bottom items are not checkable. Shared state
 * lives in singletons such as TabManager, SettingsManager, ColorManager and BaseNavigationManager,
 * which this activity both reads and updates.
 */
/**
 * Implements several callback interfaces so that the navigation manager, the scroll handling, the
 * activity-result relay, the drawer list adapter and the web views can call back into this screen.
 */
    //<editor-fold desc="Members">

    /**
     * Identifiers for internal screens passed to startInternalActivity; the settings gear passes
     * Preferences. Each constant carries a fixed int exposed by getValue.
     */
    public enum ACTIVITIES {
        Preferences(0), Push(1);

        private int value;

        ACTIVITIES(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Override Functions">

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Runs before super.onCreate, so the base class already sees the app flagged as not coming
        // from the background.
        SlitteApp.setAppFromBackground(false);
        super.onCreate(savedInstanceState);

        // Static reference to the most recently created activity; every onCreate overwrites it.
        SlitteActivity.Instance = this;
        setActivityResultInterface(this);

        // On Lollipop and later, every cookie stored for the fixed URL is expired. The cookie
        // string is split on ';', the name before '=' is taken and trimmed, and the cookie is
        // rewritten with an empty value and a past expiry. For example, "a=1; b=2" yields "a" and
        // "b", each set to "=; Expires=…" in the past.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String cookieString = CookieManager.getInstance().getCookie("https://site.example");

            CookieManager cookieManager = CookieManager.getInstance();
            if (cookieString != null) {
                String[] arr = cookieString.split(";");
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] != null) {
                        cookieManager.setCookie("https://site.example", arr[i].split("=")[0].trim() + "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT");
                    }
                }
                // Writes the expirations to persistent storage; flush exists only from Lollipop,
                // which is why it sits inside the version check.
                CookieManager.getInstance().flush();
            }
        }

        // The saved int is used as an index into eUserModes.values(), so it must be a valid
        // ordinal. getInt returns 0 when the key is absent, which maps to the first constant.
        if (savedInstanceState != null) {
            int userModeValue = savedInstanceState.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
            this.m_userMode = Globals.eUserModes.values()[userModeValue];
        }

        // Set to true on every creation of this activity, whatever its earlier value.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true);

        this.m_handler = new Handler(this.getMainLooper());

        // Integer resource that is compared with 378 in many places below to switch status bar,
        // toolbar and bottom navigation behaviour.
        locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);

        // Takes the tab groups from TabManager before the layout is chosen, then clears the
        // first-start tapp list kept by SlitteApp.
        this.alAllTabs = TabManager.getINSTANCE().getTabGroups();
        SlitteApp.clearFirstStartTapps();

        // Only the NORMAL navigation mode chooses a layout here. Both of its layout modes use
        // activity_main_normal and differ only in the title-image flag, which is mirrored into
        // TabManager and passed to ActionBarManager. For any other mode this switch sets neither
        // the content view nor m_actionBarManager, which the later setLogo call checks for null.
        switch (this.m_navigationManager.getNavigationMode()) {
            case NORMAL:
                switch (this.m_navigationManager.getLayoutMode()) {
                    case TITLE_IMAGE:
                        withTitleImage = true;
                        TabManager.getINSTANCE().withTitleImage = true;
                        setContentView(R.layout.activity_main_normal);
                        m_actionBarManager = new ActionBarManager(this, true, true);
                        break;
                    case WITHOUT_TITLE_IMAGE:
                        withTitleImage = false;
                        TabManager.getINSTANCE().withTitleImage = false;
                        setContentView(R.layout.activity_main_normal);
                        m_actionBarManager = new ActionBarManager(this, false, true);
                        break;
                }
                break;
        }

        lastTapps = new ArrayList<>();

        // From Marshmallow on, location 378 gets a fixed light status bar colour and all others
        // use the tapp background. In LIGHT or PURE colour mode, a system UI visibility flag is
        // also set on the content view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (locationID == 378) {
                getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
            } else {
                getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
            }
            if(com.Renrivo.android.colors.ColorManager.getINSTANCE().getMode() == com.Renrivo.android.colors.ColorManager.MODE.LIGHT || com.Renrivo.android.colors.ColorManager.getINSTANCE().getMode() == com.Renrivo.android.colors.ColorManager.MODE.PURE) {
                View decor = findViewById(android.R.id.content);
                decor.setSystemUiVisibility(8192);
            }
        }

        // Paints the root content view with the tapp background so that no default window colour
        // shows behind the fragments.
        findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);
        setSupportActionBar(toolbar);

        //init Custom Toolbar
        getSupportActionBar().setHomeButtonEnabled(true);
        // All toolbar widgets below are looked up inside this custom view, so it must be set
        // before those findViewById calls.
        getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);
        this.appIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);

        // setAppIconSize(false) is applied on Jelly Bean MR1 and older, or when no user is logged
        // in.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !LoginManager.getInstance().isLoggedIn())
            setAppIconSize(false);

        // One listener shared by the app icon, the logo and the title, so a tap on any of them
        // calls gotoHome.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        };

        this.ivToolbarLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);
        this.tvToolbarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);
        this.appIcon.setOnClickListener(onClickListener);
        this.ivToolbarLogo.setOnClickListener(onClickListener);
        this.tvToolbarTitle.setOnClickListener(onClickListener);

        // Keeps the icon's margin parameters so they can be read or changed later without another
        // cast.
        this.appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

        // For location 378, the icon is swapped for the logo and the toolbar gets elevation on
        // Lollipop and later. When a logged-in user has a web token, SlitteDataService is started
        // with the GET_MYCHAYNS_PUSH extra. A failing start is only logged, so onCreate carries
        // on.
        if(locationID == 378) {
            appIcon.setVisibility(View.GONE);
            ivToolbarLogo.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) toolbar.setElevation(3f);

            if(LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getWebToken() != null) {
                Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
                intent.putExtra("GET_MYCHAYNS_PUSH", 1);
                try {
                    SlitteApp.getAppContext().startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.m_miPlayStream = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
        this.m_miPlayStream.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAudioStream();
            }
        });

        this.tbBurgerOpen = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
        this.tbBurgerClosed = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);

        // An optional colour from settings tints both burger icons and the play-stream icon.
        // Color.parseColor throws on an unrecognised string; because the first call already
        // throws, none of the three icons is tinted in that case and only the stack trace is
        // logged.
        String headerBarFrontColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();
        if(headerBarFrontColor != null && !TextUtils.isEmpty(headerBarFrontColor)) {
            try {
                tbBurgerOpen.setColorFilter(Color.parseColor(headerBarFrontColor));
                tbBurgerClosed.setColorFilter(Color.parseColor(headerBarFrontColor));
                m_miPlayStream.setColorFilter(Color.parseColor(headerBarFrontColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.tbSettingsGear = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbSettingsGear);
        // The gear is drawn at 75 percent opacity; a tap opens the Preferences screen.
        this.tbSettingsGear.setAlpha(0.75f);
        tbSettingsGear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startInternalActivity(ACTIVITIES.Preferences);
            }
        });

        // The open-burger tap informs ActionBarManager, opens the right drawer and swaps the open
        // icon for the closed one with a pop-out animation.
        tbBurgerOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_actionBarManager.openMenu();
                m_DrawerLayout.openDrawer(Gravity.RIGHT);
                tbBurgerOpen.setVisibility(View.GONE);
                tbBurgerClosed.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
                tbBurgerClosed.setVisibility(View.VISIBLE);
            }
        });

        // When the overlay is present, the close icon animates it out (the animation's end
        // listener tears it down) and calls closeExternalUrlInDrawer. Only when there is no
        // overlay does it close the right drawer and swap the icons back.
        tbBurgerClosed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vChaynsSite != null && rlChaynsContent != null) {
                    vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                    closeExternalUrlInDrawer();
                } else {
                    m_actionBarManager.closeMenu();
                    m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                    tbBurgerOpen.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
                    tbBurgerOpen.setVisibility(View.VISIBLE);
                    tbBurgerClosed.setVisibility(View.GONE);
                }
            }
        });

        tbOverflow = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbOverflow);
        // Every item of the overflow menu calls createShortcut; the clicked item is not inspected.
        tbOverflow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SlitteActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        m_navigationManager.createShortcut();
                        return true;
                    }
                });

                popup.inflate(R.menu.menu_overflow);
                popup.show();
            }
        });

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Hands the navigation singleton this activity, the fragment container id from the layout
        // chosen above, and this activity as page-change listener.
        this.m_navigationManager.init(SlitteActivity.this, R.id.rlFragmentContainer, this);

        if (m_actionBarManager != null) {
            m_actionBarManager.setLogo(getSupportActionBar());
        }

        // The toolbar title keeps its layout default unless settings give a non-empty location
        // name.
        String locationName = SettingsManager.getINSTANCE().getLocationName();
        if (!TextUtils.isEmpty(locationName)) {
            tvToolbarTitle.setText(locationName);
        }

        // Restores the login session, passing the saved state, before the login or logout decision
        // below runs.
        LoginManager.getInstance().getSession(this, savedInstanceState);

        vSnackbarContainer = findViewById(R.id.vSnackbarContainer);
        m_pbSlitteActivity = (ProgressBar)findViewById(R.id.pbSlitteActivity);
        // Tints the indeterminate spinner with the wait-cursor colour; SRC_ATOP keeps the
        // drawable's shape and replaces its colour.
        m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(),PorterDuff.Mode.SRC_ATOP);

        /**
         * Login / Logout if needed
         */
        if (SettingsManager.getINSTANCE().getFacebookConnect() == 0) {
            // A getFacebookConnect value of 0 calls logout(false), and 2 calls login; any other
            // value leaves the session as getSession restored it.
            LoginManager.getInstance().logout(false);
        } else if (SettingsManager.getINSTANCE().getFacebookConnect() == 2) {
            LoginManager.getInstance().login(this, true);
        }

        this.m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        RelativeLayout rlBottomNavigation = (RelativeLayout) findViewById(R.id.rlBottomNavigationView);

        // a stored dark mode test preference overrides the theme mode
        com.Renrivo.android.colors.ColorManager.MODE mode = SettingsManager.getINSTANCE().getThemeMode();
        if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
            boolean darkModeTest = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false);
            mode = darkModeTest ? com.Renrivo.android.colors.ColorManager.MODE.DARK : com.Renrivo.android.colors.ColorManager.MODE.LIGHT;
        }

        // Outside dark mode the bar gets a fixed light grey. In dark mode it takes the toolbar
        // colour, and the surrounding layout's background drawable is made fully transparent
        // through alpha 0.
        if (mode != com.Renrivo.android.colors.ColorManager.MODE.DARK) {
            int color1 = Color.parseColor("#FFF9F9F9");
            bottomNavigationView.setBackgroundColor(color1);
        } else {
            bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
            Drawable drawable = rlBottomNavigation.getBackground();
            drawable.setAlpha(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomNavigationView.setElevation(3);
        }

        // ColorStateList picks the first row whose states match. A checked item therefore matches
        // row one and gets the active dialog-button colour, even though it is also enabled. An
        // enabled but unchecked item skips row one and matches row two, which is grey, as are the
        // remaining rows.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{-android.R.attr.state_enabled} // disabled
        };

        int grey = Color.parseColor("#818181");

        int[] colors = new int[] {
                ColorManager.getINSTANCE().getDialogButtonBackgroundActive(),
                grey,
                grey,
                grey
        };

        ColorStateList csl = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(csl);
        bottomNavigationView.setItemTextColor(csl);

        // Handles a tap on the already selected item. If the overlay is open, it is closed first.
        // Otherwise, when the current tapp has a bottom item, the active NewURLFragment's web view
        // runs checkReload; when it has none, the tapped tapp is selected through an
        // OnSelectTapEvent.
        bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                int tappCurrent = TabManager.getINSTANCE().getCurrentTappId();
                Tab tab = null;
                int tappId = 0;
                if (item.getTitleCondensed() != null) {
                    // The condensed title must hold a decimal tapp id, since Integer.parseInt
                    // throws on anything else; a null title leaves tappId at 0 and tab at null.
                    tappId = Integer.parseInt(item.getTitleCondensed().toString());
                    tab = TabManager.getINSTANCE().getTapp(tappId);
                }

                // Menu item ids equal tapp ids, so a null result means the current tapp has no
                // bottom item.
                MenuItem menuItemSelected = bottomNavigationView.getMenu().
                        findItem(TabManager.getINSTANCE().getCurrentTappId());

                // If the reselected tapp is the first tapp, the overlay is animated out when the
                // first tapp is already current, and otherwise it is simply made visible.
                if (vChaynsSite != null && rlChaynsContent != null) {
                    closeExternalUrlInDrawer();

                    if (tappId == firstTappId) {
                        if (tappCurrent == firstTappId) {
                            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                        } else {
                            vChaynsSite.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null tab, from an unparsable lookup or an unknown id, makes the reselect
                    // do nothing.
                    if (tab != null) {
                        if (menuItemSelected != null) {
                            Fragment activeFragment = m_navigationManager.getCurrentFragment();
                            if (activeFragment != null &&
                                    activeFragment instanceof NewURLFragment) {
                                NewURLFragment f = (NewURLFragment) activeFragment;

                                if (f.getWebView() != null) {
                                    f.getWebView().checkReload();
                                }
                            }
                        } else {
                            onSelectTabEvent(new OnSelectTapEvent(tab.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                        }
                    }
                }
            }
        });

        // Handles a tap on a different item. It returns false at the end, so BottomNavigationView
        // never checks the item by itself; all checked states are set by hand below.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Read before the click takes effect, so this is the previously selected item's
                // id.
                int currentTappId = bottomNavigationView.getSelectedItemId();

                // Makes group 0 checkable again, undoing setGroupCheckable(0, false, true) from
                // the end of the overlay's in animation.
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

                MenuItem menuItemSelected = bottomNavigationView.getMenu().
                        findItem(TabManager.getINSTANCE().getCurrentTappId());

                Tab t = null;
                int tappId = 0;
                if (item.getTitleCondensed() != null) {
                    tappId = Integer.parseInt(item.getTitleCondensed().toString());
                    t = TabManager.getINSTANCE().getTapp(tappId);
                }

                // For location 378, a translucent grey layer and a screenshot of the current
                // content are stacked on rlMainContent. Any earlier screenshot is hidden first,
                // and the new screenshot gets the target tapp id as its view id.
                if(locationID == 378) {
                    if (screenshot != null) {
                        screenshot.setVisibility(View.GONE);
                    }

                    shadowBackground = new ImageView(SlitteActivity.this);
                    shadowBackground.setBackgroundColor(Color.parseColor("#AA919191"));
                    RelativeLayout.LayoutParams shadowBackgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rlMainContent.addView(shadowBackground, shadowBackgroundParams);

                    Bitmap bitmap;
                    // The overlay's web view is captured only when it exists and the previous item
                    // was the first tapp; otherwise the main content is captured. createBitmap
                    // copies the drawing cache, so the bitmap stays valid after the cache is
                    // turned off.
                    if (webviewChaynsSite != null &&
                            currentTappId == firstTappId) {
                        webviewChaynsSite.setDrawingCacheEnabled(true);
                        bitmap = Bitmap.createBitmap(webviewChaynsSite.getDrawingCache());
                        webviewChaynsSite.setDrawingCacheEnabled(false);
                    } else {
                        rlMainContent.setDrawingCacheEnabled(true);
                        bitmap = Bitmap.createBitmap(rlMainContent.getDrawingCache());
                        rlMainContent.setDrawingCacheEnabled(false);
                    }

                    screenshot = new ImageView(SlitteActivity.this);
                    screenshot.setImageBitmap(bitmap);
                    screenshot.setId(tappId);

                    RelativeLayout.LayoutParams screenshotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    screenshotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    rlMainContent.addView(screenshot, screenshotParams);

                    isAnimating = false;
                }

                // Same overlay handling as on reselect: close it, then animate it out or show it
                // again depending on whether the first tapp was already selected.
                if (vChaynsSite != null && rlChaynsContent != null) {
                    closeExternalUrlInDrawer();

                    if (tappId == firstTappId) {
                        if (currentTappId == firstTappId) {
                            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                        } else {
                            vChaynsSite.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // item id 5 shows the left menu
                if (item.getItemId() != 5) {
                    // A tapp id that TabManager does not know leaves t null, so nothing is
                    // selected and the shift mode is not touched.
                    if (t != null) {
                        if (tappId == firstTappId) {
                            //clicked on a chayns-site
                            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                            item.setChecked(true);
                        } else {
                            // For location 378 without an overlay, all items are unchecked so none
                            // looks selected until the selection event has been handled.
                            if(locationID == 378) {
                                if(vChaynsSite == null) {
                                    for(int i = 0; i< bottomNavigationView.getMenu().size(); i++) {
                                        bottomNavigationView.getMenu().getItem(i).setChecked(false);
                                    }
                                }
                            }
                            onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                        }

                        // Reapplied after every selection, since the item states have just been
                        // changed by hand.
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }
                } else {
                    // Tapping item 5 while the right drawer shows the overlay animates the overlay
                    // out and closes it before the left menu state is applied.
                    if (m_DrawerLayout.isDrawerOpen(Gravity.RIGHT) &&
                            vChaynsSite != null &&
                            rlChaynsContent != null) {

                        vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                        closeExternalUrlInDrawer();
                    }

                    // When the left menu is not shown, item 5 is unchecked and the current tapp's
                    // item, if it has one, is checked again.
                    if (leftMenuShown) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                        if (menuItemSelected != null) {
                            menuItemSelected.setChecked(true);
                        }
                    }

                    BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                }

                return false;
            }
        });

        // Customize Drawer Layout
        m_DrawerLayout.setScrimColor(Color.TRANSPARENT);

        //Initialize ActionBar
        m_DrawerToggle = new ActionBarDrawerToggle(this, m_DrawerLayout, R.string.location_name, R.string.location_name) {

            // Keeps the toolbar, the current fragment and TabManager in step with the closed
            // drawer; location 378 leaves the burger icons as they are.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if(locationID != 378) {
                    tbBurgerOpen.setVisibility(View.VISIBLE);
                    tbBurgerClosed.setVisibility(View.GONE);
                }
                m_actionBarManager.closeMenu();

                Fragment f = m_navigationManager.getCurrentFragment();
                // Only fragments that implement FreakyScrolling are told about the menu state;
                // others are left alone.
                if (f instanceof ActionBarManager.FreakyScrolling) {
                    ActionBarManager.FreakyScrolling freakyScrolling = (ActionBarManager.FreakyScrolling)f;
                    freakyScrolling.setMenuOpened(false);
                }

                invalidateOptionsMenu();

                TabManager.getINSTANCE().setMenuOpened(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Refreshes the drawer list every time the drawer opens, so it shows the latest
                // tab data.
                nListViewAdapter.notifyDataSetChanged();
                m_actionBarManager.openMenu();

                if(locationID != 378) {
                    tbBurgerOpen.setVisibility(View.GONE);
                    tbBurgerClosed.setVisibility(View.VISIBLE);
                }
                invalidateOptionsMenu();

                Fragment f = m_navigationManager.getCurrentFragment();
                if (f instanceof ActionBarManager.FreakyScrolling) {
                    ActionBarManager.FreakyScrolling freakyScrolling = (ActionBarManager.FreakyScrolling)f;
                    freakyScrolling.setMenuOpened(true);
                }

                TabManager.getINSTANCE().setMenuOpened(true);

                // Opening the drawer tears down any overlay: the web view is destroyed before its
                // container view is removed, then the centre icon and externalUrl are cleared.
                if (vChaynsSite != null &&
                        rlChaynsContent != null) {
                    webviewChaynsSite.destroy();
                    webviewChaynsSite = null;

                    rlChaynsContent.removeView(vChaynsSite);
                    vChaynsSite = null;

                    centerIcon.setImageDrawable(null);

                    externalUrl = null;
                }
            }
        };

        // The toggle only relays drawer events here; with its indicator off, the toolbar's own
        // burger icons stand in for it.
        m_DrawerToggle.setDrawerIndicatorEnabled(false);
        m_DrawerLayout.addDrawerListener(m_DrawerToggle);

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses END where the burger handlers use RIGHT; in a left-to-right layout both
                // address the same drawer.
                m_DrawerLayout.openDrawer(Gravity.END);
            }
        });

        //Register Slitte Broadcast-Receiver
        m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
        // Receives the app's own input broadcast action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
        this.registerReceiver(m_slitteBroadcastReceiver, filter);

        //Register Network Change Listener
        m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
        // Watches connectivity changes for as long as the receiver stays registered.
        this.registerReceiver(m_networkChangeBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Push setup and the client version check run only after the toolbar, the drawer and the
        // receivers exist.
        usePush();
        versionCheck();

        /**
         * Check for Updates
         */
        HockeyAppManager.checkForUpdates(this);

        /**
         * Restore the user mode from the saved state
         */
         if (m_userMode != Globals.eUserModes.User) {
            // Only Admin has extra work; any other non-User mode leaves the screen as built.
            switch (m_userMode) {
                case Admin:
                    toggleAdminMode(true);
                    break;
            }
        }

        // Starts the audio stream right away when the play-on-start preference is true; it
        // defaults to false.
        boolean playAudio = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false);
        if (playAudio) {
            handleAudioStream();
        }

        // The drawer's background and tab list are looked up here, just before loadTabs fills
        // them.
        drawerBackground = (RelativeLayout) findViewById(R.id.drawer_background);
        tabsListView = (ListView) findViewById(R.id.tabs_listview);

        drawerBackground.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        inflater = LayoutInflater.from(this);

        loadTabs();
        setBottomNavigationItems();
        updateFooter();

        // Both list tweaks are limited to API level 11 and above; they remove the over-scroll glow
        // and set a dark grey selector.
        if(Build.VERSION.SDK_INT >= 11)
            tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if(Build.VERSION.SDK_INT >= 11) {
            tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));
        }

        // The sub-tapp check runs on a background thread so onCreate does not wait for it.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                SubTappManager.getINSTANCE().checkSubTapps(true);
            }
        });

        /**
         * Init BeaconHandler
         */
        BeaconHandler.getInstance().start(this);
        // Called once with null at startup, after the beacon handler has started.
        onUpdateAvailable(null);

        UIHandler = new Handler(Looper.getMainLooper());

        // These containers are looked up only here, late in onCreate. The click and drawer
        // handlers registered earlier read them only when they fire, which is after onCreate has
        // finished.
        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
        rlChaynsContent = (RelativeLayout) findViewById(R.id.rlChaynsContent);
        rlMenuContent = (RelativeLayout) findViewById(R.id.rlMenuContent);
        rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

        chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up);
        chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());

        chaynsSiteViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_down);
        chaynsSiteViewOutAnimation.setInterpolator(new DecelerateInterpolator());

        chaynsSiteViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the out animation ends, the bottom bar again highlights the current tapp.
                setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());

                // The teardown is posted to rlChaynsContent, so it runs after this animation
                // callback returns rather than inside it. Once there, runOnUiThread runs its block
                // at once, because the code is already on the UI thread.
                rlChaynsContent.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            if (vChaynsSite != null &&
                                    rlChaynsContent != null) {
                                webviewChaynsSite.destroy();
                                webviewChaynsSite = null;

                                rlChaynsContent.removeView(vChaynsSite);
                                vChaynsSite = null;

                                centerIcon.setImageDrawable(null);

                                externalUrl = null;
                                // Replaces the LOCKED_CLOSED lock set when the overlay came in, so
                                // the drawer can be opened again.
                                if(m_DrawerLayout != null) {
                                    m_DrawerLayout.setDrawerLockMode(0);
                                }
                                // Calls startBleServer with false once the overlay is gone,
                                // passing the stored scanBleCallback.
                                startBleServer(false, null, scanBleCallback);
                            }
                            }
                        });
                    }
                });

                // Resumes the current NewURLFragment's web view, balancing the onPause done when
                // the overlay started animating in.
                if (m_navigationManager != null) {
                    Fragment f = m_navigationManager.getCurrentFragment();
                    if (f != null &&
                            f instanceof NewURLFragment) {
                        NewURLFragment frag = (NewURLFragment) f;

                        if(frag.getWebView() != null ) {
                            frag.getWebView().onResume();
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Pauses the web view of the current NewURLFragment while the overlay covers it.
                if (m_navigationManager != null) {
                    Fragment f = m_navigationManager.getCurrentFragment();
                    if (f != null &&
                            f instanceof NewURLFragment) {
                        NewURLFragment frag = (NewURLFragment) f;

                        if(frag.getWebView() != null ) {
                            frag.getWebView().onPause();
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posted like the teardown above: after loading the external URL, the drawer is
                // locked closed and the bottom items are made uncheckable while the overlay is
                // shown.
                rlChaynsContent.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openExternalUrlInDrawer();
                                if(m_DrawerLayout != null) {
                                    m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                }
                                // Group 0 is switched to uncheckable only when the bar has items;
                                // a later item selection makes it checkable again.
                                if (bottomNavigationView != null &&
                                        bottomNavigationView.getMenu().size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
                                        }
                                    });
                                }
                            }
                        });

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Runs last, after all views and both animations exist, so an overlay requested through
        // the launch intent's "chaynsSite" bundle can be built and animated.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getBundle("chaynsSite") != null) {
            createChaynsSiteView(getIntent().getExtras().getBundle("chaynsSite"));
        }
    }
    //</editor-fold>

/*
 * Builds and maintains the main screen's bottom navigation from the tab data held by TabManager.
 * It also runs a few related screen actions: opening the preference screens, sliding away a
 * screenshot overlay, and returning to the first tapp. setBottomNavigationItems rebuilds the menu
 * only when the set of bottom tabs has changed. It draws each font icon into a bitmap through
 * iconAsBitmap and stores the tapp ID as each item's condensed title, which
 * changeBottomMenuItemIcon, setBottomTabBadges and the selection code later parse back to map
 * items to tapps. A locationID of 378 switches to a layout with a settings gear and a fixed first
 * item.
 */
/**
 * The Class SlitteActivity.
 */

	/**
	 * Maps the enum to its activity class and starts it with a slide-from-right transition; both
	 * constants are handled, so cls is never null when the Intent is built.
	 */
	public void startInternalActivity(ACTIVITIES activity) {
		Class<?> cls = null;
		switch (activity) {
			case Push:
				cls = NewPushPreferenceActivity.class;
				break;
			case Preferences:
				cls = SlittePreferenceActivity.class;
				break;
		}
		Intent activityIntent = new Intent(SlitteActivity.this, cls);
		startActivity(activityIntent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	public ActionBarManager getActionBarManager() {
		return m_actionBarManager;
	}

	/**
	 * Blendet den Screenshot im slitte aus.
	 */
	public void hideWebviewScreenshot() {

		// Without a screenshot there is nothing to hide, and while isAnimating is true an earlier
		// call is still sliding it out.
		if (screenshot == null || isAnimating) return;

		// The drawing cache is enabled only long enough to copy it into b, whose height sets how
		// far the screenshot moves.
		rlMainContent.setDrawingCacheEnabled(true);
		final Bitmap b = Bitmap.createBitmap(rlMainContent.getDrawingCache());
		rlMainContent.setDrawingCacheEnabled(false);

		isAnimating = true;


		ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>();

		// Moving the screenshot to y = -height takes it fully above the content; for example, a
		// 1200 px tall content area sends it to y = -1200 while the shadow fades to alpha 0 over
		// the same 600 ms.
		objectAnimators.add(ObjectAnimator.ofFloat(screenshot, "y", -1 * b.getHeight()));
		objectAnimators.add(ObjectAnimator.ofFloat(shadowBackground, "alpha", 0));

		ObjectAnimator[] anims = new ObjectAnimator[objectAnimators.size()];
		anims = objectAnimators.toArray(anims);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(anims);
		animatorSet.setDuration(600);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Both views are hidden only after the run ends so the slide stays visible; then
				// the flag is cleared and ImageView children of rlMainContent are removed.
				shadowBackground.setVisibility(View.GONE);
				screenshot.setVisibility(View.GONE);

				isAnimating = false;
				for (int i = rlMainContent.getChildCount() - 1; i >= 0; i--) {
					View v = rlMainContent.getChildAt(i);
					if (v instanceof ImageView) {
						rlMainContent.removeView(v);
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animatorSet.start();

	}

	/**
	 * Vergleicht zwei ArrayLists
	 *
	 * @param oldTabs Eine ArrayList
	 * @param newTabs Eine ArrayList
	 * @return Wenn die Objekte gleich sind gibt er true zurück
	 */
	private boolean checkArrayLists(ArrayList<Tab> oldTabs, ArrayList<Tab> newTabs) {
		// Two null lists count as equal and exactly one null as different. Otherwise the lists
		// match when their sizes agree and every old tab's tappID appears somewhere in newTabs, so
		// order and all other tab fields are ignored: [3,5] and [5,3] count as equal.
		if (oldTabs == null && newTabs == null) return true;
		else if (oldTabs == null && newTabs != null) return false;
		else if (oldTabs != null && newTabs == null) return false;
		else {
			if (oldTabs.size() != newTabs.size()) return false;

			for (Tab newTab : oldTabs) {
				boolean contains = false;
				for (Tab t : newTabs) {
					if (t.getTappID() == newTab.getTappID()) {
						contains = true;
					}
				}
				if (!contains) return false;
			}
		}
		return true;
	}

	/**
	 * Setzt die Tabs aus der BottomNavigation, oder versteckt diese falls der Nutzer nicht eingelogged ist.
	 */
	public void setBottomNavigationItems() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// When login is forced and the user is logged out, the menu is emptied and nothing
				// else runs, so no bottom tabs show; currentBottomTabs is left as it was.
				if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
					bottomNavigationView.getMenu().clear();
					return;
				}

				ArrayList<Tab> al = TabManager.getINSTANCE().getBottomNavigationTabs();

				// only rebuild the menu if the bottom tabs changed
				if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, al)) {

					// Stored before building so the next call can skip the rebuild if TabManager
					// returns tabs with the same IDs.
					currentBottomTabs = al;


					// Outside locationID 378 the menu is rebuilt from empty; for 378 existing
					// items stay and only missing ones are added.
					if (locationID != 378) {
						bottomNavigationView.getMenu().clear();
						BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
					}


					// A cleared menu has size 0, so the else branch that only refreshes badges and
					// selection is reached only for locationID 378 with the menu already at
					// getMaxItemCount.
					int max = bottomNavigationView.getMaxItemCount();

					if (bottomNavigationView.getMenu().size() < max) {

						// For 378 the burger button is swapped for a settings gear and the first
						// tapp of defaultGroupId is added as item 0, with firstTappId rather than
						// that tab's own ID stored as its condensed title.
						if (locationID == 378) {
							tbSettingsGear.setVisibility(View.VISIBLE);
							tbBurgerOpen.setVisibility(View.GONE);
							Tab t = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
							if (t != null) {
								Bitmap icon = iconAsBitmap(t.getIcon());

								//BitmapDrawable takes a bitmap as a constructor and returns drawable
								BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);
								bottomNavigationView.getMenu().add(0, t.getTappID(), 0, t.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
								MenuItem item = bottomNavigationView.getMenu().getItem(0);
								item.setTitleCondensed(String.valueOf(firstTappId));
							}
						}

						// index is both the order of each added item and the child position looked
						// up in the menu view for its badge; it only advances when an item is
						// actually added.
						int index = 1;

						if (al != null && al.size() > 0) {

							for (Tab tab : al) {
								// Tabs in EXCLUSIVE view mode never get a bottom item. The size
								// check stops adding once getMaxItemCount items exist, and
								// findItem skips IDs already present, so a repeated ID in al
								// yields a single item.
								if (tab != null && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
									if (bottomNavigationView.getMenu().size() < max) {
										if (bottomNavigationView.getMenu().findItem(tab.getTappID()) == null) {

											// Tabs without an icon fall back to fa-plus.
											String fontAwesomeName = "fa-plus";
											if (tab.getIcon() != null) {
												fontAwesomeName = tab.getIcon();
											}

											Bitmap icon = iconAsBitmap(fontAwesomeName);

											//BitmapDrawable takes a bitmap as a constructor and returns drawable
											BitmapDrawable drawable = new BitmapDrawable(getResources(), icon);

											bottomNavigationView.getMenu().add(0, tab.getTappID(), index, tab.getText()).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

											final MenuItem item = bottomNavigationView.getMenu().findItem(tab.getTappID());

											// Child 0 of the BottomNavigationView is its menu
											// view, whose children are the item views; if there is
											// no view at index, biv is null and the badge step is
											// skipped.
											BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
											BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(index);
											if (biv != null) {
												TabManager.getINSTANCE().getTapp(tab.getTappID());

												// A badge shows only for a non-empty suffix text.
												// The badge layout is inflated once per item view
												// and reused through its rlBadge ID; otherwise any
												// existing badge is removed.
												if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
													View parent = biv.findViewById(R.id.rlBadge);
													if (parent == null) {
														parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
														biv.addView(parent);
													}

													TextView badge = (TextView) parent.findViewById(R.id.badge);
													badge.setText(tab.getSuffix().getText().getValue());
													badge.setVisibility(View.VISIBLE);
												} else {
													View parent = biv.findViewById(R.id.rlBadge);
													biv.removeView(parent);
												}
											}

											// This stored ID is what later code parses with
											// Integer.parseInt to find the tab behind a menu item.
											item.setTitleCondensed(String.valueOf(tab.getTappID()));
											index++;
										}
									}
								}
							}
						}
					} else {
						// With a full menu only badges change: each tab is matched to the item
						// whose condensed title parses to its tappID.
						if (al != null && al.size() > 0) {
							for (Tab tab : al) {

								for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
									BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
									BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(index);
									MenuItem item = bottomNavigationView.getMenu().getItem(index);
									if (biv != null && item != null && item.getTitleCondensed() != null && tab.getTappID() == Integer.parseInt(item.getTitleCondensed().toString())) {
										if (tab.getSuffix() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
											View parent = biv.findViewById(R.id.rlBadge);
											if (parent == null) {
												parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
												biv.addView(parent);
											}

											TextView badge = (TextView) parent.findViewById(R.id.badge);
											badge.setText(tab.getSuffix().getText().getValue());
											badge.setVisibility(View.VISIBLE);
										} else {
											View parent = biv.findViewById(R.id.rlBadge);
											biv.removeView(parent);
										}

									}
								}
							}

							// The last entry of lastTapps is taken as the current tapp. Its item
							// is checked after group 0 is made exclusively checkable, so only one
							// item shows as selected.
							if (lastTapps.size() > 0) {
								int lastMenuItem = lastTapps.get(lastTapps.size() - 1);
								for (int index = 0; index < bottomNavigationView.getMenu().size(); index++) {
									MenuItem item = bottomNavigationView.getMenu().getItem(index);
									if (item.getTitleCondensed() != null && lastMenuItem == Integer.parseInt(item.getTitleCondensed().toString())) {
										bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
										item.setChecked(true);
										break;
									}
								}
							}

						}
					}
					BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
				}
				// Selection runs on every call, even when the rebuild was skipped. The ID is
				// looked up as a tapp, then as a sub-tapp; -2 is accepted without a tab, and any
				// other ID must be positive and resolve to a tab.
				int id = TabManager.getINSTANCE().getCurrentTappId();

				Tab tab = TabManager.getINSTANCE().getTapp(id);
				if (tab == null) {
					tab = SubTappManager.getINSTANCE().getSubTapp(id);
				}

				if (id == -2 || (id > 0 && tab != null)) {
					if (locationID != 378) {
						// getTapp can return null here, when id is -2 or belongs to a sub-tapp.
						addTabToBottomTabView(TabManager.getINSTANCE().getTapp(id));
					}
					setSelectedTabItem(id);
				}
			}
		});
	}

	/**
	 * Ersetzt ein Icon der BottomNavigation
	 *
	 * @param tappId ID des Tabs
	 * @param icon   Icon das in den Tab soll
	 */
	public void changeBottomMenuItemIcon(final int tappId, final String icon) {
		// An item whose condensed title is null or not a number throws inside the try and is
		// skipped, so the search continues; the break makes the first match win.
		if (bottomNavigationView != null && bottomNavigationView.getMenu().size() >= 1) {
			for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
				final MenuItem item = bottomNavigationView.getMenu().getItem(i);
				try {
					if (Integer.parseInt(item.getTitleCondensed().toString()) == tappId) {
						// The lookup runs on the calling thread, but the icon swap and the
						// following badge refresh over all items are posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bitmap iconAsBitmap = iconAsBitmap(icon);

								BitmapDrawable drawable = new BitmapDrawable(getResources(), iconAsBitmap);
								item.setIcon(drawable);
								setBottomTabBadges();
							}
						});
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fuegt die Badge in der BottomNavigation hinzu, falls es eine gibt in diesem Tab
	 */
	public void setBottomTabBadges() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TabManager.getINSTANCE().getTabGroups();

				System.out.println();
				// Each item is mapped back through its parsed condensed title, and only TabManager
				// tapps are looked up, so an item whose ID has no tapp loses its badge.
				for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
					BottomNavigationMenuView bnmv = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
					BottomNavigationItemView biv = (BottomNavigationItemView) bnmv.getChildAt(i);
					MenuItem item = bottomNavigationView.getMenu().getItem(i);
					if (biv != null && item != null && item.getTitleCondensed() != null) {
						Tab tab = TabManager.getINSTANCE().getTapp(Integer.parseInt(item.getTitleCondensed().toString()));
						if (tab != null && tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
							View parent = biv.findViewById(R.id.rlBadge);
							if (parent == null) {
								parent = LayoutInflater.from(SlitteActivity.this).inflate(R.layout.badge_layout, biv, false);
								biv.addView(parent);
							}

							TextView badge = (TextView) parent.findViewById(R.id.badge);
							badge.setText(tab.getSuffix().getText().getValue());
							badge.setVisibility(View.VISIBLE);
						} else {
							View parent = biv.findViewById(R.id.rlBadge);
							biv.removeView(parent);
						}
					}
				}
				BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
			}
		});
	}


	/**
	 * Wandelt ein Icon in eine Bitmap um
	 *
	 * @param icon Icon das umgewandelt werden soll
	 * @return Das Icon als Bitmap
	 */
	private Bitmap iconAsBitmap(String icon) {
		// icon1 stays null if anything throws before the bitmap is created; if a later step
		// throws, the bitmap is returned blank or partly drawn.
		Bitmap icon1 = null;
		try {
			//Create a bitmap of desired size
			Resources resources = getResources();
			// A square ARGB bitmap, with both sides taken from bottom_navigation_icon_width.
			icon1 = Bitmap.createBitmap(resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), resources.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), Bitmap.Config.ARGB_8888);
			Iconify.IconValue iconName = IconManager.getINSTANCE().getFontAwesomeIconName(icon);

			IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconName) {
				@Override
				public void draw(Canvas canvas) {

					final TextPaint mPaintTextIcon = new TextPaint();

					Typeface typeface = Iconify.getTypeface(SlitteApp.getAppContext(), iconName != null ? iconName.formattedName() : null);

					mPaintTextIcon.setTypeface(typeface);
					mPaintTextIcon.setStyle(Paint.Style.FILL_AND_STROKE);
					mPaintTextIcon.setTextAlign(Paint.Align.CENTER);
					mPaintTextIcon.setUnderlineText(false);

					String value = String.valueOf(iconName.character());

					mPaintTextIcon.setColor(ColorManager.getINSTANCE().getBodyText());
					mPaintTextIcon.setAntiAlias(true);

					Rect size = new Rect();
					// The text size starts at the drawable's bound height so the glyph roughly
					// fills it.
					mPaintTextIcon.setTextSize(getBounds().height());
					mPaintTextIcon.getTextBounds(value, 0, 1, size);

					float measureText = mPaintTextIcon.measureText(value);
					int textBoundsWidth = size.width();

					// shrink the text if the glyph is wider than the bounds
					float ratio = 0;
					// If the glyph's right edge passes the height, the text size is scaled by
					// height/right and the glyph is measured again. For example, height 48 and
					// right 60 give a ratio of 0.8 and a size of 38, since 38.4 is truncated.
					if (size.right > getBounds().height()) {
						ratio = (float) getBounds().height() / size.right;
						mPaintTextIcon.setTextSize((int) (getBounds().height() * ratio));
						mPaintTextIcon.getTextBounds(value, 0, 1, size);
						measureText = mPaintTextIcon.measureText(value);
						textBoundsWidth = size.width();
					}

					Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", measureText, textBoundsWidth, size.right, getBounds().height(), ratio));
					// Computes the baseline that centres the glyph vertically: with bound height
					// 48, glyph height 30 and bottom 2, y = 30 + 9 - 2 = 37. Horizontal centring
					// comes from Align.CENTER at width / 2.
					float y = ((size.height() + (getBounds().height() - size.height()) / 2f) - size.bottom);
					canvas.drawText(value, getBounds().width() / 2f, y, mPaintTextIcon);
				}
			}.sizeRes(R.dimen.bottom_navigation_icon_width);

			// Drawing through a Canvas that wraps icon1 is what fills the returned bitmap.
			id.getCurrent().draw(new Canvas(icon1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon1;
	}

	/**
	 * Geht zurück zum Standard Tab, gelten für slitte
	 */
	void gotoHome() {
		// Runs the same selection path as a tab tap, typed FIRSTTAPP, then checks item 0, so the
		// menu must hold at least one item.
		onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false ));
		bottomNavigationView.getMenu().getItem(0).setChecked(true);

		// For 378 the site view slides out and any external URL open in the drawer is closed.
		if (locationID == 378 && vChaynsSite != null && rlChaynsContent != null) {
			vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
			closeExternalUrlInDrawer();
		}

	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns everything read; an empty stream
	 * gives a zero-length array. The stream is not closed here.
	 */
	public byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}


	private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
		Response originalResponse;
		try {
			originalResponse = chain.proceed(chain.request());
			Response newResponse = originalResponse.newBuilder()
					.body(ResponseBody.create(originalResponse.body().contentType(), originalResponse.toString()))
					.build();
			return newResponse;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chain.proceed(chain.request());
	}


    public void createChaynsSiteView(final Bundle bundle) {
        m_handler = new Handler(getMainLooper());
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {

                            if (vChaynsSite != null && rlChaynsContent != null) {
                                rlChaynsContent.removeView(vChaynsSite);
                                vChaynsSite = null;
                            }

                            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                            mySwipeRefreshLayout = (SwipeRefreshLayout) vChaynsSite.findViewById(R.id.swipeContainer);

                            mySwipeRefreshLayout.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            if (webviewChaynsSite != null) {
                                                webviewChaynsSite.reload();
                                            }
                                        }
                                    }
                            );

                            webviewChaynsSite = new ChaynsLocationWebView(SlitteActivity.this);
                            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            mySwipeRefreshLayout.addView(webviewChaynsSite);


                            centerIcon = (ImageView) vChaynsSite.findViewById(R.id.centerIcon);
                            pbChaynsWebview = (ProgressBar) vChaynsSite.findViewById(R.id.pbChaynsWebview);


                            centerIconDrawable = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal), Bitmap.Config.ARGB_8888);
                            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
                            _colorMode = bundle.getString("INTENT_COLOR_MODE");
                            mainColor = bundle.getString("INTENT_MAIN_COLOR");
                            siteId = bundle.getString("INTENT_SITEID");
                            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                            login = bundle.getBoolean("INTENT_LOGIN");
                            final String additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
                            final Map<String, String> headers = new HashMap<>();

                            if (login && LoginManager.getInstance().getWebToken() != null) {
                                LoginManager.getInstance().getWebToken();
                                headers.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                            }

                            headers.put("X-mychanys", "" + StaticMethods.getVersionCode(SlitteApp.getAppContext()));

                            webviewChaynsSite.setWebViewClient(new MyWebViewClient());
                            webviewChaynsSite.setWebChromeClient(Objects.requireNonNull(webviewChaynsSite).new ChaynsLocationWebChromeClient() {
                                @Override
                                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                                    geoLocationCallback = callback;
                                    geoLocationString = origin;

                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean granted) {
                                            if (granted) {
                                                geoLocationCallback.invoke(geoLocationString, true, true);
                                            } else {
                                                geoLocationCallback.invoke(geoLocationString, true, false);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onPermissionRequest(final PermissionRequest request) {
                                    runOnUiThread(new Runnable() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        @Override
                                        public void run() {
                                            PermissionManager.askForWebPermission(SlitteActivity.this, request);
                                        }
                                    });
                                }

                            });

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

                            if (vChaynsSite.getParent() != null) {
                                ((ViewGroup) vChaynsSite.getParent()).removeView(vChaynsSite);
                                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                            }

                            ColorManager.MODE mode = ColorManager.MODE.LIGHT;
                            if (_colorMode != null) {
                                switch (_colorMode) {
                                    case "1":
                                        mode = ColorManager.MODE.DARK;
                                        break;
                                    case "2":
                                        mode = ColorManager.MODE.PURE;
                                }
                            }
                            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(mode, mainColor));
                            webviewChaynsSite.setBackgroundColor(getTappBackground(mode, mainColor));

                            if (externalUrl != null) {
                                rlChaynsContent.addView(vChaynsSite, params);
                                vChaynsSite.startAnimation(chaynsSiteViewInAnimation);
                            }


                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                            if (temp != null) {
                                new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, temp.getSiteId()));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getChaynsViewIcon(temp.getIconUrl());
                                    }
                                });

                            }

                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                                    .readTimeout(1, TimeUnit.SECONDS)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Chain chain) throws IOException {

                                            return onOnIntercept(chain);
                                        }
                                    })
                                    .build();


                            if (externalUrl == null) {
                                return;
                            }
                            // HEAD request resolves redirects before the final URL is loaded
                            client.newCall(new Request.Builder()
                                    .url(externalUrl)
                                    .head()
                                    .build()).enqueue(new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.v("BK-201 URL: ", e.toString());
                                    if (additionParam != null) {
                                        externalUrl = externalUrl + additionParam;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {

                                                MyChaynsPushContents contents = new MyChaynsPushContents();
                                                contents.setEnabled(true);
                                                contents.setSiteId(siteId);
                                                MyChaynsPushData mChaynsPushData = new MyChaynsPushData(contents);

                                                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(mChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                    @Override
                                                    public void callbackCall() {
                                                        MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                        if (temp != null) {
                                                            String iconUrl = temp.getIconUrl();
                                                            if (iconUrl != null) {
                                                                try {
                                                                    getChaynsViewIcon(iconUrl);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                bundle.putByteArray("icon", null);
                                                            }


                                                            if (bundle.getByteArray("icon") != null) {
                                                                byte[] itemImage = bundle.getByteArray("icon");
                                                                if (itemImage != null) {
                                                                    centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            }

                                            if (webviewChaynsSite != null) {
                                                webviewChaynsSite.loadUrl(externalUrl, headers);
                                            }
                                        }
                                    });

                                    if (bundle.getByteArray("icon") != null) {
                                        byte[] itemImage = bundle.getByteArray("icon");
                                        if (itemImage != null) {
                                            centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                        }
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (centerIconDrawable != null) {
                                                pbChaynsWebview.setVisibility(View.GONE);
                                                centerIcon.setImageBitmap(centerIconDrawable);
                                            } else {
                                                centerIcon.setImageDrawable(null);
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.code() == 200) {
                                        String finalUrl = response.request().url().toString();
                                        bundle.putString("INTENT_EXTRA_URL_EXTERN", finalUrl);
                                        externalUrl = finalUrl;
                                        if (additionParam != null) {
                                            externalUrl = externalUrl + additionParam;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }
                                            }
                                        });

                                        if (MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId) == null) {
                                            if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {

                                                MyChaynsPushContents contents = new MyChaynsPushContents();
                                                contents.setEnabled(true);
                                                contents.setSiteId(siteId);
                                                MyChaynsPushData mChaynsPushData = new MyChaynsPushData(contents);

                                                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(mChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                    @Override
                                                    public void callbackCall() {
                                                        MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                        if (temp != null) {
                                                            String iconUrl = temp.getIconUrl();
                                                            if (iconUrl != null) {
                                                                try {
                                                                    getChaynsViewIcon(iconUrl);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                bundle.putByteArray("icon", null);
                                                            }
                                                            if (bundle.getByteArray("icon") != null) {
                                                                byte[] itemImage = bundle.getByteArray("icon");
                                                                if (itemImage != null) {
                                                                    centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                if (temp != null) {
                                                    String iconUrl = temp.getIconUrl();
                                                    if (iconUrl != null) {
                                                        try {
                                                            getChaynsViewIcon(iconUrl);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        bundle.putByteArray("icon", null);
                                                    }
                                                }

                                                if (bundle.getByteArray("icon") != null) {
                                                    byte[] itemImage = bundle.getByteArray("icon");
                                                    if (itemImage != null) {
                                                        centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (centerIconDrawable != null) {
                                                            pbChaynsWebview.setVisibility(View.GONE);
                                                            centerIcon.setImageBitmap(centerIconDrawable);
                                                        } else {
                                                            centerIcon.setImageDrawable(null);
                                                        }
                                                    }
                                                });
                                            }

                                        }


                                    } else {
                                        if (additionParam != null) {
                                            externalUrl = externalUrl + additionParam;
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }
                                            }
                                        });

                                        if (bundle.getByteArray("icon") != null) {
                                            byte[] itemImage = bundle.getByteArray("icon");
                                            if (itemImage != null) {
                                                centerIconDrawable = BitmapFactory.decodeByteArray(itemImage, 0, itemImage.length);
                                            }
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (centerIconDrawable != null) {
                                                    pbChaynsWebview.setVisibility(View.GONE);
                                                    centerIcon.setImageBitmap(centerIconDrawable);
                                                } else {
                                                    centerIcon.setImageDrawable(null);
                                                }
                                            }
                                        });

                                    }

                                }
                            });
                        }
                    }
                });
            }
        }, 0);

    }

    public FrameLayout getLocationBrowserHTML5VideoContainer() {
        if (vChaynsSite != null) {
            return (FrameLayout) vChaynsSite.findViewById(R.id.customViewContainer);
        } else {
            return null;
        }
    }

    private void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .asBitmap()
                        .load(iconUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                centerIcon.setImageBitmap(resource);
                                pbChaynsWebview.setVisibility(View.GONE);
                            }
                        });
            }
        });
    }

/*
 * Main screen that lists the tab groups and reacts when the user moves from one tapp page to
 * another. loadTabs fills the navigation list from TabManager. onPageChanged tears down the
 * web-view features of the outgoing page, such as GPS, Bluetooth and NFC, and then wakes the
 * incoming fragment and sets the header. Once the window is attached, scheduleUpdate posts delayed
 * work through m_handler: a first-start data request and, on product devices, a login and
 * screenshot step. The class also offers the static getInstance lookup and a view-clipping helper.
 */
/**
 * The main activity of the App.
 */

    // Mixes the given tapp color with the base color of the color mode
    private int getTappBackground(ColorManager.MODE mode, String color) {
        // A null color gives -1 with no mixing. Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        if (color != null) {
            float ratio = 0.0F;
            int baseColor = 0;
            // LIGHT mixes at ratio 0.07 over white and DARK at 0.1 over BACKGROUND10. PURE keeps
            // ratio 0 over white. Any other mode passes ratio 0 and base 0 to calculateColor.
            switch (mode) {
                case LIGHT:
                    ratio = 0.07F;
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                case DARK:
                    ratio = 0.1F;
                    baseColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                case PURE:
                    baseColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                default:
                    break;
            }
            return ColorManager.getINSTANCE().calculateColor(ratio, Color.parseColor(color), baseColor);
        }
        return -1;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Method to open and close the external URL drawer.
    ///////////////////////////////////////////////////////////////////////////

    public void closeExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SlitteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    public void openExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SlitteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    /**
     * UIHandler must be assigned before this is called, or post throws a NullPointerException.
     */
    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Sets clipChildren on v and on every ancestor View, walking upward through getParent until it
     * reaches a parent that is not a View.
     */
    public void clipOnParents(View v, boolean clip) {
        // A view with no parent is left untouched, so a detached view is never changed. For a
        // chain A > B > C, calling this on C sets C and B, then stops at A if A has no parent.
        if(v.getParent()==null){
            return;
        }
        if(v instanceof ViewGroup){
            ((ViewGroup)v).setClipChildren(clip);
        }
        if(v.getParent() instanceof View){
            clipOnParents((View) v.getParent(), clip);
        }
    }

    public static SlitteActivity getInstance() {
        return Instance;
    }

    /**
     * Rebuilds the tab list from scratch: tabItems gets a new list, and TabManager builds the
     * adapter from the current tab groups and the list view.
     */
    public void loadTabs() {
        alAllTabs = TabManager.getINSTANCE().getTabGroups();
        tabItems = new ArrayList<NLevelItem>();
        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this, alAllTabs, tabsListView, tabItems, inflater);
        // The first tapp is looked up twice, once to test for null and once to read its id. If the
        // group has no tapp, firstTappId keeps its old value.
        if(TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)) != null) {
            // Get the first tapp of the general group
            firstTappId = TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)).getTappID();

            TabManager.getINSTANCE().getTapp(firstTappId);
        }

        // Set whether or not a first tapp was found.
        defaultGroupId = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);
    }

    ///////////////////////////////////////////////////////////////////////////
    // General Android Methods(lifecycle and other android)
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPageChanged(final Fragment newFragment, final Fragment oldFragment, final int newTappId, final int oldTappId) {

        // Steps run in a set order: record the new tapp, refresh the background, resolve
        // orientation and header, clean up the old URL page, then wake the new fragment.
        Logger.enter();

        SlitteApp.setCurrentTappId(newTappId);
        invalidateOptionsMenu();	// the caption button of the new tapp

        // update background image
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onBackgroundImageUpdate(new OnBackgroundImageUpdate(false));                
            }
        });


        hideProgressBar();

        // Orientation
        if(SlitteApp.getCurrentScreenOrientation() != -2) {
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

        // Header Picture
        boolean showTitleImage = SettingsManager.getINSTANCE().getLayoutMode() == 0;
        // The header image is shown only in layout mode 0. A BaseFragment's tab can turn it off
        // with hideTitleImage.
        if(showTitleImage && newFragment instanceof BaseFragment) {
            Tab newTapp = newFragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if(newTapp != null) {
                showTitleImage = !newTapp.isHideTitleImage();
            }
        }

        if(showTitleImage) {
            // A tab whose view mode is NORMAL also hides the header image. This check reads
            // getArguments without the BaseFragment test above.
            Tab newTapp = newFragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if(newTapp != null && newTapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.NORMAL) {
               showTitleImage = false;
            }
        }

        // Header Picture end

        // adjust the margin of the fab( floating action button)
        recalculateFABMargin();
        // Switching to the same tapp id counts as no change, so visibility events and web-view
        // reloads are skipped.
        boolean hasTappChanged = newTappId != oldTappId;

        if(oldFragment instanceof NewURLFragment) {
            boolean hasWebView = ((NewURLFragment) oldFragment).getWebView() != null;
            if(hasWebView) {
                // The old page is told it became hidden only on a real tapp change. The GPS,
                // Bluetooth and NFC teardown below runs on every page change.
                if(hasTappChanged) {
                    ((NewURLFragment) oldFragment).getWebView().getChaynsCalls().tappVisibilityChanged();
                }
                // Live geolocation is stopped and its callback removed only while a GPS scan is
                // running.
                if(((NewURLFragment) oldFragment).getWebView().getChaynsCalls().isGPSScanning()) {
                    ((NewURLFragment) oldFragment).getWebView().getChaynsCalls().stopLiveGeoLocation();
                    ((NewURLFragment) oldFragment).getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
                }

                ((NewURLFragment) oldFragment).getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                ((NewURLFragment) oldFragment).getWebView().getChaynsCalls().enableBluetoothScan(false);
                ((NewURLFragment) oldFragment).getWebView().setBluetoothCallbackFunction(null);



                boolean isNfcEnabled = ((NewURLFragment) oldFragment).getWebView().isNFCEnabled();
                if(isNfcEnabled) {
                    // Posts a disable event on the EventBus only if NFC was on for the old web
                    // view.
                    EventBus.getInstance().post(new OnNFCEvent(false));
                }
            }
        }



        try {
            // Matches on class names: this block handles fragments whose grandparent class is
            // BaseListFragment, and the next one handles direct subclasses. Any exception, such as
            // a null superclass, is printed and ignored.
            if(newFragment.getClass().getSuperclass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(newFragment.getClass().getSuperclass().getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
                ((BaseListFragment) newFragment).onVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any active Bluetooth scan is stopped on every page change, whichever page is shown.
        if(BluetoothManager.getInstance().isActive()) {
            BluetoothManager.getInstance().stopScan();
        }

        if(newFragment instanceof NewURLFragment) {
            NewURLFragment f = (NewURLFragment)newFragment;

            // onVisible runs for every URL page. The web-view steps below run only when the tapp
            // changed and the web view exists.
            f.onVisible();
            if(f.getWebView() != null && hasTappChanged) {
                Log.d("NewURLFragment", "Webview Height: " + f.getWebView().getHeight());
                if (!getInstance().isAnimating)
                    getInstance().hideWebviewScreenshot();

                // A web view shorter than 50 pixels goes through checkReload. A taller one is
                // reloaded, resumed and sent an onFocus visibility event.
                if (f.getWebView().getHeight() < 50) {
                    f.getWebView().checkReload();
                } else {
                    // wenn wir schon mal da waren hat der webview eine höhe
                    f.getWebView().reload();
                    f.getWebView().onResume();
                    f.getWebView().resumeTimers();
                    // triggers onFocus event in web pages
                    f.getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
                }
            }
        } else {
            // Pages other than URL pages always get the header toggle, a visible action bar and a
            // resized app icon.
            toggleTitleImage(showTitleImage);
            m_actionBarManager.showActionBar();
            resizeAppIcon(true);
        }

        // RSS and photo tapps run initFragment each time they become the current page.
        if(newFragment instanceof RSSTapp) {
            ((RSSTapp) newFragment).initFragment();
        }

        if(newFragment instanceof PhotosTapp) {
            ((PhotosTapp)newFragment).initFragment();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle indicator in line with the drawer state once creation and
        // restore are done. m_DrawerToggle must be non-null here.
        this.m_DrawerToggle.syncState();
    }

    /**
     * Runs from onAttachedToWindow, so it can run more than once. The first_start flag and
     * m_takeASelfieEventFired stop the delayed work from repeating.
     */
    private void scheduleUpdate() {
        Logger.enter();

        this.m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // first_start defaults to true. The first run starts SlitteDataService for all
                // data types and stores false, so later runs skip this request.
                if (Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)) {
                    SlitteActivity.this.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
                    Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false);
                }
            }
        }, 2000);

        if (SlitteApp.isProductDevice()) {
            // Login on emulator
            if (SlitteApp.isEmulator()) {

                // On an emulator, openTobitSession runs one second after scheduling.
                this.m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().openTobitSession(null, null, "tester@login.example", "PASSWORD_PLACEHOLDER");
                    }
                }, 1000);

                Process p = null;
                try {
                    // The process is destroyed in finally right after it is created. An
                    // IOException from exec is printed and p stays null.
                    p = Runtime.getRuntime().exec("su");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (null != p) {
                        p.destroy();
                    }
                }

            }

            // After 30 seconds, takeScreenshots runs if the counter is still below 2. The counter
            // is then set to 3, so later scheduled runs do nothing.
            this.m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SlitteActivity.this.m_takeASelfieEventFired < 2) {
                        SlitteActivity.this.m_takeASelfieEventFired = 3;
                        SlitteActivity.this.takeScreenshots();
                    }
                }
            }, 30000);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Logger.enter();
        super.onAttachedToWindow();
        // Scheduling here means the delays count from window attachment, when m_handler is
        // expected to be ready.
        scheduleUpdate();
    }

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
                   int tappID = 0;	// a name: not the tapp that PREF_LAST_SELECTED_TAPP selected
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
				if (mBounded) {
					unbindService(mBleServiceConnection);
				}
				bleServerService = null;
				mBounded = false;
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

		// The current tapp's caption button, whose tap runs the tapp's method
		final ActionBarWebButtonManager.WebButtonDataHolder webButton = ActionBarWebButtonManager.getInstance().getItem(m_navigationManager.getCurrentTappId());
		if (webButton != null)
			menu.add(webButton.strButtonText).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					webButton.loadJSMethod();
					return true;
				}
			});

	return super.onCreateOptionsMenu(menu);
	}

	@Subscribe
	public void onSaveWebButtonMethodEvent(OnSaveWebButtonMethodEvent _event)
	{
		m_navigationManager.onSaveWebButton(_event.getTab(), _event.getData());
		invalidateOptionsMenu();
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

		// Tapp IDs unknown to both TabManager and SubTappManager are ignored without any feedback;
		// names, show names and positions are looked up by SelectTabTask.
		if(_event.getType() != OnSelectTapEvent.TapEventType.TAPPID || TabManager.getINSTANCE().getTapp(_event.getTappID()) != null || SubTappManager.getINSTANCE().getSubTapp(_event.getTappID()) != null) {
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

/*
 * Main screen that routes bottom-bar tab changes, back presses, check-in prompts and event-bus
 * notifications for the app. Bottom navigation items keep the tapp ID as a decimal string in their
 * condensed title: addTabToBottomTabView writes it and setSelectedTabItem reads it back to choose
 * the checked item. Back presses are tried in a fixed order: the site overlay's web history, the
 * right drawer, the navigation manager, the lastTapps history, and finally a double-press exit.
 * Methods marked @Subscribe run when matching bus events are posted, and UI work from them is
 * pushed to the main thread. Tab-change and tapp-select events that arrive while paused are held
 * in m_tappsChanged and m_outStandingTappSelectEvent and handled in onPostResume.
 */
    // endregion

    private void addTabToBottomTabView(Tab tab) {
        // A null tab, null layout options or an EXCLUSIVE view mode leaves the bar untouched.
        if (tab == null || tab.getLayoutOptions() == null || tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            return;//Skip exclusive views or empty views
        }

        MenuItem selectedItem = null;
        //test if this is already set on the bottomNavigationView
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
                try {
                    if (Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString()) == tab.getTappID()) {
                        selectedItem = bottomNavigationView.getMenu().getItem(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selectedItem != null) {
            // Making the group checkable again undoes the uncheckable state setSelectedTabItem may
            // have set; exclusive mode keeps only one item checked.
            bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
            selectedItem.setChecked(true);
            return;//return here if we have already added the tab
        }

        if (tab.getTappID() != defaultGroupId) {
            //now add or replace  the current item
            if ((bottomNavigationView.getMenu().size() - 1) > -1) {
                MenuItem item = bottomNavigationView.getMenu().getItem((bottomNavigationView.getMenu().size() - 1));//load the last item
                Bitmap decodedImage = iconAsBitmap(tab.getIcon());

                item.setIcon(new BitmapDrawable(getResources(), decodedImage));
                item.setTitle(tab.getText());
                if (tab.getSubTapp() != null) {
                    // With a sub-tapp its ID is stored, so a later call with the same tab does not
                    // match in the scan above and rewrites the last slot again.
                    item.setTitleCondensed(String.valueOf(tab.getSubTapp().getTappID()));// use condensed title to store the tapId
                } else {
                    item.setTitleCondensed(String.valueOf(tab.getTappID()));// use condensed title to store the tapId
                }
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                item.setChecked(true);
            }

            // Reaches into the view tree: the first child of the bar is the menu view, and its
            // child at index size - 1 is the item view for the slot just rewritten, so both
            // indexes must stay in step.
            BottomNavigationMenuView itemView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);//first child = container
            BottomNavigationItemView childAt = (BottomNavigationItemView) itemView.getChildAt((bottomNavigationView.getMenu().size() - 1));//get the last child
            if (childAt != null) {
                // The badge is shown only for non-empty suffix text; it is found by R.id.rlBadge
                // and inflated only when absent, so repeated calls update one badge instead of
                // stacking new ones.
                if (tab.getSuffix() != null && tab.getSuffix().getText() != null && !TextUtils.isEmpty(tab.getSuffix().getText().getValue())) {
                    View badge = childAt.findViewById(R.id.rlBadge);
                    if (badge == null) {
                        badge = LayoutInflater.from(this).inflate(R.layout.badge_layout, childAt, false);
                        childAt.addView(badge);
                    }
                    TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                    tvBadge.setText(tab.getSuffix().getText().getValue());
                    tvBadge.setVisibility(View.VISIBLE);
                } else {//remove badge
                    childAt.removeView(childAt.findViewById(R.id.rlBadge));
                }
            }
            // Applied after each slot change to the whole bar.
            BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
        }
    }

    /**
     * Despite its name the argument is compared against tapp IDs stored in condensed titles, not
     * against a menu position.
     */
    private void setSelectedTabItem(int selectedItemPosition) {
        currentItem = null;
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null) {
                try {
                    // parseInt runs before the default check, so with defaultGroupId 5 and items
                    // titled "12" and "30", passing 5 checks "12", while an item with a
                    // non-numeric title throws and is skipped.
                    if (Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString()) == selectedItemPosition || selectedItemPosition == defaultGroupId) {
                        currentItem = bottomNavigationView.getMenu().getItem(i);
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // UI changes go through runOnUiThread so the method may be called from a background
        // thread.
        if (currentItem != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                    currentItem.setChecked(true);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //workaround - to not select any tab we need to set all to be not checkable
                    bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        Logger.enter();

        // if the chayns site is open within the slitte app we have to load the previous loaded url again
        if (vChaynsSite != null && rlChaynsContent != null && vChaynsSite.isShown()) {
            /**
             * if chayns sites has a webview history handle it here
             */
            if (webviewChaynsSite.canGoBack()) {
                // canGoBack ensures an entry exists at currentIndex - 1, so both lookups are in
                // range.
                WebBackForwardList historyList = webviewChaynsSite.copyBackForwardList();
                WebHistoryItem currentRecord = historyList.getItemAtIndex(historyList.getCurrentIndex());
                WebHistoryItem previousRecord = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1);
                try {
                    // Both URLs are parsed before goBack, so a malformed URL throws into the catch
                    // and this back press does nothing at all.
                    URL urlCurrentItem = new URL(currentRecord.getUrl());
                    URL urlPreviousItem = new URL(previousRecord.getUrl());
                    final String hostCurrentItem = urlCurrentItem.getHost();
                    final String hostPreviousItem = urlPreviousItem.getHost();
                    // if the host of the previous URL is equal to the host of the current sub url
                    // only go back and do not refresh the page
                    webviewChaynsSite.goBack();
                    // Same host only goes back; a different host also schedules a reload one
                    // second later, and the runnable checks the web view field for null when it
                    // fires.
                    if (!hostCurrentItem.equals(hostPreviousItem)) {
                        // if the host of the previous URL is not equal to the host of the current sub url
                        // wait 1 second and refresh the current page
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webviewChaynsSite != null) {
                                    webviewChaynsSite.reload();
                                }
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // With no web history left the overlay is closed, animated out, and the current
                // tapp is selected again so its content shows.
                closeExternalUrlInDrawer();
                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                onSelectTabEvent(new OnSelectTapEvent(TabManager.getINSTANCE().getCurrentTappId(), null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }
            return;
        }

        // if nav drawer open (right side) close it and return
        if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // closeDrawers closes every open drawer, not only the right one checked above.
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                }
            });

            return;
        }

        // if fragment could not handle back press - use own back press logic
        if (!m_navigationManager.onBackPressed()) {
            // go to last selected tapp if history exist - otherwise exit app
            if (lastTapps.size() > 0) {
                try {
                    // preset tapp next to select
                    Integer tappId = lastTapps.get(lastTapps.size() - 1);

                    // pop last tapp from history
                    lastTapps.remove(lastTapps.size() - 1);

                    // in case the next Tapp to go to is the first default one, show the chayns site again
                    if (tappId == firstTappId && vChaynsSite != null) {
                        vChaynsSite.setVisibility(View.VISIBLE);
                    }
                    // trigger tapp select
                    onSelectTabEvent(new OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                } catch (Exception e) {
                    // ignore errors on page change
                }
            } else {
                // else try to exit
                exit();
            }
        }
    }

    /**
     * First press shows the toast and arms m_bHasClickedBack for 500 ms; a second press in that
     * window backgrounds the app. Presses at 0 ms and 300 ms background it, while presses at 0 ms
     * and 700 ms just show the toast twice.
     */
    private void exit() {
        Logger.enter();

        if (m_toast == null) {
            m_toast = Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT);
        }

        if (m_bHasClickedBack) {
            m_toast.cancel();

            // Stops data transfers before the task is moved back; moveTaskToBack keeps the
            // activity alive rather than finishing it.
            EventBus.getInstance().post(new OnStopDataTransferEvent());

            moveTaskToBack(true);

            SlitteApp.setAppFromBackground(true);

            // A playing stream is stopped by sending the stop action to AudioStreamService through
            // startService.
            if (SlitteApp.isPlayStream()) {
                Intent i = new Intent(this, AudioStreamService.class);
                i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                i.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                startService(i);
            }
        } else {
            m_toast.show();
            m_bHasClickedBack = true;

            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();

                    m_bHasClickedBack = false;
                }
            }, 500);
        }
    }

    @Subscribe
    public void onCheckedInEvent(OnCheckedInEvent _event) {

        // save time of last check in
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());

        // The confirmation crouton is shown at once, before the server result is known.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
            }
        });
        // The network call runs off the UI thread; only status code 8 with a non-empty message
        // opens a dialog, and account data is reloaded whatever the result, including null.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                SlitteDataConnector dataConnector = new SlitteDataConnector();
                final ResponseStatus result = dataConnector.checkInUser();


                if (result != null && result.getStatusCode() == 8 && result.getStatusMessage() != null && !TextUtils.isEmpty(result.getStatusMessage())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
                        }
                    });
                }
                AccountManager.getInstance().loadAccountData();
            }
        });
    }

    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event) {
        Logger.enter();

        // Otto delivers on the posting thread, so the crouton is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }
        });
    }

    private void usePush() {
        Logger.enter();

        if (Build.VERSION.SDK_INT < 8) {
            return;
        }
    }

    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event) {
        // A sub-tapp change is handled as a full tabs change with the flag set to true.
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent _event) {
        Logger.enter();

        // defer the update until the activity is resumed
        if (m_activityPaused) {
            m_tappsChanged = true;
            return;
        }
        // execute the update in background
        new TabsChangedTask(this, _event).execute();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The pending select is replayed but not cleared here, so it fires again on each resume
        // while set.
        if (m_outStandingTappSelectEvent != null) {
            onSelectTabEvent(m_outStandingTappSelectEvent);
        }

        if (m_tappsChanged) {
            // The deferred tabs update runs 500 ms after resume and passes a null event.
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTabsChangedEvent(null);
                }
            }, 500);

            m_tappsChanged = false;
        }

        AppModeSettings settings = SlitteApp.getAppModeSettings();
        // App mode needs a positive tapp ID and the enabled flag; when the tab exists,
        // KioskTappActivity is started on every resume.
        if (settings.getTappId() > 0 && settings.isEnabled()) {

            Tab appModeTapp = TabManager.getINSTANCE().getTapp(settings.getTappId());

            if (appModeTapp != null) {
                Intent intent = new Intent(this, KioskTappActivity.class);
                // Both flags are reset on the Tab object held by TabManager before it is passed as
                // an extra.
                appModeTapp.setInjectHeader(false);
                appModeTapp.setUrlLoaded(false);
                intent.putExtra("INTENT_EXTRA_TAPP", appModeTapp);
                startActivity(intent);
            }
        }
    }

    @Subscribe
    public void onSlitteDataDownloadComplete(final OnUpdateCompleteEvent _event) {
        Logger.enter();

        // Audio button and footer are refreshed on the UI thread after every completed download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAudioButtonState();
                updateFooter();
            }
        });

        _event.getDataType().ordinal();

        // The check-in prompt is attempted 200 ms later, and only when the app is in the
        // foreground at that moment.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);

    }

    /**
     * Returns null when the adapter is missing, "0" when the current tapp is not found, otherwise
     * the tapp's name.
     */
    private String getCurrentTabName() {
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult renderedTapp = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            Tab tapp = renderedTapp != null ? renderedTapp.getTapp() : null;
            return tapp != null ? tapp.getName() : "0";
        }

        return null;
    }

    private void showCheckinDialog() {
        // The default 0 puts the last show at the epoch, so the first run is always before the
        // boundary.
        long lastCheckinShowTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);
        Time lastCheckinShowTime = new Time();
        lastCheckinShowTime.set(lastCheckinShowTimestamp);

        // The boundary is today at hour 6 with the current minute and second kept: at 14:25:10 it
        // is today 06:25:10, so a prompt shown yesterday at 20:00 allows a new one while one shown
        // today at 07:00 does not.
        Time realNow = new Time();
        realNow.set(System.currentTimeMillis());
        realNow.hour = 6;
        // renew at 6:00am in the morning each day
        realNow.normalize(true);

        // reset at 6:00 o'clock in the morning
        if (lastCheckinShowTime.before(realNow)) {
            // if user has to check in
            if (m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice())) {
                // The timestamp is stored only when visibility is reported true, so a false result
                // lets the next download re-check.
                checkPlacesCheckinVisibilty(new IValueCallback<Boolean>() {
                    @Override
                    public void callback(Boolean visible) {
                        if (visible) {
                            // remember last checkin dialog
                            Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", System.currentTimeMillis());
                            // The CheckIn button starts LoginManager.checkin with the activity's
                            // callback manager; the cancel button has no listener.
                            DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LoginManager.getInstance().checkin(SlitteActivity.this, getCallbackManager());
                                }
                            }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports through the callback whether a check-in prompt applies; a null callback makes it a
     * no-op, and a disconnected API client or empty FB access token reports false at once.
     */
    private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
        if (callback == null) {
            return;
        }
        if (!SlitteApp.isGoogleApiClientConnected()) {
            callback.callback(false);
            return;
        }

        //only if logged in with Facebook
        if (TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken())) {
            callback.callback(false);//we need to callback before leaving
            return;
        }

        // Uses the same daily boundary as showCheckinDialog, but compared with the last successful
        // check-in saved by onCheckedInEvent.
        long lastCheckinTimestamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
        Time lastCheckinTime = new Time();
        lastCheckinTime.set(lastCheckinTimestamp);

        Time realNow = new Time();
        realNow.set(System.currentTimeMillis());
        realNow.hour = 6;
        // renew at 6:00am in the morning each day
        realNow.normalize(true);

        //if the last checkin wasn't today
        if (lastCheckinTime.before(realNow)) {
            //check model for max distance setting
            double maxDistanceFromPlace = SettingsManager.getINSTANCE().getMaxCheckInDistance();
            // A missing or non-positive max distance disables the prompt.
            if (maxDistanceFromPlace <= 0) {
                // no max distance set
                callback.callback(false);
                return;
            }
            //place coords for calculating the distance
            final Location placeLocation = new Location("passive");
            placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
            placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());
            // From API 23 on, without location permission, a reason dialog is shown unless the
            // user opted out; its preference defaults to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
                boolean checkInPermissionDialogVisible = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", true);
                if (checkInPermissionDialogVisible) {
                    m_permissionLocationDialogShowing = true;
                    DialogManager.showPermissionReasonDialog(SlitteActivity.this, R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN, new IValueCallback<Integer>() {
                        @Override
                        public void callback(Integer value) {
                            // 1 = request permission, -1 = never ask again
                            if (value == 1) {
                                PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                    @Override
                                    public void callback(Boolean _value) {
                                        if (_value) {
                                            Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                                            if (lastKnownLocation == null) {
                                                Logger.i("Keine Location verfügbar");
                                                callback.callback(false);
                                                return;
                                            }
                                            // distanceTo returns meters, so with a max distance of
                                            // 100 a device 80 m from the place reports true.
                                            if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                                                callback.callback(true);
                                            }
                                        } else {
                                            callback.callback(false);
                                        }
                                    }
                                });
                            } else if (value == -1) {
                                // Storing false means later checks skip the dialog entirely on
                                // this branch.
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PERMISSION_LOCATION_CHECKIN_DIALOG", false);
                            }
                        }
                    });
                }

            } else {
                Location lastKnownLocation = GPSManager.getINSTANCE().getLastKnownLocation();
                if (lastKnownLocation == null) {
                    Logger.i("Keine Location verfügbar");
                    callback.callback(false);
                    return;
                }

                // Same distance test as the permission path, used when permission is already held
                // or the API level is below 23.
                if (lastKnownLocation.distanceTo(placeLocation) <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
                    callback.callback(true);
                    return;
                }
            }
        }

        // Reached when the last check-in is after the boundary or the device is too far, and also
        // straight after the permission-dialog branch, which has no return of its own.
        callback.callback(false);
    }

    private void versionCheck() {
        Logger.enter();

        // Runs off the UI thread and checks only when a network connection exists; the activity is
        // handed to ClientVersionChecker as its IClientVersionChecker.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    ClientVersionChecker clientVersionChecker = new ClientVersionChecker(SlitteActivity.this);
                    clientVersionChecker.checkVersion(SlitteApp.getAppContext());
                }
            }
        });
    }

/*
 * Hosts the main app screen and links scroll events, the navigation manager's current fragment and
 * the shared web views to the app icon, the action bar, file uploads and NFC card reading. Scroll
 * callbacks go through onTappScroll to the action bar manager, and then resizeAppIcon animates the
 * icon with the inner Property classes. Those classes share the appIconParams field, which each
 * get() refreshes before the matching set() writes to it. Most fragment-facing methods look up the
 * current fragment at call time and post their work to the UI thread. NFC foreground dispatch
 * sends matching tags back to this activity, and checkIntentAndInitNewCard turns a card id into
 * account events.
 */


    /**
     * Animates the icon's bottom margin. get() reloads appIconParams from the icon before
     * returning the value, so set() writes into the params the icon currently holds.
     */
    class BottomMarginProperty extends Property<View, Integer> {

        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        /**
         * ObjectAnimator calls this to read the start value, because resizeAppIcon gives only an
         * end value. This call also refreshes the shared appIconParams.
         */
        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.bottomMargin;
        }

        /**
         * Depends on a prior get() having filled appIconParams; changing the margin field only
         * takes effect after requestLayout.
         */
        @Override
        public void set(View object, Integer value) {

            appIconParams.bottomMargin = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Same get/set contract as BottomMarginProperty, applied to the top margin; the value may be
     * negative when it animates toward app_icon_top_margin_minus.
     */
    class TopMarginProperty extends Property<View, Integer> {

        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.topMargin;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.topMargin = value;

            appIcon.requestLayout();
        }
    }


    /**
     * Animates the icon's layout width through the shared appIconParams; HeightProperty receives
     * the same target, so the icon stays square.
     */
    class WidthProperty extends Property<View, Integer> {

        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.width;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.width = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Animates the icon's layout height with the same shared-params contract as WidthProperty.
     */
    class HeightProperty extends Property<View, Integer> {

        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View object)
        {

            appIcon.requestLayout();
            appIconParams = ((ViewGroup.MarginLayoutParams) appIcon.getLayoutParams());

            return appIconParams.height;
        }

        @Override
        public void set(View object, Integer value) {

            appIconParams.height = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Animates a uniform padding. Only the bottom padding is read as the start value, and set()
     * applies the value to all four sides.
     */
    class PaddingProperty extends Property<View, Integer> {

        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View object)
        {
            // This reflects the whole padding only while all four sides are equal, as set() and
            // setAppIconSize keep them.
            return appIcon.getPaddingBottom();
        }

        @Override
        public void set(View object, Integer value) {
            appIcon.setPadding(value, value, value, value);

            appIcon.requestLayout();
        }
    }


    /**
     * Sets the icon to the big or small layout at once, without animation. It does not change
     * topReached, so resizeAppIcon's next decision still follows the last animation it started.
     */
    public void setAppIconSize(boolean _blnAppIconBig)
    {

        if (appIcon == null)
        {
            return;
        }

        if (locationID == 378)
        {
            return;
        }

        clipOnParents(appIcon, false);

        // A new RelativeLayout.LayoutParams replaces the icon's previous params, so earlier layout
        // rules are not carried over. Both branches start from the square small size.
        RelativeLayout.LayoutParams iconLayoutParams =
                new RelativeLayout.LayoutParams(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
                        SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal));

        if (!_blnAppIconBig)
        {

            // Small layout: only a left margin, and padding is cleared, so it matches the end
            // state of the shrink animation.
            iconLayoutParams.setMargins(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin), 0, 0, 0);

            appIcon.setLayoutParams(iconLayoutParams);

            appIcon.setPadding(0, 0, 0, 0);
        }
        else
        {
            // Big layout uses the same dimensions as the grow animation in resizeAppIcon, so
            // instant and animated results agree.
            iconLayoutParams.setMargins(0, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus),
                    0, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin));
            iconLayoutParams.width  = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
            iconLayoutParams.height = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);

            appIcon.setLayoutParams(iconLayoutParams);

            int dp10px = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
            appIcon.setPadding(dp10px, dp10px, dp10px, dp10px);

            appIcon.requestLayout();
        }

    }

    /**
     * Animates the icon between big and small and uses topReached so repeated scroll events with
     * the same flag do not restart an animation. For example, calls with false, false, true start
     * a shrink, then nothing, then a grow.
     */
    public void resizeAppIcon(boolean _blnAppIconBig)
    {
        // Returns without change on API level 17 and below.
        if (Build.VERSION.SDK_INT <= 17)
        {
            return;
        }

        // Keine Größenänderung wenn kein Titelbild vorhanden und nicht eingeloggt
        if (!TabManager.getINSTANCE().withTitleImage && !LoginManager.getInstance().isLoggedIn())
        {
            return;
        }

        if (appIcon == null)
        {
            return;
        }

        if (locationID == 378)
        {
            return;
        }


        // A grow request only runs while topReached is true, which means a shrink must have
        // started before.
        if (_blnAppIconBig)
        {

            if (topReached)
            {
                appIconMargin       = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus);
                appIconBottomMargin = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin);
                int appIconWidthHeight  = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
                SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
                int appIconPadding      = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);

                PropertyValuesHolder wValuesHolder =  PropertyValuesHolder.ofInt(new WidthProperty(), appIconWidthHeight);

                PropertyValuesHolder hValuesHolder =  PropertyValuesHolder.ofInt(new HeightProperty(), appIconWidthHeight);

                PropertyValuesHolder tValuesHolder =  PropertyValuesHolder.ofInt(new TopMarginProperty(), appIconMargin);

                PropertyValuesHolder bValuesHolder =  PropertyValuesHolder.ofInt(new BottomMarginProperty(), appIconBottomMargin);

                PropertyValuesHolder pValuesholder =  PropertyValuesHolder.ofInt(new PaddingProperty(), appIconPadding);

                // Each holder has only an end value, so the animator reads the current margins,
                // size and padding through the Property getters when it starts.
                final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(appIcon, tValuesHolder,  bValuesHolder, wValuesHolder, hValuesHolder, pValuesholder);

                // A Handler built without arguments uses the calling thread's Looper. Posting
                // starts the animation on a later pass of that thread's message loop instead of
                // inside the current call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        oa.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));

                        oa.setInterpolator(new DecelerateInterpolator());

                        oa.start();
                    }
                });

                // Cleared at once, not when the animation ends, so a second grow request during
                // the animation is ignored.
                topReached = false;


            }
        }
        else if (!topReached)
        {

            // Width and height both use menu_header_user_height_normal, the same square size that
            // setAppIconSize gives the small icon.
            int dp164x = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

            int dp164y = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);


            PropertyValuesHolder wValuesHolder = PropertyValuesHolder.ofInt(new WidthProperty(), dp164x);

            PropertyValuesHolder hValuesHolder = PropertyValuesHolder.ofInt(new HeightProperty(), dp164y);

            PropertyValuesHolder tValuesHolder = PropertyValuesHolder.ofInt(new TopMarginProperty(), 0);

            PropertyValuesHolder bValuesHolder = PropertyValuesHolder.ofInt(new BottomMarginProperty(), 0);

            PropertyValuesHolder pValuesholder = PropertyValuesHolder.ofInt(new PaddingProperty(), 0);

            final ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(appIcon, tValuesHolder, bValuesHolder, wValuesHolder, hValuesHolder, pValuesholder);

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    oa.setDuration(SlitteApp.getAppContext().getResources().getInteger(R.integer.app_icon_resize_duration));

                    oa.setInterpolator(new DecelerateInterpolator());

                    oa.start();
                }
            });

            // Set when the shrink is posted, which allows the next grow request.
            topReached = true;

        }
    }

    @Override
    public void onTappScroll(int _intHorizontal, int _intVertical)
    {

        // The action bar manager receives the offsets first and updates actionBarBig, which is
        // read below.
        m_actionBarManager.onTappScroll(_intHorizontal, _intVertical);

        // An offset of exactly 0,0 forces the big state whatever the manager decided, so returning
        // to the origin always requests the large icon.
        if ((_intHorizontal == 0) && (_intVertical == 0))
        {
            m_actionBarManager.actionBarBig = true;
        }



        resizeAppIcon(m_actionBarManager.actionBarBig);
    }

    /**
     * Stores the flag in TabManager on the calling thread, which resizeAppIcon reads. The view
     * change is posted to the UI thread.
     */
    public void toggleTitleImage(boolean _blnShowImage)
    {
        TabManager.getINSTANCE().withTitleImage = _blnShowImage;

        final boolean blnShowImage = _blnShowImage;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment is only relaid out when hideTitleImage returns true; any other
                // fragment type is skipped.
                if(m_actionBarManager.hideTitleImage(!blnShowImage))
                {
                    Fragment fragment = m_navigationManager.getCurrentFragment();
                    if(fragment instanceof NewURLFragment)
                    {
                        ((NewURLFragment)fragment).recalculateView();
                    }
                    else if(fragment instanceof BaseListFragment)
                    {
                        ((BaseListFragment)fragment).recalculateView();
                    }
                }
            }
        });
    }

    /**
     * Posts a relayout of the current fragment to the UI thread; fragments that are neither
     * NewURLFragment nor BaseListFragment are skipped.
     */
    public void recalculateViews()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment fragment = m_navigationManager.getCurrentFragment();
                if(fragment instanceof NewURLFragment)
                {
                    ((NewURLFragment)fragment).recalculateView();
                }
                else if(fragment instanceof BaseListFragment)
                {
                    ((BaseListFragment)fragment).recalculateView();
                }
            }
        });
    }


    @Override
    public float getScrollY()
    {
        return m_actionBarManager.getScrollY();
    }

    @Override
    public void showActionBar()
    {
        m_actionBarManager.showActionBar();
    }

    @Override
    public UploadImageCall.Options getImageOptions()
    {
        // Returns null unless the current fragment is a NewURLFragment with a web view; the
        // options come from that web view's call handler.
        Fragment frag = m_navigationManager.getCurrentFragment();

        if (frag != null
                && frag instanceof NewURLFragment
                && ((NewURLFragment) frag).getWebView() != null)
        {
            return ((NewURLFragment) frag).getWebView().getChaynsCalls().getImageOptions();
        }

        return null;
    }


    @Override
    public String getFileUploadServer()
    {

        // The site web view takes priority only while its container is visible. Otherwise the
        // current fragment's web view is used, and null comes back if there is none.
        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE)
        {
            return webviewChaynsSite.getChaynsCalls().getFileUploadServerUrl();
        }
        else
        {
            Fragment frag = m_navigationManager.getCurrentFragment();

            if (frag != null
                    && frag instanceof NewURLFragment
                    && ((NewURLFragment) frag).getWebView() != null)
            {
                return ((NewURLFragment) frag).getWebView().getChaynsCalls().getFileUploadServerUrl();
            }
        }

        return null;
    }

    @Override
    public View getSnackbarContainer()
    {
        return vSnackbarContainer;
    }


    @Override
    public Globals.eUserModes getUserMode() {
        return m_userMode;
    }

    @Override
    public boolean isAdmin() {
        // Admin status is membership in UAC group 1 as reported by SlitteApp.
        return (SlitteApp.isInUACGroup(1));
    }

    @Override
    public void toggleMode(Globals.eUserModes _userMode) {
        // Enum values other than Admin and User fall through and do nothing.
        switch (_userMode) {
            case Admin:
                toggleAdminMode(true);
                break;
            case User:
                toggleUserMode();
                break;

        }
    }

    @Override
    public void recalculateFABMargin()
    {
        if(vSnackbarContainer != null)
        {
            // Cleared first, so a fragment that is not a CallBridge, or that reports no margin,
            // leaves no old padding behind.
            vSnackbarContainer.setPadding(0,0,0,0);

            Fragment fragment = m_navigationManager.getINSTANCE().getCurrentFragment();
            if(fragment != null && fragment instanceof IChaynsWebView.CallBridge)
            {
                int margin = ((IChaynsWebView.CallBridge)fragment).getFABMargin();

                if(margin > 0)
                {
                    // The shadow height is taken off the reported margin: a margin of 100 px with
                    // a shadow of 8 px gives a bottom padding of 92 px.
                    vSnackbarContainer.setPadding(0, 0, 0, margin - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height));
                }
            }

        }
    }

    /**
     * Reloads the current tapp from the Tab kept as its web view's tag; nothing loads if the tag
     * is null or the fragment is not a NewURLFragment.
     */
    public void reloadTapp()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment frag = m_navigationManager.getCurrentFragment();

                if (frag instanceof NewURLFragment)
                {
                    NewURLFragment uFrag = (NewURLFragment) frag;
                    Tab clickTab = (Tab)uFrag.getWebView().getTag();
                    if(clickTab != null)
                    {
                        uFrag.getWebView().loadUrl(clickTab.getUrl());

                    }
                }
            }
        });

    }

    /**
     * Posts to the UI thread and leaves the decision to reload to the current NewURLFragment's web
     * view.
     */
    public void checkReloadAdminModeTapp()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Fragment frag = m_navigationManager.getCurrentFragment();

                if (frag instanceof NewURLFragment)
                {
                    NewURLFragment uFrag = (NewURLFragment) frag;
                    uFrag.getWebView().checkAdminReload();
                }
            }
        });

    }

    //region Version Check Callbacks
    @Override
    public void callbackClientVersionCheckResult(final ClientVersionChecker.eVersionCheckStati _eStatus, final String _strMessage) {
        Logger.enter();

        // WARNING shows a dialog with true and no listener. STOP shows one with false and a
        // listener that ends the activity when clicked. OK does nothing.
        if (_eStatus == ClientVersionChecker.eVersionCheckStati.WARNING) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, null, true);
                }
            });
        }
        else if (_eStatus == ClientVersionChecker.eVersionCheckStati.STOP) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showOkDialog(SlitteActivity.this, _strMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                }
            });
        }
        else if (_eStatus == ClientVersionChecker.eVersionCheckStati.OK) {
            // Nichts zu tun
        }

    }

    //endregion

    public void enableNFC()
    {
        // Registers foreground dispatch so that, while this activity is in front, tag and tech
        // discoveries come to it. Errors are only logged.
        Logger.enter();

        try
        {
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            IntentFilter filtertech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

            IntentFilter[] filtersArray = new IntentFilter[] { filter, filtertech };

            // SINGLE_TOP lets an instance already at the top of the task get the tag intent
            // instead of a new instance being launched.
            Intent intent_nfc = new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


            PendingIntent pi = PendingIntent.getActivity(this, 0, intent_nfc, 0);

            // for MIFARE Ultralight cards
            String[][] techListsArray = new String[][] { new String[] { MifareUltralight.class.getName() } };

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null) {
                // Android requires the activity to be in the foreground for this call; an
                // exception is caught below instead of propagating.
                nfcAdapter.enableForegroundDispatch(this, pi, filtersArray, techListsArray);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Logger.e(ex.getMessage());
        }

     }

    /**
     * Keeps dispatch on when the app mode settings say NFC is always enabled. Otherwise it
     * unregisters and swallows any exception.
     */
    public void disableNFC()
    {
        Logger.enter();

        if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled() )
        {

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter != null)
            {
                try
                {
                    nfcAdapter.disableForegroundDispatch(this);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses a server session id of 0.
     */
    private boolean checkIntentAndInitNewCard(String _strIdCard)
    {
        return checkIntentAndInitNewCard(_strIdCard,0 );
    }

    /**
     * Returns true only for a non-null id when the current fragment is a NewURLFragment whose web
     * view has NFC enabled. Callers get false in every other case and nothing is posted.
     */
    private boolean checkIntentAndInitNewCard(String _strIdCard, int _intServerSessionID)
    {

        if (_strIdCard != null)
        {
            Fragment fragment = m_navigationManager.getINSTANCE().getCurrentFragment();

            if (fragment instanceof NewURLFragment)
            {

                NewURLFragment webviewfragment = (NewURLFragment) fragment;

                if (webviewfragment.getWebView() != null && webviewfragment.getWebView().isNFCEnabled())
                {

                    Logger.e("PersonID ID:" + _strIdCard);

                    // The account lookup runs on the calling thread, before the UI-thread work
                    // below.
                    final Account account = AccountManager.getInstance().loadAccountForPersonId(_strIdCard);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null account shows the not-found notification, and a found account
                            // shows its person id. Both cases still post an OnProCardEvent.
                            if(account == null )
                            {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            }
                            else
                            {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                            }

                            // Posted even when account is null, so subscribers must handle a
                            // missing account.
                            EventBus.getInstance().post(new OnProCardEvent(account));
                        }
                    });

                    return true;
                }

            }
        }

        return false;
    }

/*
 * Hosts the main screen and reacts to bus events for NFC tags, audio stream state, file chooser
 * callbacks and an automated screenshot run. An NFC event goes either to the chayns site web view,
 * when that view is shown, or to the current NewURLFragment's web view. That web view's flags
 * decide whether a recognition service is started, an RFID is posted, or the tag is resolved to an
 * account and announced. The audio handlers keep the play/stop button's icon and visibility in
 * step with the stream URL, the Wi-Fi-only preference and the global play state, while selfie
 * events, once two have arrived, start a timed handler sequence that captures the root view, opens
 * the drawer and then opens settings.
 */

    /**
     * Returns true only when the intent carries one of the three NFC discovery actions and the
     * fragment is a NewURLFragment whose web view has NFC enabled; every other case, including a
     * null intent or fragment, returns false with no side effects. With _onlyNotification true the
     * phone does not vibrate and no OnProCardEvent is posted, so only the notification appears.
     */
    private boolean checkIntentAndInitNewCard(Intent intent,
            boolean _onlyNotification, Fragment fragment) {
        Logger.enter();
        if (intent != null) {
            if (fragment instanceof NewURLFragment) {
                NewURLFragment urlFragment = (NewURLFragment) fragment;
                if(urlFragment.getWebView() != null){
                    if (urlFragment.getWebView().isNFCEnabled()) {
                    String action = intent.getAction();
                    if ((NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                            || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED
                            .equals(action))) {

                        if (!_onlyNotification) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Pattern is a 0 ms delay, then 150 ms on, 100 off, 150 on, 100 off;
                            // the -1 plays it once without repeating.
                            v.vibrate(new long[] { 0, 150, 100, 150, 100 }, -1);
                        }

                        NFCReader nfcReader = new NFCReader();
                        final String nfcID = nfcReader
                                .getDataFromIntent(intent);
                        Logger.e("NFC ID:" + nfcID);
                        // The lookup runs on the caller's thread, a background task when called
                        // from onNFCReceivedFromService; only the user-facing results are moved to
                        // the main thread below.
                        final Account account = AccountManager.getInstance().loadAccountForRFID(
                                nfcID);

                        // A null account produces the "not found" message; otherwise the person ID
                        // is formatted into the recognized message, so person 1234 fills the
                        // placeholder with "1234".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (account == null) {
                                    EventBus.getNotificationInstance()
                                            .post(new OnShowNotificationEvent(
                                                    SlitteApp
                                                            .getAppContext()
                                                            .getString(
                                                                    R.string.no_account_with_this_card_found)));
                                } else {
                                    EventBus.getNotificationInstance()
                                            .post(new OnShowNotificationEvent(
                                                    String.format(
                                                            SlitteApp
                                                                    .getAppContext()
                                                                    .getString(
                                                                            R.string.this_card_with_is_reconized),
                                                            account.getPersonId()
                                                                    + "")));
                                }

                                if (!_onlyNotification) {
                                    // The event carries the looked-up account even when it is
                                    // null.
                                    EventBus.getInstance().post(
                                            new OnProCardEvent(account));
                                }
                            }
                        });

                        return true;
                    }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Captures the current fragment on the posting thread, then decides in a background task. The
     * chayns site web view wins when it and its view exist and the view is shown; otherwise a
     * current NewURLFragment's web view is used. In either, recognition mode hands the raw intent
     * to NFCRecognitionCheckService and stops; otherwise RFID callback mode posts the tag read by
     * NFCManager, and person ID callback mode resolves the tag to an account with vibration.
     */
    @Subscribe
    public void onNFCReceivedFromService(OnNFCReceivedFromSystemIntentEvent _event){
        final Fragment currentFragment = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
                    if (webviewChaynsSite.isNFCRecognitionOn()) { 
                        // The service receives the tag intent plus the web view's configured
                        // recognition interval and vibrate setting as extras.
                        Intent serviceIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                        serviceIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                        serviceIntent.putExtra("INTENT_EXTRA_INTERVAL", webviewChaynsSite.getChaynsCalls().getNFCRecognitionInterval());
                        serviceIntent.putExtra("INTENT_EXTRA_VIBRATE", webviewChaynsSite.getChaynsCalls().getNFCRecognitionVibrate());
                        // A failure to start the service is only printed; the intent is still
                        // cleared and handling ends.
                        try {
                            SlitteApp.getAppContext().startService(serviceIntent);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // Clears the activity's intent so a later getIntent() no longer returns
                        // this tag intent.
                        setIntent(null);
                        return;
                    }
                    else{
                        if (webviewChaynsSite.isNFCRfidCallbackOn()) {
                            String tag = NFCManager.getInstance().getRFID(
                                    _event.getIntent(), true);
                            // Posting the RFID does not end the handling; the person ID check
                            // below can still run for the same tag.
                            EventBus.getInstance().post(new OnProCardEvent(tag));
                        }
                        if (webviewChaynsSite.isNFCPersonIDCallbackOn()) {
                            // Reaches an account only when currentFragment is a NewURLFragment
                            // with NFC enabled, since checkIntentAndInitNewCard checks that
                            // itself.
                            checkIntentAndInitNewCard(_event.getIntent(), false,
                                    currentFragment);
                            setIntent(null);
                            return;
                        }
                        setIntent(null);
                    }
                }
                else if(currentFragment instanceof NewURLFragment){
                    NewURLFragment newUrlFragment = (NewURLFragment) currentFragment;
                    if (newUrlFragment.getWebView() != null) {
                        if (newUrlFragment.getWebView().isNFCRecognitionOn()) {
                            Intent serviceIntent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                            serviceIntent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                            serviceIntent.putExtra("INTENT_EXTRA_INTERVAL", newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                            serviceIntent.putExtra("INTENT_EXTRA_VIBRATE", newUrlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
                            try {
                                SlitteApp.getAppContext().startService(serviceIntent);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            setIntent(null);
                            return;
                        }
                        else{
                            if (newUrlFragment.getWebView().isNFCRfidCallbackOn()) {
                                String tag = NFCManager.getInstance().getRFID(
                                        _event.getIntent(), true);
                                EventBus.getInstance().post(new OnProCardEvent(tag));
                            }
                            if (newUrlFragment.getWebView().isNFCPersonIDCallbackOn()) {
                                checkIntentAndInitNewCard(_event.getIntent(), false,
                                        currentFragment);
                                setIntent(null);
                                return;
                            }
                        }
                    }
                    setIntent(null);
                }
                
                checkIntentAndInitNewCard(_event.getIntent(), true,
                        null);
                setIntent(null);
            }
        });
    }

    /**
     * setIntent runs before super, so getIntent() inside and after this method already returns the
     * new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logger.enter();
        setIntent(intent);
        super.onNewIntent(intent);

        if (intent != null) {
            // Drop the intercom notification type from the splash notification intent
            if (getIntent() != null
                    && getIntent().getAction() != null
                    && getIntent().getAction().equals(
                            "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
                if (getIntent().hasExtra("type")) {
                    // The match ignores case, so "intercomnoti" is removed as well; any other type
                    // value stays on the intent.
                    if (getIntent().getStringExtra("type").equalsIgnoreCase(
                            "IntercomNoti")) {
                        getIntent().removeExtra("type");
                    }
                }
            }

            if (intent.hasExtra("jsonPush")) {
                Gson gson = new Gson();
                JsonPushKeyModel model = gson.fromJson(
                        intent.getStringExtra("jsonPush"),
                        JsonPushKeyModel.class);
            }
        }
    }

    /**
     * Each event raises the counter until it reaches 2 and schedules a check 5 s later; the first
     * check that finds exactly 2 sets it to 3 and starts the run. Trace: event one gives 1 and its
     * check does nothing; event two gives 2 and a pending check starts the run; later events leave
     * 3 in place, so their checks never match.
     */
    @Subscribe
    public void onTakeASelfie(OnTakeASelfie selfie) {
        Logger.enter();
        if (m_takeASelfieEventFired < 2)
            m_takeASelfieEventFired++;
        // call with a delay to make a screenshot
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (m_takeASelfieEventFired == 2) {
                    m_takeASelfieEventFired = 3; // 3 marks the screenshots as started
                    takeScreenshots();
                }

            }
        }, 5000);
    }

    /**
     * Timeline: 1 s after the call screenshot 1 is written; the two inner delays count from when
     * that capture finishes, so the drawer opens about 2 s later and about 7 s later screenshot 2
     * is taken with the drawer open, after which settings slides in from the right.
     */
    private void takeScreenshots() {
        Logger.enter();
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                takeScreenshot(1);
                // Open the drawer menu
                m_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The drawer call is posted to the UI thread explicitly, whatever thread
                        // the handler runs on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        });

                    }
                }, 2000);
                // Second screenshot, then start settings
                m_handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        takeScreenshot(2);
                        startActivity(new Intent(SlitteActivity.this,
                                SlittePreferenceActivity.class));
                        overridePendingTransition(
                                R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    }
                }, 7000);
            }
        }, 1000);
    }

    /**
     * Writes two PNGs named after the location with _nr as suffix: the root view as drawn, and a
     * composite of that view with the buttonbar drawable beneath it, scaled to 480x800 and saved
     * with a further suffix. Only the first file is passed to the media scanner.
     */
    private void takeScreenshot(final int _nr) {
        Logger.enter();

        // create bitmap screen capture

        String folder = "/sdcard/";
        // Emulator runs write to the shared screenshots folder, devices to the storage root path.
        if (SlitteApp.isEmulator()) {
            folder = "/mnt/shared/Screenshots/";
        }

        View rootView = m_navigationManager.getRootView();
        // The black background fills any transparent areas of the captured view.
        rootView.setBackgroundColor(Color.BLACK);
        // The drawing cache must be on for getDrawingCache to return a bitmap; it is turned off
        // again after the bitmaps are recycled.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootView.getDrawingCache();
        String locationName = SlitteApp.getAppContext()
                .getString(R.string.location_name);
        // Cleans the location name so it can form part of the file name.
        locationName = StaticMethods.removeInvalidCharsForScreenshots(locationName);
        File imageFile = new File(folder + locationName + "-" + _nr + ".png");
        OutputStream fout;
        try {
            // createNewFile leaves an existing file in place and the stream then overwrites it, so
            // a rerun replaces earlier screenshots of the same number.
            imageFile.createNewFile();
            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Overlay the buttonbar
        Bitmap cs = rootView.getDrawingCache();
        
        // Full display metrics
        DisplayMetrics metricsNoTitle = new DisplayMetrics();
        // Real metrics cover the whole physical display, so the composite can be taller than the
        // captured view when system bars take space.
        getWindowManager().getDefaultDisplay().getRealMetrics(metricsNoTitle);
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turning off inScaled decodes the bar at its own pixel size without density scaling, so
        // it lines up pixel for pixel with the capture.
        opt.inScaled = false;
        Bitmap buttonbar = BitmapFactory.decodeResource(this.getResources(), R.drawable.buttonbar, opt);
        
        // RGB_565 has no alpha channel, so the composite is fully opaque.
        Bitmap comboImage = Bitmap.createBitmap(metricsNoTitle.widthPixels, metricsNoTitle.heightPixels, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(comboImage);
        canvas.drawBitmap(comboImage, new Matrix(), null);

        canvas.drawBitmap(cs, 0, 0, null);

        Rect buttonBarSource = new Rect(0, 0, buttonbar.getWidth(),
                buttonbar.getHeight());
        Rect buttonBarDest = new Rect(buttonBarSource);

        // Places the bar directly under the captured view: with a 1080x1794 capture and a
        // 126-pixel bar, the bar covers rows 1794 to 1919 of a 1920-pixel display; any part past
        // the composite's edge is clipped.
        buttonBarDest.offset(0, cs.getHeight());

        canvas.drawBitmap(buttonbar, buttonBarSource, buttonBarDest, null);

        // save amazon optimized comboImage
        Bitmap amazonImage = Bitmap.createScaledBitmap(comboImage, 480, 800,
                true);

        // The scaled copy always has a 480x800 aspect, so a display of another ratio ends up
        // stretched in this file.
        File amazonFile = new File(folder + locationName + "-" + _nr
                + "_amazon.png");
        OutputStream fout2;
        try {
            amazonFile.createNewFile();
            fout2 = new FileOutputStream(amazonFile);
            amazonImage.compress(Bitmap.CompressFormat.PNG, 100, fout2);
            fout2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every bitmap is recycled once written, so none may be used after this point.
        amazonImage.recycle();
        buttonbar.recycle();
        comboImage.recycle();
        cs.recycle();
        bitmap.recycle();
        rootView.setDrawingCacheEnabled(false);

        // tell android that we created a new file

        MediaScannerConnection.scanFile(SlitteApp.getAppContext(),
                new String[] { imageFile.toString() }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.i("ExternalStorage", "Scanned " + path + ":");
                        Logger.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    /**
     * Stores the play state globally even when no button exists; with a button, the icon is
     * swapped on the UI thread and checkAudioButtonState may then hide it again if there is no
     * stream URL or Wi-Fi is required but absent.
     */
    @Subscribe
    public void onAudioStreamStatusChange(
            final OnAudioStreamStatusChangedEvent _event) {
        SlitteApp.setIsPlayStream(_event.isIsPlaying());
        if (m_miPlayStream != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (_event.isIsPlaying()) {
                        m_miPlayStream
                                .setImageResource(R.drawable.ic_action_stop_stream);
                    } else {
                        m_miPlayStream
                                .setImageResource(R.drawable.ic_action_play_stream);
                    }
                    checkAudioButtonState();
                }
            });
        }
    }

    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent event) {
        Logger.enter();
        m_uploadMessage = event.getUploadMessage();
        m_uploadImageUri = event.getImageUri();
    }

    /**
     * Returns true and shows the button only when a stream URL is set and either the Wi-Fi-only
     * preference is off or Wi-Fi is connected. Example: Wi-Fi-only on, mobile data, stream playing
     * gives a hidden button, the visibility preference set false, STOP_STREAM sent to
     * AudioStreamService and a false result.
     */
    private boolean checkAudioButtonState() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String streamUrl = SettingsManager.getINSTANCE().getStreamURL();
        if (TextUtils.isEmpty(streamUrl)) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(),
                        "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }
            return false;
        }
        if (Preferences.getPreference(SlitteApp.getAppContext(),
                "PREF_AUDIO_ONLY_ON_WIFI", false)) {
            if (!mWifi.isConnected()) {
                if (m_miPlayStream != null) {
                    Preferences.setPreference(SlitteApp.getAppContext(),
                            "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                    m_miPlayStream.setVisibility(View.GONE);
                }
                if (SlitteApp.isPlayStream()) {
                    // stop current playback
                    Intent intent = new Intent(this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    startService(intent);
                }
                return false;
            }
        }
        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Toggles the stream: it shows the button first, then lets checkAudioButtonState hide it and
     * abort when playback is not allowed. Otherwise it sends STOP_STREAM when SlitteApp reports
     * playing and START_STREAM when not, always with the URL; in this class the playing flag is
     * updated by onAudioStreamStatusChange when the service reports back.
     */
    private void handleAudioStream() {
        Logger.enter();
        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }
        if (!checkAudioButtonState())
            return;
        String streamUrl = SettingsManager.getINSTANCE().getStreamURL();
        if (TextUtils.isEmpty(streamUrl)) {
            return;
        }
        Intent intent = new Intent(this, AudioStreamService.class);
        if (SlitteApp.isPlayStream()) {
            intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        } else {
            intent.setAction("com.Renrivo.android.slitte.START_STREAM");
        }
        intent.putExtra("INTENT_EXTRA_STREAM_URL", streamUrl);
        startService(intent);
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent event) {
        event.isActivate();
    }

/*
 * Drives the app's main screen: it reacts to login, logout, network, update and playback events
 * delivered through an Otto bus via @Subscribe, and keeps the toolbar, bottom navigation,
 * right-hand drawer, progress bar and snackbars in step with them. Event handlers may run off the
 * UI thread, so view changes are pushed through runOnUiThread, View.post or the shared m_handler.
 * Login and logout both rebuild the bottom navigation the same way: they clear the menu, null
 * currentBottomTabs, then call setBottomNavigationItems. Network recovery re-runs the update
 * check, which also reapplies the configured toolbar colors. Pull-to-refresh and relogin calls go
 * either to the navigation manager's main web view or to the separate location web view.
 */
/**
 * Main activity; besides the bus handlers it answers pull-to-refresh and relogin requests for both
 * web view types.
 */

    /**
     * Runs on every login event, but the image download and menu rebuild happen only when the
     * event reports success; the check-in dialog is scheduled either way.
     */
    @Subscribe
    public void onLoggedInEvent(final OnLoggedInEvent _event) {
        Logger.enter();
        if (_event.isSuccess()) {
            if (LoginManager.getInstance().isFBLoggedIn()) {
                InputStream in = null;
                try {
                    // Fetches the Facebook profile picture over HTTP on whatever thread delivered
                    // the event; any failure is caught below and only printed.
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.connect();

                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = c.getInputStream();
                        BufferedInputStream buf = new BufferedInputStream(in, 5 * 1024);
                        // Writes to a temporary file first and renames it afterwards, so a failed
                        // or partial download never replaces an existing facebookimage.jpg.
                        boolean success = FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), buf);
                        //noinspection ConstantConditions
                        if (success && FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                            // Listeners are told about the new image only when both the save and
                            // the rename succeeded.
                            EventBus.getInstance().post(new OnUserImageChanged(true));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the raw connection stream is enough here, because the
                    // BufferedInputStream only wraps it.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // m_handler starts out null, so it must be assigned before a login event
                    // arrives or this postDelayed throws; the 200 ms delay lets login state settle
                    // before the UI is rebuilt.
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                            // Clearing only when items exist, and nulling currentBottomTabs, makes
                            // setBottomNavigationItems rebuild the tabs for the new login state
                            // instead of keeping the old ones.
                            if(bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0){
                                bottomNavigationView.getMenu().clear();
                                currentBottomTabs = null;
                            }
                            m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                            setBottomNavigationItems();
                        }
                    }, 200);
                }
            });

        }

        // The check-in dialog is also delayed 200 ms and is shown only if the app is still in the
        // foreground when the runnable fires.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);
    }

    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
        // Leaving admin mode runs only when the activity is not already in user mode;
        // toggleUserMode then deactivates the admin groups and calls disableNFC.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        // Same menu reset as after login, but without the delay or the drawer close.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                if(bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0){
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                }
                setBottomNavigationItems();

            }
        });
        // This check runs right away on the calling thread, not after the posted UI work, and
        // falls back to firstTappId with the FIRSTTAPP event type.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {

            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }

    @Override
    public void showProgressBar() {
        // Posting to the bar's own queue lets callers on any thread show it; nothing happens
        // before the bar is assigned.
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    Animation mLoadAnimation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);

                    m_pbSlitteActivity.setVisibility(View.VISIBLE);
                    m_pbSlitteActivity.setAnimation(mLoadAnimation);
                }
            });
        }
    }

    @Override
    public void hideProgressBar() {
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(new Runnable() {
                @Override
                public void run() {
                    // The fade-out animation is attached only when the bar is visible, but the bar
                    // is set to GONE in every case.
                    if (m_pbSlitteActivity.getVisibility() == View.VISIBLE) {
                        Animation mLoadAnimation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);
                        m_pbSlitteActivity.setAnimation(mLoadAnimation);
                    }
                    m_pbSlitteActivity.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Flips the active flag of each admin group whose state differs from isLoggedIn, and notes
     * whether any of them changed.
     */
    private void toggleAdminMode(boolean isLoggedIn) {
        Logger.enter();
        boolean modeChanged = false;
        if (SlitteApp.getUACGroups() != null) {
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) { // 1 == ADMIN
                    if (SlitteApp.getUACGroups().get(i).isActive() != isLoggedIn) {
                        modeChanged = true;
                        SlitteApp.getUACGroups().get(i).setActive(!SlitteApp.getUACGroups().get(i).isActive());
                    }
                }
            }
        }

        if (modeChanged) {
            m_userMode = Globals.eUserModes.Admin;
            disableNFC();

        }
    }

    /**
     * Deactivates every admin group unconditionally and resets the mode to User.
     */
    private void toggleUserMode() {
        Logger.enter();
        if (SlitteApp.getUACGroups() != null) {
            for (int i = 0; i < SlitteApp.getUACGroups().size(); i++) {
                if (SlitteApp.getUACGroups().get(i).getGroupID() == 1) { // 1 == ADMIN
                    SlitteApp.getUACGroups().get(i).setActive(false);
                }
            }
        }
        m_userMode = Globals.eUserModes.User;
        disableNFC();
    }


    @Subscribe
    public void onShowPlayPauseButton(final OnShowPlayPauseButton event) {
        // Ignored until the play button exists and a stream URL is known, either from preferences
        // or from SettingsManager.
        if (m_miPlayStream != null) {
            if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || SettingsManager.getINSTANCE().getStreamURL() != null) {
                if (event.isShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The chosen visibility is stored in preferences as well as applied,
                            // so it outlasts this view.
                            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                            m_miPlayStream.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                            m_miPlayStream.setVisibility(View.GONE);
                        }
                    });

                    // Hiding the button also stops any playing stream by sending the stop action
                    // to AudioStreamService.
                    if (SlitteApp.isPlayStream()) {
                        Intent i = new Intent(this, AudioStreamService.class);
                        i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                        i.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                        startService(i);
                    }
                }
            }
        }
    }


    /**
     * The main web view delegates to the navigation manager; any other type affects the location
     * web view only while its container is shown and the refresh layout exists.
     */
    public void pullToRefresh(final boolean _on, ChaynsUIFactory.WebviewType type) {
        if(type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW){
            m_navigationManager.pullToRefresh(_on);
        } else {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown() && mySwipeRefreshLayout != null) {
                webviewChaynsSite.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webviewChaynsSite != null) {
                            mySwipeRefreshLayout.setEnabled(_on);
                            // Overscroll is turned off together with pull-to-refresh, so a
                            // disabled web view gives no overscroll feedback at all.
                            webviewChaynsSite.setOverScrollMode(_on ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns false for the location web view whenever its container is hidden or not yet set up.
     */
    public boolean isPTREnabled(ChaynsUIFactory.WebviewType type) {
        if(type == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW){
           return m_navigationManager.isPTREnabled();
        } else {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown() && mySwipeRefreshLayout != null) {
                return mySwipeRefreshLayout.isEnabled();
            }
        }
        return false;
    }

    /**
     * Reloads the location web view's current URL with fresh headers, so the page picks up the
     * current login state; it does nothing while that view is hidden.
     */
    public void reloginOnChaynsLocation() {

        if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {

            final Map<String, String> params = new HashMap<>();

            if (LoginManager.getInstance().getWebToken() != null) {
                LoginManager.getInstance().getWebToken();
                // The Authorization header is added only when a web token exists, so a logged-out
                // reload sends only the version header.
                params.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
            }
            // The app version code is sent as a decimal string.
            params.put("X-mychanys", StaticMethods.getVersionCode(SlitteApp.getAppContext()) + "");


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webviewChaynsSite.loadUrl(webviewChaynsSite.getUrl(), params);
                }
            });
        }

    }

    /**
     * Only a NewURLFragment can re-render; any other current fragment is left unchanged.
     */
    public void forceRerenderWebview() {
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) currentFragment).forceRerenderWebview();
        }
    }


    /**
     * The event's contents are ignored; the toolbar ID area is simply refreshed on the UI thread.
     */
    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent _event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
            }
        });
    }

    @Subscribe
    public void onNetworkChangeEvent(final OnNetworkChangeEvent _event) {

        // On reconnect, the offline snackbar is hidden and the update check runs again, because
        // the update snackbar may have been replaced or hidden while offline.
        if (_event.getResponse().isConnected()) {
            SnackbarManager.getINSTANCE().hideSnackbar();
            onUpdateAvailable(null);
        } else if (!mNoInternetConnectionClosed) {

            SnackbarManager.Options options = new SnackbarManager.Options()
                    .setMessageId(R.string.STR_NO_INTERNET)
                    .setActionId(R.string.ok)
                    .setIcon("fa-warning");
            // The snackbar's action button records the dismissal before hiding it, so later
            // disconnects stay silent.
            SnackbarManager.getINSTANCE().showSnackbar(vSnackbarContainer, options, new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    mNoInternetConnectionClosed = true;
                    SnackbarManager.getINSTANCE().hideSnackbar();
                }
            });
        }
    }

    /**
     * The event argument is never read, which lets onNetworkChangeEvent call this with null.
     */
    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent _event) {
        // The update snackbar is offered only for installs outside the Play Store, when the
        // server's version info asks for it and lists store version codes.
        if (!mUpdateClosed && !SlitteApp.isInstalledFromPlayStore() && SettingsManager.getINSTANCE().getVersionInfo() != null && SettingsManager.getINSTANCE().getVersionInfo().isShowUpdate() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores() != null) {

            int fType = -1;
            boolean showSnackBar = false;

            // The branches pick an update channel: 0 = Play, 1 = Amazon, 2 = direct APK download.
            // Examples: installed 100 with Play 102 on a non-Amazon install gives 0; Play 0 with
            // Cloud 105 gives 2; Play 102 on an Amazon install matches no branch, so no snackbar
            // is shown.
            if (StaticMethods.getVersionCode(SlitteApp.getAppContext()) < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() > 0 && !SlitteApp.isInstalledFromAmazonStore()) {
                showSnackBar = true;
                fType = 0;
            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && StaticMethods.getVersionCode(SlitteApp.getAppContext()) < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() > 0 && SlitteApp.isInstalledFromAmazonStore()) {
                showSnackBar = true;
                fType = 1;
            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && StaticMethods.getVersionCode(SlitteApp.getAppContext()) < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud() > 0) {
                showSnackBar = true;
                fType = 2;
            }

            if (showSnackBar) {

                SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_UPDATE_AVAILABLE)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");
                // Copied into a final local so the click listener can read it.
                final int finalFType = fType;
                SnackbarManager.getINSTANCE().showSnackbar(vSnackbarContainer, options, new View.OnClickListener() {
                    @Override
                    public void onClick(View _view) {

                        SnackbarManager.getINSTANCE().hideSnackbar();

                        switch (finalFType) {
                            case 0:
                                final String appPackageName = SlitteApp.getAppContext().getPackageName();
                                Intent intent0 = new Intent(Intent.ACTION_VIEW, appPackageName != null ? Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName) : null);
                                // Forces the Play Store app only when it is installed; otherwise
                                // any handler for the web store page may open it.
                                if (isPackageExists(SlitteApp.getAppContext(), "com.android.vending")) {
                                    intent0.setPackage("com.android.vending");
                                }
                                startActivity(intent0);
                                break;
                            case 1:
                                final String appPackageNameAmazon = SlitteApp.getAppContext().getPackageName();
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, appPackageNameAmazon != null ? Uri.parse("amzn://apps/android?p=" + appPackageNameAmazon) : null);
                                startActivity(intent1);
                                break;
                            case 2:
                                // Storage permission is requested before the download; if it is
                                // refused, nothing is downloaded.
                                PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                                    @Override
                                    public void callback(Boolean _isAllowed) {
                                        if (_isAllowed) {
                                            APKDownloader downloader = new APKDownloader();
                                            // The APK name is built from the site_id1 and site_id2
                                            // string resources joined by a hyphen, plus ".apk".
                                            downloader.execute(SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2) + ".apk");
                                        }
                                    }
                                });

                                break;
                        }

                        // Set after any tap, even if the store or download step fails, so the
                        // snackbar does not come back.
                        mUpdateClosed = true;

                    }
                });
            }
        }

        // The toolbar coloring runs on every call, whether or not an update snackbar was shown.
        if(locationID != 378) {
            String actionbarColor = SettingsManager.getINSTANCE().getActionBarColor();
            if (actionbarColor != null && !TextUtils.isEmpty(actionbarColor)) {
                try {
                    // An unparsable configured color throws, and the catch falls back to
                    // ColorManager's default toolbar color.
                    m_actionBarManager.getToolbar().setBackgroundColor(Color.parseColor(SettingsManager.getINSTANCE().getActionBarColor()));
                } catch (Exception e) {
                    m_actionBarManager.getToolbar().setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
                    e.printStackTrace();
                }
            } else {
                m_actionBarManager.getToolbar().setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
            }

            String headerBarFrontColor = SettingsManager.getINSTANCE().getHeaderBarFrontColor();

            // All four targets use the same string, so an unparsable value fails at the first
            // parseColor and none of them is tinted; there is no fallback here.
            if (headerBarFrontColor != null && !TextUtils.isEmpty(headerBarFrontColor)) {
                try {
                    tbBurgerOpen.setColorFilter(Color.parseColor(headerBarFrontColor));
                    tbBurgerClosed.setColorFilter(Color.parseColor(headerBarFrontColor));
                    tvToolbarTitle.setTextColor(Color.parseColor(headerBarFrontColor));
                    m_miPlayStream.setColorFilter(Color.parseColor(headerBarFrontColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

/*
 * Runs the main screen: it builds and refreshes the side-menu footer, passes scroll offsets to the
 * current fragment, reloads tabs after a tab-change event, animates the app icon through Property
 * wrappers and reacts to input broadcasts. TabsChangedTask runs manager checks on a background
 * thread. It then works on the main thread through the activity returned by getInstance(): it
 * reloads tabs, picks a fallback tapp and posts delayed follow-up work to m_handler. The Property
 * classes share appIconParams: get reloads it from appIcon and set writes into it.
 * SlitteBroadcastReceiver handles push messages and push registration on a background executor.
 */

    /**
     * Builds the footer once and then refreshes its contents on every call. Login visibility,
     * imprint, privacy and placeholder height are read again from the managers each time, so
     * calling this after a login change or a settings change brings the footer up to date.
     */
    public void updateFooter() {
        if (footer == null) {
            footer = LayoutInflater.from(SlitteApp.getAppContext()).inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
            IconTextView ivGroupIcon = (IconTextView) footer.findViewById(R.id.itvTappIcon);
            ivGroupIcon.setText(Iconify.IconValue.fa_cog.formattedName());
            ivGroupIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // This is reached only inside the null check, so repeated calls never add a second
            // footer view.
            tabsListView.addFooterView(footer);
        }

        View vSectionDivider = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) vSectionDivider.getLayoutParams();
        vSectionDivider.setLayoutParams(params2);

        final TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvSettings.setTypeface(FontManager.NORMAL);
        // Tapping the settings text and tapping the whole container (set below) both open the same
        // preferences screen with the same slide animation.
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettings = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
                startActivity(intentSettings);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        TextView tvLogin = (TextView) footer.findViewById(R.id.tvLogin);
        // The logout entry and its listener exist only while logged in. After a logout, a later
        // updateFooter call hides the entry again.
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logout(false);
                }
            });
        }
        tvLogin.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvLogin.setTypeface(FontManager.NORMAL);

        // footer item to navigate to the settings
        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettings = new Intent(SlitteActivity.this, SlittePreferenceActivity.class);
                startActivity(intentSettings);
                // Called straight after startActivity, this replaces the default transition with
                // the slide-in and slide-out animations.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);

        TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);
        // The imprint link appears only when the settings hold an imprint with a positive tapp ID.
        // The click handler reads SettingsManager again when tapped, so it uses the values current
        // at click time.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {
            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
            tvImprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The imprint is selected through an EventBus post, while the privacy link
                    // below calls onSelectTabEvent directly.
                    EventBus.getInstance().post(new OnSelectTapEvent(true, SettingsManager.getINSTANCE().getImprint().getImprintTappId(), SettingsManager.getINSTANCE().getImprint().getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
                }
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }

        TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);
        // Same rule as the imprint: the link is shown only for a positive privacy tapp ID and
        // hidden (GONE) otherwise.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectTabEvent(new OnSelectTapEvent(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId(), SettingsManager.getINSTANCE().getImprint().getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                }
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }
        View vFooterPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);

        // find the display object for your device
        Display display = getWindowManager().getDefaultDisplay();
        // create a point object
        Point size = new Point();
        display.getSize(size);
        // Fills the rest of the screen under the menu. Example: a screen height of 1920 px,
        // totalListHeight of 1200 and menu_child_height of 96 px give 1920 - (1200 + 192) = 528
        // px. The float result is cut to an int.
        int iFormerPlaceholderHeight = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2.0F));
        // For zero or negative results the placeholder keeps whatever height it already had.
        if (iFormerPlaceholderHeight > 0) {
            ViewGroup.LayoutParams layoutParams = vFooterPlaceholder.getLayoutParams();
            layoutParams.height = iFormerPlaceholderHeight;
            vFooterPlaceholder.setLayoutParams(layoutParams);
        }
    }

    public void scrollWebView(int offset) {
        // Forward the scroll to the current fragment if it supports it.
        Fragment frgOldFragment = m_navigationManager.getCurrentFragment();
        // instanceof is false for null, so when there is no current fragment, or it cannot scroll,
        // the offset is dropped.
        if (frgOldFragment instanceof ActionBarManager.FreakyScrolling) {
            ((ActionBarManager.FreakyScrolling) frgOldFragment).scrollView(offset);
        }
    }

    /**
     * Scans every installed application (flags 0) and returns true on the first case-sensitive
     * exact package-name match, or false after the full list.
     */
    private static boolean isPackageExists(Context p_context, String packageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = p_context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    /**
     * Being static, the task holds no implicit reference to the activity. onPostExecute reaches
     * the activity through getInstance().
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        private WeakReference<SlitteActivity> activityReference;
        /**
         * May be null. Every use of it below checks for null first.
         */
        OnTabsChangedEvent _event;

        // only retain a weak reference to the activity
        TabsChangedTask(SlitteActivity context, OnTabsChangedEvent event) {
            activityReference = new WeakReference<>(context);
            this._event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... arrayLists) {
            SubTappManager.getINSTANCE().checkSubTapps();

            AppCacheManager.getINSTANCE().checkCache();

            ArrayList<TabGroup> alTabGroups = TabManager.getINSTANCE().getTabGroups();
            if (alTabGroups == null || alTabGroups.size() == 0) {
                alTabGroups = null;
            }

            return alTabGroups;
        }

        @Override
        protected void onPostExecute(ArrayList<TabGroup> tabGroups) {

            // While the activity is paused nothing is reloaded or selected, and the delayed
            // runnable is never posted.
            if (getInstance().m_activityPaused) {
                return;
            }

            if (tabGroups == null || tabGroups.size() == 0) {
                return;
            }

            // The current tab name is saved before loadTabs so that a left-menu-only change can
            // select the same tab again afterwards.
            String tappName = SlitteActivity.getInstance().getCurrentTabName();

            getInstance().loadTabs();

            if(SlitteActivity.getInstance().locationID != 378)
                SlitteActivity.getInstance().setBottomNavigationItems();

            // With no bottom menu items, the first tapp is selected. The tapp ID check below can
            // then select it again.
            if (SlitteActivity.getInstance().bottomNavigationView.getMenu().size() <= 0) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            int tappID = TabManager.getINSTANCE().getCurrentTappId();

            // For example, 0 or -1 fall back to firstTappId, while -2 and any positive ID keep the
            // current tapp.
            if (tappID <= 0 && tappID != -2) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(SlitteActivity.getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            // check if admin is still allowed, else toggle back to user
            if (SlitteActivity.getInstance().m_userMode == Globals.eUserModes.Admin && !SlitteApp.isInUACGroup(1)) {
                SlitteActivity.getInstance().toggleUserMode();
            }

            // For a left-menu-only change the previous tab is selected again by name and the
            // method returns, so the delayed step that hides the progress bar and may open the
            // drawer does not run.
            if (this._event != null && this._event.isOnlyLeftMenuChange()) {
                SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(tappName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
                return;
            }

            // After 200 ms the progress bar is hidden even when the activity has been paused
            // since. The tab is selected again only when the activity was started with the
            // notification splash action, and the event's tapp name is preferred over the current
            // one.
            getInstance().m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlitteActivity.getInstance().hideProgressBar();

                    if (!getInstance().m_activityPaused) {
                        String tappName = SlitteActivity.getInstance().getCurrentTabName();
                        if (SlitteActivity.getInstance().getIntent() != null && SlitteActivity.getInstance().getIntent().getAction() != null && SlitteActivity.getInstance().getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
                            SlitteActivity.getInstance().onSelectTabEvent(new OnSelectTapEvent(_event != null && _event.getTappName() != null ? _event.getTappName() : tappName, null, _event != null && _event.forceCloseDrawer()));
                        }
                    }

                    // Opening the drawer waits another 300 ms, about 500 ms after onPostExecute.
                    // It does not depend on the paused flag.
                    if (_event != null && _event.forceShowDrawer()) {
                        SlitteActivity.getInstance().m_DrawerLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        }, 300);

                    }
                }
            }, 200);

        }
    }

    public class SlitteBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.enter();

            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        // The request code travels as an enum ordinal, so sender and receiver must
                        // use the same order of Globals.eRequestCodes. A missing extra maps to
                        // Unknown, which neither branch handles.
                        Globals.eRequestCodes rcRequestCode = Globals.eRequestCodes.values()[intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal())];

                        Logger.i("Broadcast-Request: " + rcRequestCode.name());

                        if (rcRequestCode == Globals.eRequestCodes.PushMessage) {
                            /* Handle notifications */
                            final String strMessage = intent.getStringExtra("message");
                            String strType = intent.getStringExtra("type");
                            String strIgnoreTapps = intent.getStringExtra("ignoretapps");


                            // Both message and type are required. Without either, the push is
                            // ignored entirely.
                            if (strMessage != null && strType != null) {
                                String ignoreTapps[] = null;
                                if (strIgnoreTapps != null) {
                                    // Entries are separated by semicolons, for example "News;42"
                                    // becomes ["News", "42"].
                                    ignoreTapps = strIgnoreTapps.split(";");
                                }

                                boolean allowSnackBar = true;
                                // An entry matches the current tapp by name, text or ID, ignoring
                                // case. For example, "42" matches a tapp with ID 42. A match
                                // suppresses only the on-screen notification; the data refresh
                                // below still runs.
                                if (ignoreTapps != null && ignoreTapps.length > 0 && SlitteActivity.this.tabsListView != null) {
                                    Tab currentTapp = null;

                                    NLevelAdapter.TappChooseResult tcCurrentTappChooseResult = SlitteActivity.this.nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());

                                    if (tcCurrentTappChooseResult != null) {
                                        currentTapp = tcCurrentTappChooseResult.getTapp();
                                    }

                                    if (currentTapp != null) {
                                        for (String tapp : ignoreTapps) {
                                            if (tapp.equalsIgnoreCase(currentTapp.getName())
                                                    || tapp.equalsIgnoreCase(currentTapp.getText())
                                                    || tapp.equalsIgnoreCase("" + currentTapp.getTappID())) {
                                                allowSnackBar = false;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Only the first segment decides the handling, for example "1;abc"
                                // is handled as "1". Later segments matter only for
                                // PaymentNotification.
                                String[] strTemp = strType.split(";");

                                // Listed types show the message 1500 ms later through the
                                // notification EventBus, posted via m_handler.
                                if ((strTemp[0].contains("OrderNotification") || strTemp[0].equals("1") || strTemp[0].contains("rss-Tapp") || strTemp[0].equals("2") || strTemp[0].equals("GoalNoti") || strTemp[0].equalsIgnoreCase("ShowTapp")) && allowSnackBar) {
                                    m_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                        }
                                    }, 1500);
                                }

                                // Type "1" and rss-Tapp both show a notification and request
                                // Ticker data. Type "3" requests Ticker data without a
                                // notification.
                                if (strTemp[0].equals("1") || strTemp[0].contains("rss-Tapp")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (strTemp[0].equals("3")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (strTemp[0].equals("PaymentNotification")) {

                                    try {
                                        // The fixed confirmation is shown only when the type has
                                        // at least two segments and the current tapp is not in the
                                        // ignore list.
                                        if (strTemp.length >= 2 && allowSnackBar) {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else if (rcRequestCode == Globals.eRequestCodes.PushRegistration) {
                            // Any exception from starting the registration service leads to
                            // exactly one retry. A second failure is only printed.
                            try {
                                startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                            } catch (Exception e) {
                                try {
                                    // retry once
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

/*
 * Holds the main menu activity's background work and web page handling. SelectTabTask turns an
 * OnSelectTapEvent into a tapp on a worker thread and records timing and history in TabManager.
 * Login, exclusive and sub tapps are handled directly; a normal tapp is returned so onPostExecute
 * can select it through the navigation manager. StopAppTask and WentToBackgroundTask scan the
 * running processes to see whether this package is still in the foreground before they stop audio
 * or flag a reload. MyWebViewClient routes tel, mailto and selectTapp links and counts finished
 * page loads per site. The tasks reach the activity's fields through the static getInstance from
 * both the worker and main threads.
 */
/**
 * The main activity to show the menu and tapps.
 */

    /**
     * Static class to load the selected tapp in background.
     * If the activity is paused, the _event is kept as outstanding event.
     */
    private static class SelectTabTask extends AsyncTask<Void, Void, NLevelAdapter.TappChooseResult> {

        // Weak references will still allow the Activity to be garbage-collected
        private WeakReference<SlitteActivity> activityReference;
        /**
         * The event is kept for onPostExecute, which reads its menu-close flag, params and UI
         * flag, or stores it while the activity is paused.
         */
        OnSelectTapEvent _event;

        // only retain a weak reference to the activity
        SelectTabTask(SlitteActivity activity, OnSelectTapEvent event)
        {
            activityReference = new WeakReference<>(activity);
            this._event = event;

        }

        @Override
        protected NLevelAdapter.TappChooseResult doInBackground(Void... params) {
            // An event without a type resolves to nothing, so null is returned and onPostExecute
            // does nothing.
            if (_event != null && _event.getType() != null) {
                NLevelAdapter.TappChooseResult tappChooseResult;

                // Sub tapps are checked before any lookup, so the adapter searches run on an
                // updated set.
                TabManager.getINSTANCE().checkSubTapps();
                switch (_event.getType()) {
                    // UNKNOWN tries the tapp ID, then the internal name, then the show name, then
                    // the position, and stops at the first hit. The position lookup here is always
                    // limited to normal tapps.
                    case UNKNOWN:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                        }
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                        }
                        if (tappChooseResult == null) {
                            tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), true);
                        }
                        break;
                    case NAME:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByName(_event.getName());
                        break;
                    case TEXT:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                        break;
                    case TAPPID:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                        break;
                    case POSITION:
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), _event.isOnlyNormalTapp());
                        break;
                    case FIRSTTAPP:
                        // FIRSTTAPP is the only branch that tolerates a missing adapter; the
                        // others would throw if nListViewAdapter were null.
                        tappChooseResult = SlitteActivity.getInstance().nListViewAdapter != null ? SlitteActivity.getInstance().nListViewAdapter.getFirstTapp(_event.getTappID()) : null;
                        break;
                    default:
                        tappChooseResult = null;
                        break;
                }
                System.out.println("TappId: " + _event.getTappID());

                // If nothing matched and the event allows a default, the first tapp of the general
                // group is used. Its sub tapp is marked current and selected. If the group yields
                // no tapp, the wrapper holds null and the next check returns null.
                if (tappChooseResult == null && !_event.isNoDefaultSelect()) {
                    tappChooseResult = new NLevelAdapter.TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid)));
                    if (tappChooseResult.getTapp() != null && tappChooseResult.getTapp().getSubTapp() != null) {
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getSubTapp().getTappID());
                        tappChooseResult.getTapp().getSubTapp().setSelected(true);
                    }
                }

                if (tappChooseResult == null || tappChooseResult.getTapp() == null)
                    return null;

                if (tappChooseResult != null) {
                    if (!TextUtils.isEmpty(_event.getParams())) {
                        SlitteApp.removeTappURLParam(tappChooseResult.getTapp().getTappID());
                        SlitteApp.addTappURLParam(tappChooseResult.getTapp().getTappID(), _event.getParams());
                    }
                    // The previous ID is read before it is overwritten, so the logged time is how
                    // long that tapp was current. For example, selected at 10000 ms and replaced
                    // at 13500 ms logs 3500 with the old ID; 0 means none was current and nothing
                    // is logged.
                    int lastTappID = TabManager.getINSTANCE().getCurrentTappId();
                    if (tappChooseResult.getTapp() != null) {
                        if (lastTappID != 0) {
                            long time = System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected();
                            LoggingManager.getINSTANCE().log(new BaseBuilder<>(String.class, LogLevel.INFORMATION, time, lastTappID));
                        }
                        if (!_event.isSelectFromHistory()) {
                            SlitteActivity.getInstance().lastTapps.add(lastTappID);
                        }

                        // The tapp's own ID is stored first and then replaced by its sub tapp's ID
                        // when one exists, so the sub tapp ends up as the current one.
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getTappID());
                        if (tappChooseResult.getTapp().getSubTapp() != null) {
                            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                            TabManager.getINSTANCE().setCurrentTappId(tappChooseResult.getTapp().getSubTapp().getTappID());
                            tappChooseResult.getTapp().getSubTapp().setSelected(true);
                        }
                    }
                    // A tapp with ID -500 and non-null text starts the login instead of being
                    // shown. It is still returned, but onPostExecute checks the same ID and stops
                    // before selecting.
                    if (tappChooseResult.getTapp() != null && tappChooseResult.getTapp().getText() != null && tappChooseResult.getTapp().getTappID() == -500) {
                        LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
                        return tappChooseResult;
                    }
                    // Exclusive tapps are opened here and the drawers are closed on the UI thread.
                    // Null is then returned, so onPostExecute selects nothing.
                    if (tappChooseResult.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
                        SlitteActivity.getInstance().m_navigationManager.startExclusiveView(SlitteActivity.getInstance(), tappChooseResult.getTapp());
                        SlitteActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                            }
                        });
                    } else {
                        // A SubTapp posts an event that selects its first parent by ID, then opens
                        // WebActivity with the sub tapp as an extra. The current ID is set to the
                        // sub tapp only after the activity starts, and this path also returns
                        // null.
                        if (tappChooseResult.getTapp() instanceof SubTapp) {
                            final SubTapp subTapp = (SubTapp) tappChooseResult.getTapp();
                            EventBus.getInstance().post(new OnSelectTapEvent(subTapp.getParentTappID().get(0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            final Intent intent = new Intent(SlitteApp.getAppContext(), WebActivity.class);
                            intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
                            SlitteActivity.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    SlitteActivity.getInstance().startActivity(intent);
                                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                                    TabManager.getINSTANCE().setCurrentTappId(subTapp.getTappID());
                                }
                            });
                        } else {
                            // Only normal tapps reach onPostExecute for selection through the
                            // navigation manager.
                            return tappChooseResult;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final NLevelAdapter.TappChooseResult result) {
            // A null result means the tapp was already handled in doInBackground or could not be
            // found.
            if (result != null) {
                if (_event != null && _event.isMenuForceClose()) {
                    SlitteActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                        }
                    });
                }
                // Login tapps stop here, after the optional drawer close, so they are never passed
                // to the navigation manager.
                if (result.getTapp().getTappID() == -500)
                    return;
                // The work runs through m_handler after 1 ms. Inside it, a new Handler bound to
                // that thread's looper hides the site view 250 ms later, unless the selected tapp
                // is firstTappId.
                SlitteActivity.getInstance().m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SlitteActivity.getInstance().vChaynsSite != null
                                        && SlitteActivity.getInstance().rlChaynsContent != null
                                        && result.getTapp().getTappID() != SlitteActivity.getInstance().firstTappId) {
                                    SlitteActivity.getInstance().vChaynsSite.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 250);
                        // Storing the event rather than the result means it can be resolved again
                        // from scratch when the activity resumes.
                        if (SlitteActivity.getInstance().m_activityPaused) {
                            SlitteActivity.getInstance().m_outStandingTappSelectEvent = _event;
                        } else {
                            // The navigation manager is updated first and TabManager second, with
                            // the params and UI flag taken from the original event.
                            SlitteActivity.getInstance().m_navigationManager.selectTapp(result.getTapp(), _event.getParams(), _event.isUiChoosen());
                            TabManager.getINSTANCE().selectTapp(result.getTapp());
                        }
                    }
                }, 1);
            }
        }
    }

    /**
     * Static class that stops the audio stream in background, unless the app is in foreground.
     */
    private static class StopAppTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SlitteActivity> activityReference;

        // only retain a weak reference to the activity
        StopAppTask(SlitteActivity context)
        {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();
            // The intent asks AudioStreamService to stop its stream; it is only sent when
            // background playback is not allowed.
            Intent i = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            i.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            final ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // With no process list, the stream is stopped only if background play is off and a
                // stream is playing. AppStartAudioService is always stopped.
                if (procInfos == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false) && SlitteApp.isPlayStream()) {
                        try {
                            SlitteApp.getAppContext().startService(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                final String myPackage = SlitteApp.getAppContext().getPackageName();
                // If this package's process is in the foreground, nothing is stopped and audio
                // keeps playing.
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(myPackage)) {
                        return null;
                    }
                }
            }
            // Unlike the null-list branch, this stop does not check isPlayStream; it depends only
            // on the background-play preference.
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                try {
                    SlitteApp.getAppContext().startService(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // AppStartAudioService is stopped whenever the app is not found in the foreground.
            SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
            return null;
        }
    }

    /**
     * Static class that marks the app for reload when it is no longer in foreground.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SlitteActivity> activityReference;

        // only retain a weak reference to the activity
        WentToBackgroundTask(SlitteActivity context)
        {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();
            // The same foreground test as StopAppTask is used, but here it only decides whether
            // reload flags are set.
            final ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                // A missing process list is logged and leaves all flags unchanged.
                if (procInfos == null) {
                    Logger.e("App Killed");
                    return null;
                }
                final String myPackage = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && procInfo.processName.equals(myPackage)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }
            }
            // These three flags are set only when the package was not found in the foreground;
            // they take effect the next time the app returns.
            SlitteApp.setReloadOnForground(true);
            SlitteApp.setShowRateDialog(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);
            return null;
        }
    }

    /**
     * An inner class, so it reads the activity's progress bar, icon, refresh layout and siteId
     * directly.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Set by every URL override and cleared at page start. onPageFinished counts a load only
         * if no override happened after it started.
         */
        boolean isRedirected;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            // Opens the dialer with the number filled in, and the web view does not load the URL.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                // Comma-separated To and Cc lists become string arrays, and a missing subject or
                // body becomes an empty string, so the mail app always gets non-null extras.
                MailTo mailTo = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL , mailTo.getTo() == null ? new String[0] : mailTo.getTo().split(","));
                i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? new String[0] : mailTo.getCc().split(","));
                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                i.putExtra(Intent.EXTRA_TEXT   , mailTo.getBody()== null ? "" : mailTo.getBody());
                view.getContext().startActivity(i);

                return true;
            } else if (url.startsWith("chayns-60021-08989")) {
                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if (authority != null && authority.equalsIgnoreCase("selectTapp")) {
                    String params = null;
                    if (uri.getQueryParameter("query") != null) {
                        params = uri.getQueryParameter("query");
                    }
                    if (uri.getQueryParameter("InternalName") != null) {
                        String name = uri.getQueryParameter("InternalName");
                        onSelectTabEvent(new OnSelectTapEvent(name, params, OnSelectTapEvent.TapEventType.NAME));
                    } else if (uri.getQueryParameter("ShowName") != null) {
                        String text = uri.getQueryParameter("ShowName");
                        onSelectTabEvent(new OnSelectTapEvent(text, params, OnSelectTapEvent.TapEventType.TEXT));
                    } else if (uri.getQueryParameter("TappID") != null) {
                        String tappIdString = uri.getQueryParameter("TappID");
                        // An unparsable or non-positive TappID is ignored; for example, TappID=abc
                        // stays -1 and selects nothing.
                        int tappId = -1;
                        try {
                            tappId = Integer.parseInt(tappIdString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tappId > 0)
                            onSelectTabEvent(new OnSelectTapEvent(tappId, params, OnSelectTapEvent.TapEventType.TAPPID, false));
                    } else if (uri.getQueryParameter("Position") != null) {
                        String position = uri.getQueryParameter("Position");
                        onSelectTabEvent(new OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION));
                    }
                }
                return true;
            }
            // Any other scheme is swallowed without action, while http and https return false and
            // load in the web view.
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                return true;
            return false;
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap icon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The cookie value is read and discarded.
            CookieManager.getInstance().getCookie("https://chayns.net");

            // The first finish after a load without an override hides the progress views and
            // raises the per-site counter, for example from 4 to 5. Setting the flag again keeps a
            // second finish event from counting until onPageStarted clears it.
            if (!isRedirected) {
                pbChaynsWebview.setVisibility(View.GONE);
                centerIcon.setVisibility(View.GONE);
                isRedirected = true;
                int count = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                count++;
                Preferences.setPreference(SlitteApp.getAppContext(), siteId, count);
            }
            // The refresh spinner is stopped on every finish, even for redirected loads.
            mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // certificates with errors are never accepted, whatever name they are issued to
            handler.cancel();
        }

    }
}
