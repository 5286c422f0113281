/*
 * Base for the manager that keeps one fragment per tab id and tracks which tab is selected. It
 * forwards activity lifecycle events, back presses, QR results and pull-to-refresh to the selected
 * tab's web view when that fragment is a NewURLFragment. getINSTANCE builds the singleton once,
 * reading the layout mode from SettingsManager and delegating to NormalNavigationManager.
 * Subclasses supply fragment lookup and creation through getFragmentNew and setFragmentNew.
 * selectTapp and onPageSelectedNew update m_lastSelectedTappId and report each switch through
 * m_onpageChanged. Fragments carry their Tab in their arguments under the key TAB_ARGS_PARCEL.
 */
package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;

import java.util.ArrayList;

/**
 * Navigation Manager which is used to manage fragments from sliding menu
 *
 */
public abstract class BaseNavigationManager {

    /**
     * navigation modes
     */
    public enum NAVIGATION_MODE {
        NORMAL
    }

    public enum LAYOUT_MODE {
        TITLE_IMAGE,
        WITHOUT_TITLE_IMAGE
    }

    /**
     * Shared by all callers; clearINSTANCE nulls it so the next getINSTANCE rebuilds it and
     * re-reads the layout mode.
     */
    private static BaseNavigationManager INSTANCE = null;
    //set default
    private static NAVIGATION_MODE m_navigationMode = NAVIGATION_MODE.NORMAL;
    //set default
    private static LAYOUT_MODE m_layoutMode = LAYOUT_MODE.TITLE_IMAGE;

    /**
     * Must be non-null before any page is selected, because onPageSelectedNew calls it without a
     * null check.
     */
    protected OnPageChanged m_onpageChanged;

    /**
     * Starts at 0 until a tapp is selected, and every lifecycle forward looks up the fragment by
     * this id.
     */
    private int m_lastSelectedTappId;

    /**
     * Only use Singleton after initializing
     */
    public static BaseNavigationManager getINSTANCE() {
        if (INSTANCE == null) {
            // The stored int is matched against enum ordinals: 1 gives WITHOUT_TITLE_IMAGE, while
            // a value outside 0..1 leaves the previous mode, which defaults to TITLE_IMAGE.
            int layoutMode = SettingsManager.getINSTANCE().getLayoutMode();
            for (int i = 0; i < LAYOUT_MODE.values().length; i++) {
                if (i == layoutMode) {
                    m_layoutMode = LAYOUT_MODE.values()[i];
                    break;
                }
            }
            // Both branches pick NormalNavigationManager, and NORMAL is the only mode declared.
            switch (m_navigationMode) {
                case NORMAL:
                    INSTANCE = NormalNavigationManager.getINSTANCE();
                    break;
                default:
                    INSTANCE = NormalNavigationManager.getINSTANCE();
                    break;
            }
        }
        return INSTANCE;
    }

    public void clearINSTANCE() {
        INSTANCE = null;
    }

    /**
     * @return NAVIGATION_MODE
     */
    public NAVIGATION_MODE getNavigationMode() {
        return m_navigationMode;
    }

    /**
     * @return LAYOUT_MODE
     */
    public LAYOUT_MODE getLayoutMode() {
        return m_layoutMode;
    }

    public abstract void init(AppCompatActivity activity, int layoutResId, BaseNavigationManager.OnPageChanged onPageChanged);

    /**
     * resumes fragment
     */
    public void onResume() {
        // Calls facebookReload on the current page's web view when that page is a URL fragment.
        if (getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment
                && (NewURLFragment) getFragmentNew(m_lastSelectedTappId) != null
                && ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView() != null) {
            ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView().facebookReload();
        }
    }

    /**
     * resumes the web view of the current fragment
     */
    public void onRestart() {
        if (getFragmentNew(m_lastSelectedTappId) instanceof NewURLFragment) {
            final ChaynsWebView webView = ((NewURLFragment) getFragmentNew(m_lastSelectedTappId)).getWebView();
            if (webView != null) {
                // Signals "onFocus" to the page and resumes WebView timers; Android's resumeTimers
                // acts on all WebViews in the process, not just this one.
                webView.getChaynsCalls().tappVisibilityChanged("onFocus");
                webView.resumeTimers();
            }
        }
    }

