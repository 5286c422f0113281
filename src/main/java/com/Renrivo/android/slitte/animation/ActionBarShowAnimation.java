/*
 * Runs a 200 ms linear animation that slides a view's translationY toward zero and fades an
 * optional background view's alpha toward zero.
 */
package com.Renrivo.android.slitte.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ActionBarShowAnimation extends Animation
{
    private float startTranslationY,alphaTranslation,startAlpha;
    private View m_view;
    private View m_background;
    
    public ActionBarShowAnimation(View v,View background)
    {
        this.m_view = v;
        this.m_background = background;
        setInterpolator(new LinearInterpolator());
        this.setDuration(200);
        this.startTranslationY = m_view.getTranslationY();
        if(m_background != null)
        {
            this.startAlpha = m_background.getAlpha();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        super.applyTransformation(interpolatedTime, t);
        // The step is fixed from the first frame that gives a nonzero value. With a start of -100
        // and a first frame at 0.1, the step is -10, and each later frame adds 10 until the
        // translation is clamped at 0. A start of 0 never moves the view.
        if(alphaTranslation == 0)
            alphaTranslation = startTranslationY*interpolatedTime;
        float curTranslation = m_view.getTranslationY() - (alphaTranslation);
        m_view.setTranslationY(curTranslation > 0 ? 0 : curTranslation);
        if(m_background != null)
        {
            float alpha = 1-interpolatedTime;
            // Alpha is only ever lowered from its starting value, never raised above it.
            if(startAlpha > alpha) {
                m_background.setAlpha(alpha);
            }
        }
    }
}
