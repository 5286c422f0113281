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
package com.Renrivo.android.slitte;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.util.ArrayList;

/**
 * Implements several callback interfaces so that the navigation manager, the scroll handling, the
 * activity-result relay, the drawer list adapter and the web views can call back into this screen.
 */
public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    //<editor-fold desc="Members">
    private static SlitteActivity Instance;
    /**
     * Static handler bound to the main looper, created near the end of onCreate; being static,
     * each new activity instance replaces the previous one.
     */
    private static Handler UIHandler;
    private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;
    private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
    /**
     * Per-instance handler on this activity's main looper, created early in onCreate.
     */
    private Handler m_handler = null;
    private ProgressBar m_pbSlitteActivity = null;

    /**
     * Bundle key under which the user mode is read back as an enum ordinal.
     */
    private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";
    /**
     * Starts as User; onCreate may replace it from the saved bundle, and only Admin triggers an
     * extra step (toggleAdminMode).
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Shared navigation singleton; onCreate initialises it with this activity and the fragment
     * container, and the handlers below ask it for the current fragment.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    public ActionBarManager m_actionBarManager;
    public DrawerLayout m_DrawerLayout;
    private ActionBarDrawerToggle m_DrawerToggle;
    private NLevelAdapter nListViewAdapter = null;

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

    //Play StreamButton
    private ImageView m_miPlayStream;

    public ListView tabsListView;
    private RelativeLayout drawerBackground;
    private LayoutInflater inflater;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout rlMainContent;
    private RelativeLayout rlChaynsContent;
    private RelativeLayout rlMenuContent;

    private ImageView tbBurgerOpen;
    private ImageView tbBurgerClosed;
    private ImageView ivToolbarLogo;
    private ImageView appIcon;
    private ImageView tbOverflow;

    private ImageView tbSettingsGear;

    private ChaynsLocationWebView webviewChaynsSite;
    /**
     * Together with rlChaynsContent, a non-null value marks the overlay as present. Every handler
     * below checks both before animating the overlay out or tearing it down, and teardown sets it
     * back to null.
     */
    private View vChaynsSite;
    private ImageView centerIcon;

    /**
     * Both animations are loaded in onCreate with a decelerating interpolator; their listeners
     * drive opening and teardown of the overlay.
     */
    private Animation chaynsSiteViewInAnimation;
    private Animation chaynsSiteViewOutAnimation;

    private ArrayList<TabGroup> alAllTabs;

    private TextView tvToolbarTitle;

    private ImageView screenshot;
    private ImageView shadowBackground;
    /**
     * Reset to false when a bottom item is selected for location 378; public so other code can
     * read it.
     */
    public boolean isAnimating;

    private ArrayList<Integer> lastTapps;
    private String externalUrl;

    private boolean login;

    private ViewGroup.MarginLayoutParams appIconParams;

    /**
     * Decides whether the bottom item with id 5 stays checked after it is tapped.
     */
    private boolean leftMenuShown;

    private boolean withTitleImage;

    /**
     * Compared with the tapp ids parsed from bottom items, to tell whether a click targets the
     * first tapp.
     */
    private int firstTappId;

    /**
     * Handed to startBleServer when the overlay is torn down after its out animation.
     */
    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;
    private int locationID;
    private View vSnackbarContainer;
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
}