    /**
     * stops live geo location of the current fragment when going to background
     */
    public void onBackground() {
        final Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            final NewURLFragment urlFragment = (NewURLFragment) fragment;
            // Only acts while live GPS scanning is running; removing the GEO_LOCATION callback
            // stops later location results from reaching the page.
            if (urlFragment.getWebView() != null && urlFragment.getWebView().getChaynsCalls().isGPSScanning()) {
                urlFragment.getWebView().getChaynsCalls().stopLiveGeoLocation();
                urlFragment.getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
            }
        }
    }

    /**
     * stops fragment
     */
    public void onStop() {
        final Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        //only in normal url tapps
        if (fragment instanceof NewURLFragment) {
            final ChaynsWebView webView = ((NewURLFragment) fragment).getWebView();
            if (webView != null) {
                // Uses the no-argument visibility change, while onRestart and onDestroy pass
                // "onFocus".
                webView.getChaynsCalls().tappVisibilityChanged();
                //when minimized reload on show
                Tab tabToRefresh = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
                if (tabToRefresh != null) {
                    tabToRefresh.setLoadOnFirstShow(true);
                    Bundle args = new Bundle();
                    args.putParcelable("TAB_ARGS_PARCEL", tabToRefresh);
                    fragment.getArguments().putAll(args);
                }
            }
        }
        //save last selected Tapp
        if (fragment != null) {
            // Saves the id for any fragment that carries a Tab, not only URL fragments.
            final Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if (tab != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LAST_SELECTED_TAPP", tab.getTappID());
            }
        }
    }

    /**
     * marks the current tapp for reloading and resumes its web view
     */
    public void onDestroy() {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            final ChaynsWebView webView = ((NewURLFragment) fragment).getWebView();
            if (webView != null) {
                final Tab tab = fragment.getArguments().getParcelable("TAB_ARGS_PARCEL");
                if (tab != null) {
                    // Clearing urlLoaded together with loadOnFirstShow makes the tab load its URL
                    // again the next time it is shown.
                    tab.setUrlLoaded(false);
                    tab.setLoadOnFirstShow(true);
                }
                webView.getChaynsCalls().tappVisibilityChanged("onFocus");
                webView.resumeTimers();
            }
        }
    }

    /**
     * passes a qr code result to the web view of the current fragment
     */
    public void onActivityResult(Intent intent) {
        Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment != null && fragment instanceof NewURLFragment) {
            // Without the QR extra, including a null intent, the web view is still notified, but
            // with null.
            if (intent != null && intent.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
                final NewURLFragment urlFragment = (NewURLFragment) fragment;
                if (urlFragment.getWebView() != null) {
                    urlFragment.getWebView().fireQRCodeResult(intent.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
                }
            } else {
                final NewURLFragment urlFragment = (NewURLFragment) fragment;
                if (urlFragment.getWebView() != null) {
                    urlFragment.getWebView().fireQRCodeResult(null);
                }
            }
        }
    }

    /**
     * fires back on webView
     */
    public boolean onBackPressed() {
        // Returns true only when the web view consumed the back press by navigating back; false
        // leaves handling to the caller.
        final Fragment fragment = getFragmentNew(m_lastSelectedTappId);
        if (fragment instanceof NewURLFragment) {
            final NewURLFragment urlFragment = (NewURLFragment) fragment;
            if (urlFragment.getWebView() != null && urlFragment.getWebView().canGoBack()) {
                urlFragment.getWebView().goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Select a tapp
     *
     * @param tapp        the tapp to show
     * @param appendix    additional parameters
     * @param forceReload boolean if set to true a reload will be initiated
     */
    public void selectTapp(Tab tapp, String appendix, boolean forceReload) {
        if (tapp != null) {
            // alterAdditionalParams ends up true only when appendix is null.
            boolean alterAdditionalParams = true;
            if (appendix != null) {
                alterAdditionalParams = false;
            } // else keep last params
            if (getFragmentNew(tapp.getTappID()) instanceof NewURLFragment
                    && ((NewURLFragment) getFragmentNew(tapp.getTappID())).getWebView() != null) {
                if (!TextUtils.isEmpty(appendix) && alterAdditionalParams) {
                    ((NewURLFragment) getFragmentNew(tapp.getTappID())).getWebView().setAdditionalParams(appendix);
                }
                //only force reload if no additional params
                ((NewURLFragment) getFragmentNew(tapp.getTappID())).getWebView().setForceReloadOnNextLoad((
                        alterAdditionalParams && !forceReload) ? false : true);
            }

            // Selection happens even when the fragment is not a URL fragment or does not exist
            // yet.
            onPageSelectedNew(tapp.getTappID());
        }
    }

    /**
     * selects page by ChaynsID
     *
     * @param ChaynsID of page
     */
    protected void onPageSelectedNew(int ChaynsID) {
        int oldPageNumber = m_lastSelectedTappId;
        // An unknown id returns before anything changes, so the previous selection stays.
        if (TabManager.getINSTANCE().getTapp(ChaynsID) == null) return;
        m_lastSelectedTappId = ChaynsID;
        // A fragment newly created by the subclass is preferred; a null from setFragmentNew falls
        // back to an existing one.
        Fragment newFragment = setFragmentNew(m_lastSelectedTappId);
        if (newFragment == null)
            newFragment = getFragmentNew(m_lastSelectedTappId);
        // On the first selection oldPageNumber is 0, so lastUsedFragment may be null when passed
        // to the listener.
        Fragment lastUsedFragment = getFragmentNew(oldPageNumber);
        // The listener is not called when no fragment exists for the new id, even though
        // m_lastSelectedTappId has already changed.
        if (newFragment != null) {
            m_onpageChanged.onPageChanged(newFragment, lastUsedFragment, m_lastSelectedTappId, oldPageNumber);
        }
    }

    public int getCurrentTappId() {
        return m_lastSelectedTappId;
    }

    /**
     * Deletes current fragments and initiates new
     */
    public abstract void clearAllFragments();

    /**
     * initiates root View
     *
     * @return root view
     */
    public abstract View getRootView();

    /**
     * onPageSelectedNew and every lifecycle forward handle a null return as "no fragment for this
     * id".
     */
    protected abstract Fragment getFragmentNew(int ChaynsID);

    protected abstract Fragment setFragmentNew(int ChaynsID);

    /**
     * updates fragment with corresponding changes
     *
     * @param tabGroups groups of tabs
     */
    public abstract void update(ArrayList<TabGroup> tabGroups);

    /**
     * Always reports that an update is needed, whatever the two lists contain.
     */
    public boolean checkIfUpdateNeeded(ArrayList<Tab> lastLayout, ArrayList<Tab> newTabs) {
        return true;
    }

    /**
     * Callback interface when the page has changed.
     */
    public interface OnPageChanged {
        void onPageChanged(Fragment activeFragment, Fragment oldFragment, int activeChaynsID, int oldChaynsID);
    }

    /**
     * Stores or removes the web button data of the given tapp
     */
    public void onSaveWebButton(Tab rootTapp, ActionBarWebButtonManager.WebButtonDataHolder dataholder) {
        // The data is stored or removed only when the page's web view is tagged with a Tab equal
        // to rootTapp; a null dataholder removes the entry for that tapp id.
        if (rootTapp != null) {
            Fragment newPage = getFragmentNew(rootTapp.getTappID());
            if (newPage instanceof NewURLFragment) {
                if (((NewURLFragment) newPage).getWebView() != null
                        && ((NewURLFragment) newPage).getWebView().getTag() instanceof Tab
                        && (((Tab) ((NewURLFragment) newPage).getWebView().getTag()).equals(rootTapp))) {
                    if (dataholder != null) {
                        ActionBarWebButtonManager.getInstance().putItem(rootTapp.getTappID(), dataholder);
                    } else {
                        ActionBarWebButtonManager.getInstance().removeItem(rootTapp.getTappID());
                    }
                }
            }
        }
    }

    public void pullToRefresh(final boolean _on) {
        Fragment currentfragment = getFragmentNew(getCurrentTappId());
        if (currentfragment instanceof NewURLFragment) {
            final NewURLFragment urlFragment = (NewURLFragment) currentfragment;
            if (urlFragment.getRefreshableView() != null) {
                // post defers the change to the view's UI thread, so setEnabled takes effect after
                // this method returns.
                urlFragment.getRefreshableView().post(new Runnable() {
                    @Override
                    public void run() {
                        urlFragment.getRefreshableView().setEnabled(_on);
                    }
                });
            }
        }
    }

    /**
     * Returns false when the current page is not a URL fragment or has no refreshable view.
     */
    public boolean isPTREnabled() {
        Fragment currentfragment = getFragmentNew(getCurrentTappId());
        if (currentfragment instanceof NewURLFragment) {
            final NewURLFragment urlFragment = (NewURLFragment) currentfragment;
            if (urlFragment.getRefreshableView() != null) {
                return urlFragment.getRefreshableView().getRefreshableViewEnabled();
            }
        }
        return false;
    }

    public void createShortcut() {
        final Fragment newPage = getFragmentNew(m_lastSelectedTappId);
        if (newPage != null) {
            // The Tab from the current fragment's arguments may be null and is passed to
            // ShortcutBuilder as is.
            final Tab rootTapp = newPage.getArguments().getParcelable("TAB_ARGS_PARCEL");
            //Build Shortcut
            ShortcutBuilder.createShortcut(rootTapp);
        }
    }

    public boolean startExclusiveView(Activity activity, Tab tapp) {
        // Only tapps whose view mode is EXCLUSIVE open ExclusiveActivity; any exception while
        // starting it yields false.
        if (activity != null && tapp != null && tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
            try {
                Intent i = new Intent(activity, ExclusiveActivity.class);
                i.putExtra("INTENT_EXTRA_TAPP", tapp);
                activity.startActivity(i);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public Fragment getCurrentFragment() {
        // May be null when no fragment exists for the current tapp id.
        final Fragment currentFragment = getFragmentNew(getCurrentTappId());
        return currentFragment;
    }
}
