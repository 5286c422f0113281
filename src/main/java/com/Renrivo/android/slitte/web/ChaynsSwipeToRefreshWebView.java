/*
 * Wraps a ChaynsWebView in the pull-to-refresh layout from BaseSwipeToRefresh, with one
 * createRefreshableView overload per way the base class builds its child view. A pull reloads the
 * tab stored as the web view's tag, bypassing the cache, and starts the spinner. This class passes
 * itself to the web view as the ICallback whose callback() stops the spinner. restoreState
 * rebuilds the web view from a saved Bundle and hides the placeholder container.
 */
package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh;

public class ChaynsSwipeToRefreshWebView extends BaseSwipeToRefresh<ChaynsWebView, RelativeLayout,ProgressBar,FloatingActionButton, IChaynsWebView.CallBridge> implements  SwipeRefreshLayout.OnRefreshListener, ICallback{



    private View rlTappPlaceholderContainer;


    public ChaynsSwipeToRefreshWebView(Context context, RelativeLayout rlAddTabContainer, ProgressBar progressBar,
                                         FloatingActionButton fab, IChaynsWebView.CallBridge tabFragmentBridge, Tab tab) {
        super(context, rlAddTabContainer, progressBar, fab, tabFragmentBridge, tab);
        rlTappPlaceholderContainer = rlAddTabContainer;
        // Only this constructor registers the refresh listener; the AttributeSet constructor does
        // not.
        setOnRefreshListener(this);
    }

    public ChaynsSwipeToRefreshWebView(Context context, AttributeSet attrs, RelativeLayout tlTappPlaceholderContainer) {
        super(context, attrs);
        rlTappPlaceholderContainer = tlTappPlaceholderContainer;
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context) {
        return new ChaynsWebView(context);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, RelativeLayout rlAddTabContainer, Tab tab) {
        // The container is kept so that restoreState can hide it later.
        rlTappPlaceholderContainer = rlAddTabContainer;
        return new ChaynsWebView(context, rlTappPlaceholderContainer, null, null, this, tab, null);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, RelativeLayout rlAddTabContainer, ProgressBar progressBar,
                                                  FloatingActionButton fab, IChaynsWebView.CallBridge tabFragmentBridge, final Tab tab) {
        return new ChaynsWebView(context, rlAddTabContainer, progressBar, fab, this, tab, tabFragmentBridge);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ChaynsWebView(context, attrs);
    }


    @Override
    public void onRefresh() {
        // Without a Tab tag there is no URL to reload, so nothing is reset or loaded.
        if (getRefreshView().getTag() instanceof Tab  && getRefreshView().getTag()!=null ){
            final Tab tab = (Tab)getRefreshView().getTag();

            getRefreshView().reset();

            // The web view is removed and added back to its NestedScrollView parent; every other
            // child of that parent is removed as well.
            if (getRefreshView().getParent() instanceof NestedScrollView){
                NestedScrollView parent = (NestedScrollView)getRefreshView().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                    parent.addView(getRefreshView());
                }
            }

            getRefreshView().getChaynsCalls().setWatchDog(null);
            // Clears the watchdog and calls startBlePersonSearch with false before the reload.
            getRefreshView().getChaynsCalls().startBlePersonSearch(false, null, 0);


            // LOAD_NO_CACHE stays set on the view after this, so later loads also bypass the
            // cache.
            getRefreshView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            getRefreshView().loadUrl(tab.getUrl(), new ICallback() {
                @Override
                public void callback() {
                    // The tapp's URL parameter is removed only after the load reports back through
                    // this callback.
                    if (tab!= null)
                        SlitteApp.removeTappURLParam(tab.getTappID());
                }
            });

        }
        // The spinner turns on only when a reload was started; otherwise it is turned off at once.
        setRefreshing(getRefreshView().getTag() instanceof Tab);

    }

    public void callback(){
        setRefreshing(false);
    }

    public void enablePullToRefresh(boolean enable) {
        setEnabled(enable);
    }

    public boolean getRefreshableViewEnabled()
    {
        return isEnabled();
    }


    /**
     * savedInstance must not be null. If it has no "TAB_ARGS_PARCEL" entry, getParcelable returns
     * null, the tag becomes null and a later pull does nothing.
     */
    public void restoreState(Bundle savedInstance) {
        getRefreshView().restoreState(savedInstance);
        getRefreshView().setVisibility(View.VISIBLE);
        getRefreshView().setIsRestoredState(true);
        Tab tab = (Tab)savedInstance.getParcelable("TAB_ARGS_PARCEL");
        getRefreshView().setTag(tab);
        if (rlTappPlaceholderContainer != null)
            rlTappPlaceholderContainer.setVisibility(View.GONE);

    }


}
