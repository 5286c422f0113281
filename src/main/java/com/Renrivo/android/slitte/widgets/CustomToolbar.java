package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A toolbar whose title is shown in a TextView of its layout.
 */
public class CustomToolbar extends Toolbar {

    private TextView m_customTitle;

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTitle(TextView title) {
        m_customTitle = title;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (m_customTitle != null) {
            m_customTitle.setText(title);
            super.setTitle("");
        } else {
            super.setTitle(title);
        }
    }
}
