/*
 * Plain preference row that inflates its own layout and can hide its summary line; its only state
 * is the withoutSummary flag, which is applied each time the row is bound.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;

public class CustomPreference extends Preference {

    View Custmv;
    /**
     * Set only by the two-argument constructor and false otherwise, so the summary stays visible
     * by default.
     */
    boolean withoutSummary;
    TextView txtTitle;
    TextView txtSum;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, boolean withoutSummary) {
        super(context);
        this.setLayoutResource(R.layout.custompreference_layout);
        this.withoutSummary = withoutSummary;
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);

        // GONE is used so the title takes the summary's space; the flag is read at every bind,
        // which keeps recycled views consistent.
        if (withoutSummary){
            txtSum.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a freshly inflated custompreference_layout whichever constructor was used,
     * discarding the view from super.onCreateView.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        //Create view
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
        this.Custmv = li.inflate(R.layout.custompreference_layout, parent, false);
        return this.Custmv;
    }
}
