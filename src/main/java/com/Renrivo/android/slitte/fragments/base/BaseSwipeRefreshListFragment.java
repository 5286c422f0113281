/*
 * Wraps the standard ListFragment content in a SwipeRefreshLayout so pull-to-refresh starts only
 * when the list cannot scroll further up. The refresh controls are passed through to the layout,
 * the spinner and list background are tinted from ColorManager, and transition animations use a
 * hardware layer while they run. mSwipeRefreshLayout is created in onCreateView, so the
 * pass-through methods work only after that.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.Renrivo.android.colors.ColorManager;

public class BaseSwipeRefreshListFragment extends ListFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View wrapped = super.onCreateView(inflater, container, savedInstanceState);
        // The layout's direct child is the view returned by ListFragment rather than the ListView
        // itself, so the subclass below decides scrollability from the list.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        // parent holds all the ListView
        mSwipeRefreshLayout.addView(wrapped,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Four shades from ColorManager at different factors become the colors the refresh spinner
        // cycles through.
        mSwipeRefreshLayout.setColorSchemeColors(ColorManager.getINSTANCE().getColor(1f), ColorManager.getINSTANCE().getColor(0.1f), ColorManager.getINSTANCE().getColor(0.8f), ColorManager.getINSTANCE().getColor(0.2f));

        return mSwipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getListView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, so one must be set again after the view is
        // recreated.
        setListAdapter(null);
    }

    // methods for changing SwipeRefreshLayout properties
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * From API 14 the view answers directly. Older versions return true when the first visible
     * position is past 0 or the first child's top is above the top padding, e.g. top -5 with
     * padding 0. An empty list returns false, so the refresh gesture is allowed.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= 14) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0)
                    .getTop() < listView.getPaddingTop());
        }
    }

    /**
     * SwipeRefreshLayout that checks the fragment's ListView for upward scrolling.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * @return Whether it is possible for the child view of this layout to scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            // A hidden list is treated as unable to scroll up, so the pull gesture can still start
            // refreshing.
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    /**
     * Enables a hardware layer during the transition animation and resets the layer type when it ends.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation animation = super.onCreateAnimation(transit, enter, nextAnim);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If super gives no animation but a resource id is set, it is loaded here so the layer
            // handling below can wrap it.
            if (animation == null && nextAnim != 0) {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }

            if (animation != null) {
                // The hardware layer is used only while the animation runs; the listener resets
                // the layer type to none when it ends.
                getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);

                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getView().setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                };

                animation.setAnimationListener(listener);
            }
        }

        return animation;
    }
}
