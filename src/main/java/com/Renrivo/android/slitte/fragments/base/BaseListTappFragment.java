/*
 * Shows a tab's items as a list under a header of headline and hint text, and loads more items
 * page by page when the user scrolls to the end. Subclasses build the adapter, return each page
 * from getItems on a background task, decide whether refreshed tab data still fits the current
 * list, and turn taps into Intents. The tab comes from the arguments in onCreate and is replaced
 * from TabManager in onActivityCreated, onTabChanged and onServerData. m_loadingMore keeps page
 * loads from overlapping, and the scroll listener is attached by onActivityCreated or by
 * initFragment, whichever runs when the other's condition is met.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Base TAPP-Fragment with a List of items infinite scrolling
 */
public abstract class BaseListTappFragment<T> extends BaseListFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IChaynsWebView.CallBridge {

    /**
     * Adapter holding the list items
     */
    private ArrayAdapter<T> m_adapter = null;

    /**
     * The current Tab the fragment is built on
     */
    private Tab m_tab = null;

    /**
     * A boolean to prevent extra loading requests while a request is already in progress
     */
    private boolean m_loadingMore = false;

    /**
     * Header View
     */
    private View m_headerView = null;

    /**
     * Is first initialized?, prevent multiple initialize list views
     */
    private boolean m_init = false;

    /**
     * Is initFragment called?
     */
    private boolean m_initFragmentCalled = false;
    /**
     * Page size passed as count to getItems on every scroll-triggered load.
     */
    private int m_listLoadingItemsLimit = 20;
    /**
     * Header plus footer views in the ListView, counted after the adapter is set; onScroll
     * subtracts it so its arithmetic counts adapter items only.
     */
    private int m_headerViewCount = 0;

