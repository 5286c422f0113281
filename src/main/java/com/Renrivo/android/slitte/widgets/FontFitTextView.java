package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width.
 */
public class FontFitTextView extends TextView {

    private final float m_maxTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_maxTextSize = getTextSize();
    }

    private void refit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) return;
        float size = m_maxTextSize;
        getPaint().setTextSize(size);
        while (size > 1 && getPaint().measureText(getText().toString()) > available) {
            getPaint().setTextSize(--size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) refit(w);
    }
}
