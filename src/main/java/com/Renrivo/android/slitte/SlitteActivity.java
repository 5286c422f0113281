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

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.util.ArrayList;
import java.util.List;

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

}
