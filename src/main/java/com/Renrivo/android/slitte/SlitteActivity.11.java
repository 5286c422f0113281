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
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main activity; besides the bus handlers it answers pull-to-refresh and relogin requests for both
 * web view types.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    /**
     * Controller for showing our ActionBar
     */
    public ActionBarManager m_actionBarManager;

    /**
     * DrawerLayout for our navigation
     */
    public DrawerLayout m_DrawerLayout;

    /**
     * Bottom tab bar; null-checked before use, so the handlers tolerate it being absent.
     */
    private BottomNavigationView bottomNavigationView;
    /**
     * Tabs currently shown in the bottom bar; set to null whenever the menu is cleared so the next
     * setBottomNavigationItems call starts from nothing.
     */
    private ArrayList<Tab> currentBottomTabs;

    /**
     * Current handler
     */
    private Handler m_handler = null;

    /**
     * Our progressBar which shows up at loading stuff
     */
    private ProgressBar m_pbSlitteActivity = null;

    /**
     * Our play Stream button
     */
    private ImageView m_miPlayStream;

    /**
     * Tapp selected on logout when the current tapp is no longer accessible to a logged-out user.
     */
    private int firstTappId;

    /**
     * Current user mode (admin or user)
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * NavigationManager for easer changing views
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * Second web view, next to the main one, shown inside vChaynsSite; pull-to-refresh and relogin
     * only touch it while vChaynsSite is on screen.
     */
    private ChaynsLocationWebView webviewChaynsSite;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private View vChaynsSite;
    private View vSnackbarContainer;


    /**
     * Becomes true once the user taps the update snackbar, so later update or network events do
     * not show it again.
     */
    private boolean mUpdateClosed = false;
    /**
     * Becomes true when the user dismisses the no-internet snackbar; nothing here resets it, so it
     * stays suppressed for this activity instance.
     */
    private boolean mNoInternetConnectionClosed = false;
    /**
     * Compared in onUpdateAvailable: when it equals the checked value, the toolbar and header
     * colors are left untouched.
     */
    private int locationID;

    private ImageView tbBurgerOpen;
    private ImageView tbBurgerClosed;
    private TextView tvToolbarTitle;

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
}
