package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose groups open and close with their children fading in and out.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int DURATION = 300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An adapter that names its children "real": the list wraps them in its animation. */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }

    public boolean expandGroupWithAnimation(final int groupPosition) {
        boolean expanded = expandGroup(groupPosition);
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : childViews(groupPosition)) child.startAnimation(fade(0f, 1f));
            }
        });
        return expanded;
    }

    public boolean collapseGroupWithAnimation(final int groupPosition) {
        View[] children = childViews(groupPosition);
        if (children.length == 0) return collapseGroup(groupPosition);
        Animation fade = fade(1f, 0f);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                collapseGroup(groupPosition);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        for (View child : children) child.startAnimation(fade);
        return true;
    }

    private static Animation fade(float from, float to) {
        Animation fade = new AlphaAnimation(from, to);
        fade.setDuration(DURATION);
        return fade;
    }

    /** The child rows of the group that are on screen now. */
    private View[] childViews(int groupPosition) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            long position = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(position) == groupPosition) {
                views.add(getChildAt(i));
            }
        }
        return views.toArray(new View[0]);
    }
}
