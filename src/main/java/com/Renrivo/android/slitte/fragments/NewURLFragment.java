/*
 * Fragment that hosts one tab's web page inside a swipe-to-refresh web view and keeps it across
 * view recreation. onCreate reads the tab from the arguments. onCreateView builds the view tree
 * and web view once, then either loads the tab URL, restores saved state, or waits. onPause saves
 * the web view state together with the tab into m_webViewBundle, which later calls restore from.
 * onResume and onPause pair the web view's resume and pause, or event-bus registration in kiosk
 * mode, and onResume also delivers queued push data to the page as JavaScript events. Scroll
 * positions are forwarded to SlitteActivity.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NewURLFragment extends BaseFragment implements ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {

    /**
     * Filled in onPause with the tab parcel and the web view state. While it is non-null, onCreate
     * ignores the arguments and onCreateView restores from it instead of loading the URL.
     */
    private Bundle m_webViewBundle;
    private ChaynsSwipeToRefreshWebView m_webView;
    private View m_dummyHeader;
    /**
     * Set by forceLoad and cleared when onCreateView next loads or restores the page.
     */
    private boolean m_forceReload;
    private boolean m_IamKioskMode;
    /**
     * True between onResume and onPause; onScroll reports only while it is set.
     */
    private boolean mTappVisibile;
    /**
     * Inflated once; with setRetainInstance the same tree is returned on later onCreateView calls
     * without rebuilding the web view.
     */
    private RelativeLayout mRootView;
    private ProgressBar  mpbURLTabLoading;
    /**
     * Previous vertical offset, used by onScroll to compute the scroll delta.
     */
    private int lastScrollY;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields, including the web view and the saved bundle, across
        // activity recreation.
        setRetainInstance(true);
        Bundle args = getArguments();
        // Arguments are read only before any state was saved, so a tab kept from onPause is not
        // overwritten.
        if (args != null && m_webViewBundle == null) {
            try {
                mTab = args.getParcelable("TAB_ARGS_PARCEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the loaded flag makes onCreateView decide afresh whether to load.
        if (getWebView() != null && getWebView().getTag() instanceof Tab) {
            ((Tab) getWebView().getTag()).setUrlLoaded(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment, container, false);
            RelativeLayout rlUrlTappContainer = (RelativeLayout) mRootView.findViewById(R.id.rlTappPlaceholderContainer);
            mpbURLTabLoading = (ProgressBar) mRootView.findViewById(R.id.pbURLTabLoading);
            FloatingActionButton fabWebView = (FloatingActionButton) mRootView.findViewById(R.id.fabWebView);

            // The web view's tag wins over mTab; the chosen tab must be non-null because it is
            // dereferenced right away.
            Tab tab = getWebView() != null && getWebView().getTag() instanceof Tab ? (Tab) getWebView().getTag() : mTab;

            mpbURLTabLoading.setBackgroundColor(tab.isChaynsIdTapp()? Color.WHITE : ColorManager.getINSTANCE().getProgressBarBackground());


            mpbURLTabLoading.getProgressDrawable().setColorFilter(tab.isChaynsIdTapp()? ColorManager.getINSTANCE().getChaynsIDIcon(): ColorManager.getINSTANCE().getProgressBarLoading(), PorterDuff.Mode.SRC_ATOP);
            rlUrlTappContainer.setTag(tab);


            // Destroys a previous web view before it is replaced.
            if (getWebView() != null) getWebView().destroy();
            m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), rlUrlTappContainer, mpbURLTabLoading, fabWebView,this, tab);
            m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            m_dummyHeader = mRootView.findViewById(R.id.llUrlTappContainer);
            ((LinearLayout) mRootView.findViewById(R.id.llUrlTappContainer)).addView(m_webView);

            if (getWebView() != null) getWebView().setIamKioskMode(m_IamKioskMode);

            // With an injected header, the refresh spinner and the progress bar are moved down by
            // the action-bar height. For example, a height of 56 gives a spinner range of 56 to
            // 106.
            if (tab.isInjectHeader()) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                m_webView.getRefreshView().setOnScrollListener(NewURLFragment.this);
                RelativeLayout.LayoutParams pbURLParam = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                pbURLParam.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
                mpbURLTabLoading.setLayoutParams(pbURLParam);
            }
            // The marker is matched case-insensitively anywhere in the URL.
            if (tab.getUrl() != null && tab.getUrl().toLowerCase().contains("##disablepulltorefresh##"))
                m_webView.enablePullToRefresh(false);

            // Without saved state nothing is on screen yet, so a stale loaded flag is cleared on
            // both the tab and the web view's tag.
            if (m_webViewBundle == null && tab.isUrlLoaded()) {
                tab.setUrlLoaded(false);
                ((Tab)getWebView().getTag()).setUrlLoaded(false);
            }

            // Loads now only if the tab asks to load on first show or a reload was forced;
            // otherwise only saved state, if any, is restored.
            if (!tab.isUrlLoaded() && (tab.loadOnFirstShow() || m_forceReload)) {
                m_forceReload = false;
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                } else {
                    getWebView().loadUrl(tab.getUrl());
                    ((Tab)getWebView().getTag()).setUrlLoaded(true);
                }
            } else {

                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                }
            }
        }
        return mRootView;
    }


    /**
     * Re-injects the header and reapplies the same spinner offset and progress-bar margin as
     * onCreateView, using the current action-bar height.
     */
    public void recalculateView() {
        if(getWebView() != null) {
            getWebView().injectHeader();
            if(mTab != null && mTab.isInjectHeader() && m_webView != null && mpbURLTabLoading != null) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                RelativeLayout.LayoutParams pbURLParam = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                pbURLParam.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
                mpbURLTabLoading.setLayoutParams(pbURLParam);

                }
        }
    }

    /**
     * Forces two layout passes: the bottom margin is set to 10 at once and restored to its old
     * value 100 ms later. The delay runs through a Handler on the calling thread's looper, so the
     * calling thread needs a Looper.
     */
    public void forceRerenderWebview(){
        try {
            LinearLayout.LayoutParams fillgroupsParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
            final Integer oldBottomMargin = fillgroupsParams.bottomMargin;
            fillgroupsParams.bottomMargin = 10;
            m_webView.setLayoutParams(fillgroupsParams);//set Params
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    LinearLayout.LayoutParams fillgroupsParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                    fillgroupsParams.bottomMargin = oldBottomMargin;
                    m_webView.setLayoutParams(fillgroupsParams);//set Params


                }

            }, 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Logger.enter();

        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null)
            Logger.d("savedInstanceState war nicht null");

        // Without a tab or with an empty URL nothing more is set up; only a tab with a URL and the
        // chaynsId flag, and an existing view, gets the special background.
        if (mTab == null) {
            Log.e("URLFragment: ", "Args waren null!");
            return;
        }


        if (TextUtils.isEmpty(mTab.getUrl())) {
            Log.i("URLFragment: ", "Kein URLTab");
            return;
        }
        if (mTab != null && mTab.isChaynsIdTapp() && getView() != null)getView().setBackgroundColor(ColorManager.getINSTANCE().getChaynsIDTappBackground());

    }

    @Override
    public void onResume() {
        super.onResume();
        mTappVisibile = true;
        if (mTab != null) {
            // Marks this tab's tapp id as current in both SlitteApp and TabManager.
            SlitteApp.setCurrentTappId(mTab.getTappID());
            TabManager.getINSTANCE().setCurrentTappId(mTab.getTappID());
        }
        if (getWebView() != null) {
            try {
                // Kiosk mode keeps the web view running and registers it on the event bus instead;
                // onPause undoes whichever branch was taken.
                if (!m_IamKioskMode) getWebView().onResume();
                else {
                    try {
                        EventBus.getInstance().register(getWebView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Queued push data is only requested when the page is not loading; the items are
            // fetched with getAndRemoveGroupedNotifications, keyed by the tapp id as a string.
            if(mTab != null && mTab.getTappID() > 0 && m_webView != null && m_webView.getRefreshView() != null && !m_webView.getRefreshView().isWebViewLoading()) {
                ArrayList<JsonPushEventModel> chaynsData = C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));
                if (chaynsData != null && chaynsData.size()>0) {
                    for (JsonPushEventModel mData : chaynsData) {
                        if (mData != null) {
                            // Each item is serialized with Gson and attached as chaynsData to a
                            // bubbling 'chaynsPush' CustomEvent dispatched on window, run through
                            // a javascript: URL.
                            String javascriptCode = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});" +
                                    "if (typeof chaynsEventPush != 'undefined'){" +
                                    "chaynsEventPush.chaynsData = " + new Gson().toJson(mData) + ";" +
                                    "window.dispatchEvent(chaynsEventPush);" +
                                    "}";

                            final String code = "javascript:" + javascriptCode;
                            getWebView().loadUrl(code);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mTappVisibile = false;
        if (getWebView() != null) {
            try {
                if (!m_IamKioskMode) {
                    getWebView().onPause();
                } else {
                    try {
                        EventBus.getInstance().unregister(getWebView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh bundle replaces the previous one on each pause. It holds the current tab
            // under the same key onCreate reads from the arguments, plus the web view state.
            m_webViewBundle = new Bundle();
            Tab currentTab = (Tab) getWebView().getTag();
            m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", currentTab);
            getWebView().saveState(m_webViewBundle);

        }
    }

    /**
     * The inner ChaynsWebView of the swipe wrapper, or null before onCreateView has built it.
     */
    public ChaynsWebView getWebView() {
        if (m_webView != null) {
            return m_webView.getRefreshView();
        }
        return null;
    }

    public ChaynsSwipeToRefreshWebView getRefreshableView() {
        return m_webView;
    }

    public boolean getRefreshableViewEnabled() {
        return m_webView != null && m_webView.isEnabled();
    }

    /**
     * Also retags the web view, so onCreateView and onPause pick up the new tab.
     */
    public void setTab(Tab currentTab) {
        mTab = currentTab;
        if (getWebView() != null) {
            getWebView().setTag(mTab);
        }
    }

    public void forceLoad() {
        m_forceReload = true;
    }

    /**
     * Reports the negated delta, e.g. moving from 200 to 300 passes -100 and 300. The report is
     * skipped while the menu is open, but lastScrollY still advances.
     */
    @Override
    public void onScroll(int oldX, int newY) {
        if (mTappVisibile) {
            if (getActivity() instanceof SlitteActivity && !TabManager.getINSTANCE().getMenuOpened()) ((SlitteActivity) getActivity()).onTappScroll(-(newY - lastScrollY), newY);
            lastScrollY = newY;
        }

    }

    /**
     * Re-sends the current scroll offset to the activity; at the top it also shows the action bar.
     */
    public void onVisible() {
        if(getActivity() instanceof SlitteActivity && getWebView() != null) {
            int currentScroll = getWebView().getScrollY();
            if (currentScroll>0) {
                getWebView().scrollTo(0,currentScroll);
                ((SlitteActivity) getActivity()).onTappScroll(-currentScroll, currentScroll);
            } else {
                getWebView().scrollTo(0,0);
                ((SlitteActivity) getActivity()).onTappScroll(0, 0);
                ((SlitteActivity) getActivity()).getActionBarManager().showActionBar();
            }
        }
    }

    /**
     * Stored for a web view created later in onCreateView, and passed on to an existing one.
     */
    public void setIamKioskMode(boolean m_IamKioskMode) {
        this.m_IamKioskMode = m_IamKioskMode;
        if (getWebView() != null) getWebView().setIamKioskMode(m_IamKioskMode);
    }

    @Override
    public void scrollView(int y) {
            if(getWebView() != null)getWebView().scrollTo(0,y);
    }

    @Override
    public void setMenuOpened(boolean menuOpend) {
        this.menuOpend = menuOpend;
    }

    @Override
    public int getFABMargin() {
        return 0;
    }


}
