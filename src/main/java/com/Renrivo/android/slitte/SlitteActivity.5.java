/*
 * Main screen that lists the tab groups and reacts when the user moves from one tapp page to
 * another. loadTabs fills the navigation list from TabManager. onPageChanged tears down the
 * web-view features of the outgoing page, such as GPS, Bluetooth and NFC, and then wakes the
 * incoming fragment and sets the header. Once the window is attached, scheduleUpdate posts delayed
 * work through m_handler: a first-start data request and, on product devices, a login and
 * screenshot step. The class also offers the static getInstance lookup and a view-clipping helper.
 */
package com.Renrivo.android.slitte;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity of the App.
 */
public class SlitteActivity extends BaseFragmentActivity implements
        IClientVersionChecker,
        BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo,
        IChaynsWebView.AdContainerListener {

    ///////////////////////////////////////////////////////////////////////////
    // UI Class Properties
    ///////////////////////////////////////////////////////////////////////////

    private ArrayList<TabGroup> alAllTabs;
    /**
     * Tapp id of the first tapp in the general group; loadTabs sets it only when such a tapp
     * exists.
     */
    private int firstTappId;
    private int defaultGroupId;

    public ListView tabsListView;
    private List<NLevelItem> tabItems;
    private NLevelAdapter nListViewAdapter = null;

    private LayoutInflater inflater;

    /**
     * Read in onPageChanged: while true, the web-view screenshot is left on screen when a URL page
     * appears.
     */
    public boolean isAnimating = false;

    public ActionBarManager m_actionBarManager;
    private static SlitteActivity Instance;
    private Handler m_handler = null;
    /**
     * Guard for the delayed screenshot run: any value below 2 lets it run once, after which it is
     * set to 3 so later runs skip it.
     */
    private int m_takeASelfieEventFired = 0;

    private ActionBarDrawerToggle m_DrawerToggle;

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

    private static Handler UIHandler;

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
}
