package com.Renrivo.android.slitte.nlevellist;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view up or down to a target height.
 *
 */
public class DropDownAnim extends Animation
{

    /** The m_ iv target height. */
    private final int m_iTargetHeight;

    /** The m_position view. */
    private final View m_positionView;

    /** The down. */
    private final boolean m_bDown;

    /**
     * Instantiates a new drop down anim.
     *
     * @param view
     *            the view
     * @param targetHeight
     *            the target height
     * @param down
     *            the down
     */
    public DropDownAnim(View view, int targetHeight, boolean down)
    {
        m_positionView = view;
        m_iTargetHeight = targetHeight;
        m_bDown = down;
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        int iNewIvHeight = m_bDown ? (int) (m_iTargetHeight * interpolatedTime) : m_iTargetHeight
            - (int) (m_iTargetHeight * interpolatedTime);
        m_positionView.getLayoutParams().height = iNewIvHeight;
        m_positionView.requestLayout();

        m_positionView.setVisibility((m_bDown || interpolatedTime < 1.0f) ? View.VISIBLE : View.GONE);
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#willChangeBounds()
     */
    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
