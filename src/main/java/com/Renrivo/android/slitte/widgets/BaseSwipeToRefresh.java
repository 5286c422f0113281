package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Pull-to-refresh around a view the subclass builds (T), from a container (C), progress bar (P),
 * floating button (F) and bridge (B).
 */
public abstract class BaseSwipeToRefresh<T extends View, C, P, F, B> extends SwipeRefreshLayout {

    private T m_refreshView;

    public BaseSwipeToRefresh(Context context, C container, P progressBar, F fab, B bridge, Tab tab) {
        super(context);
        setRefreshView(createRefreshableView(context, container, progressBar, fab, bridge, tab));
    }

    public BaseSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshView(createRefreshableView(context, attrs));
    }

    private void setRefreshView(T view) {
        m_refreshView = view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public T getRefreshView() {
        return m_refreshView;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract T createRefreshableView(Context context, C container, Tab tab);

    protected abstract T createRefreshableView(Context context, C container, P progressBar, F fab, B bridge, Tab tab);
}