    /*
     * (non-Javadoc)
	 *
	 * @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps m_adapter and m_headerView across configuration changes, which
        // is why onActivityCreated can find an adapter already present.
        setRetainInstance(true);
        Bundle b = getArguments();
        if (b != null) {
            try {
                m_tab = (Tab) b.getParcelable("TAB_ARGS_PARCEL");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
        EventBus.getInstance().register(this);

    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tapp_list, container, false);
    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);
        getListView().setDividerHeight(0);
        if (m_tab != null) {
            // Prefer TabManager's current copy of the tab over the one from the arguments, so the
            // header shows the latest texts; the argument copy stays if the manager has none.
            Tab tapp = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
            if (tapp != null) {
                m_tab = tapp;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // On first creation a fresh header is inflated; when a retained adapter exists, the header
        // kept from before is added to the new ListView. In both cases the header is added before
        // initListView sets the adapter, which older ListView versions require.
        if (m_adapter == null) {
            m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
            getListView().addHeaderView(m_headerView);
            // With m_headerView already set, addHintTextHeader only fills and shows or hides the
            // texts, so the second call inside initListView just repeats that.
            addHintTextHeader();
        } else {
            getListView().addHeaderView(m_headerView);
            addHintTextHeader();
        }
        getListView().setHorizontalScrollBarEnabled(false);
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        getListView().setSelector(R.color.list_selector_transparent);
        initListView();
        getListView().setVisibility(View.VISIBLE);
        // On first creation the listener is always attached; on later recreations only once
        // initFragment has been called, otherwise infinite scrolling stays off until initFragment
        // runs.
        if (m_initFragmentCalled || !m_init) {
            getListView().setOnScrollListener(this);
        }
        m_init = true;
    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Marks the fragment as initialized by its host. If the list already exists, the scroll
     * listener is attached here; otherwise m_initFragmentCalled lets onActivityCreated attach it
     * later. Any exception from getListView is printed and ignored.
     */
    public void initFragment() {
        Logger.enter();
        m_initFragmentCalled = true;
        if (m_init) {
            try {
                getListView().setOnScrollListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Init list view
     */
    private void initListView() {
        // Does nothing while detached. initializeAdapter is expected to store the new adapter
        // through setAdapter, because m_adapter is what gets passed to setListAdapter.
        if (getActivity() != null) {
            initializeAdapter();
            addHintTextHeader();
            setListAdapter(m_adapter);
            if (getListView() != null) {
                // For example, one hint header and no footers gives 1.
                m_headerViewCount = getListView().getHeaderViewsCount() + getListView().getFooterViewsCount();
            }
        }
    }

    /**
     * add hint text to list header
     */
    private void addHintTextHeader() {
        try {
            // Inflates and adds the header if this runs before onActivityCreated has created it.
            if (m_headerView == null) {
                m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
                getListView().addHeaderView(m_headerView);
            }
            TextView tvHint = (TextView) m_headerView.findViewById(R.id.tvText);
            tvHint.setTextColor(ColorManager.getINSTANCE().getBodyText());
            // A null or empty hint hides the view so it takes no space; the headline below follows
            // the same rule.
            if (m_tab.getHintText() == null || TextUtils.isEmpty(m_tab.getHintText())) {
                tvHint.setVisibility(View.GONE);
            } else {
                tvHint.setText(m_tab.getHintText());
                tvHint.setVisibility(View.VISIBLE);
            }
            TextView tvHeadline = (TextView) m_headerView.findViewById(R.id.tvHeadline);
            tvHeadline.setTextColor(ColorManager.getINSTANCE().getTitle());
            if (m_tab.getHeadline() == null || TextUtils.isEmpty(m_tab.getHeadline())) {
                tvHeadline.setVisibility(View.GONE);
            } else {
                tvHeadline.setText(m_tab.getHeadline());
                tvHeadline.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares TabManager's copy of the tab with the current one. Headline, hint and intro count
     * as changed when both values are non-null and differ ignoring case, so "Welcome" and
     * "WELCOME" are equal. Headline and hint also count as changed when exactly one side is null;
     * intro does not. Only on a change is the tab replaced and the header redrawn, with the redraw
     * posted to the UI thread.
     */
    public void onTabChanged() {
        Tab newTab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
        if (newTab == null) {
            return;
        }
        boolean changed = false;
        // check if content changed
        if ((newTab.getHintText() != null && m_tab.getHintText() != null)) {
            if (!(newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))) {
                changed = true;
            }
        }
        if ((newTab.getIntroText() != null && m_tab.getIntroText() != null)) {
            if (!(newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))) {
                changed = true;
            }
        }
        if ((newTab.getHeadline() != null && m_tab.getHeadline() != null)) {
            if (!(newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))) {
                changed = true;
            }
        }
        // ----
        if (newTab.getHeadline() == null && m_tab.getHeadline() != null) {
            changed = true;
        }
        if (newTab.getHeadline() != null && m_tab.getHeadline() == null) {
            changed = true;
        }
        if (newTab.getHintText() == null && m_tab.getHintText() != null) {
            changed = true;
        }
        if (newTab.getHintText() != null && m_tab.getHintText() == null) {
            changed = true;
        }
        if (changed) {
            m_tab = newTab;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        addHintTextHeader();
                    }
                });
            }
        }
    }

    /**
     * Needs an attached activity and an existing adapter. On the UI thread, if listValide rejects
     * the new tab, the whole list is rebuilt through initListView (a new adapter) and checkItems.
     * Otherwise the header is redrawn only when hint, intro or headline differ ignoring case with
     * both sides non-null; a change between null and a value does not redraw it here.
     */
    public void onServerData() {
        Logger.enter();
        if (getActivity() != null && m_adapter != null) {
            if (getActivity() == null || m_tab == null) {
                return;
            }
            final Tab newTab = TabManager.getINSTANCE().getTapp(
                    m_tab.getTappID());
            if (newTab == null) {
                return;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!listValide(newTab)) {
                            m_tab = newTab;
                            // getView is null when the view was destroyed before this runnable
                            // ran; the rebuild is then skipped but the tab is still replaced.
                            if (getView() != null) {
                                initListView();
                                checkItems();
                            }
                        } else {
                            boolean redrawHeader = false;
                            // check if header changed
                            if ((newTab.getHintText() != null && m_tab.getHintText() != null)) {
                                if (!(newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))) {
                                    redrawHeader = true;
                                }
                            }
                            if ((newTab.getIntroText() != null && m_tab.getIntroText() != null)) {
                                if (!(newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))) {
                                    redrawHeader = true;
                                }
                            }
                            if ((newTab.getHeadline() != null && m_tab.getHeadline() != null)) {
                                if (!(newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))) {
                                    redrawHeader = true;
                                }
                            }
                            if (redrawHeader) {
                                m_tab = newTab;
                                addHintTextHeader();
                            }
                        }
                        // Runs after either branch, so later comparisons always start from the
                        // latest tab.
                        m_tab = newTab;
                    }
                });
            }
        }
    }

    /**
     * @return the m_tab
     */
    protected Tab getTab() {
        return m_tab;
    }

    protected void setAdapter(ArrayAdapter<T> adapter) {
        m_adapter = adapter;
    }

    protected ArrayAdapter<T> getAdapter() {
        return m_adapter;
    }

    /**
     * Initialize the adapter
     */
    protected abstract void initializeAdapter();

    /**
     * Check the items for an update
     */
    protected abstract void checkItems();

    /**
     * @param tab the new tab to compare
     * @return true, if list content valide
     */
    protected abstract boolean listValide(Tab tab);

    protected abstract boolean isSameItem(T item1, T item2);

    /**
     * Default FAB margin is 0
     */
    @Override
    public int getFABMargin() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // ListView positions include header views. With one header, position 3 maps to adapter
        // item 2, and a tap on the header (position 0) is ignored.
        if (position >= getListView().getHeaderViewsCount()) {
            final T item = m_adapter.getItem(position - getListView().getHeaderViewsCount());
            clickItem(onListItemClick(item), view);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Example: firstVisibleItem 10, visibleItemCount 8, one header gives lastItem 17. With
        // totalItemCount 18 the end is reached (17 == 18 - 1), so getItems is asked for 20 items
        // from offset 17, which is the number of adapter items already present.
        final int lastItem = firstVisibleItem + visibleItemCount - m_headerViewCount;
        // onScroll keeps firing while the end stays visible; m_loadingMore stops a second request
        // until the first completes, and the adapter check covers scroll events before
        // initListView has run.
        if (lastItem == totalItemCount - m_headerViewCount && !m_loadingMore && m_adapter != null) {
            loadMoreItems(lastItem, m_listLoadingItemsLimit);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void loadMoreItems(int lastItem, int count) {
        Logger.enter();
        // Cleared only in onPostExecute, even when the page is null or empty, so a later scroll to
        // the end asks again.
        m_loadingMore = true;
        TaskExecutor.executeAsyncTask(new AsyncTask<Integer, Void, ArrayList<T>>() {
            @Override
            protected ArrayList<T> doInBackground(Integer... params) {
                // params[0] is lastItem (the offset) and params[1] the count, in the order of the
                // Integer array passed below.
                return getItems(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(ArrayList<T> data) {

                if (data != null && data.size() > 0) {
                    // ArrayAdapter.addAll exists only from API 11, so older versions add items one
                    // by one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        m_adapter.addAll(data);
                    } else {
                        for (T elem : data) {
                            m_adapter.add(elem);
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                }
                m_loadingMore = false;
            }
        }, new Integer[]{lastItem, count});
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.enter();
        // Consumes the long press only for list items; header positions return false so the event
        // is not handled.
        if (position >= getListView().getHeaderViewsCount()) {
            final T item = m_adapter.getItem(position - getListView().getHeaderViewsCount());
            clickItem(onListItemLongClick(item), view);
            return true;
        }
        return false;
    }

    /**
     * Loads the items to be inserted into the adapter; called from a background task
     *
     * @param offset
     *            the offset position of the items
     * @param count
     *            the count of the items to be returned
     * @return a collection of the items
     */
    protected abstract ArrayList<T> getItems(int offset, int count);

    protected abstract Intent onListItemClick(T item);

    protected abstract Intent onListItemLongClick(T item);

    /**
     * A null Intent means the subclass wants no action. From API 16 the new activity scales up
     * from the bounds of the tapped row.
     */
    private void clickItem(Intent intent, View v) {
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                Bundle bundle = options.toBundle();
                getActivity().startActivity(intent, bundle);
            } else {
                getActivity().startActivity(intent);
            }
        }
    }

}
