/*
 * A preference-category header row drawn from the preferences_category layout, with its title
 * tinted in the menu's active-icon color, an optional hidden summary and an optional top margin on
 * its text block. The three flags are fixed at construction, and the two framework constructors
 * leave them all false. The framework calls onCreateView to build the row and then onBindView,
 * which finds the title, summary and llTexts children in that row and applies the flags.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class CustomPreferenceCategory extends PreferenceCategory
{
    /**
     * Last row view inflated by onCreateView.
     */
    View Custmv;
    boolean withoutSummary;
    boolean withTopMargin;
    TextView txtTitle;
    TextView txtSum;

    /**
     * When true, onBindView uses the preferences_left_right_margin dimension as the top margin of
     * the text block.
     */
    boolean firstCat;
    public CustomPreferenceCategory(Context context)
    {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Both flag constructors set the custom layout resource; in this one firstCat stays false.
     */
    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMargin)
    {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin = withTopMargin;
    }

    public CustomPreferenceCategory(Context context, boolean withoutSummary, boolean withTopMargin, boolean firstCat)
    {
        super(context);
        setLayoutResource(R.layout.preferences_category);
        this.withoutSummary = withoutSummary;
        this.withTopMargin = withTopMargin;
        this.firstCat = firstCat;
    }

    @Override
    protected void onBindView(@NonNull View view)
    {
        super.onBindView(view);

        getContext();
        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        LinearLayout llTexts = (LinearLayout) view.findViewById(R.id.llTexts);
        // Fresh MATCH_PARENT by WRAP_CONTENT params, applied to llTexts only when a flag is set;
        // otherwise llTexts keeps the params from the layout.
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(withTopMargin)
        {
            // getDimension returns the value already converted to pixels for the display, and the
            // int cast drops the fraction, so 12.75 becomes 12.
            int valueInDP = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_cat_spacer);
            lpl.setMargins(0,valueInDP,0,0);
            llTexts.setLayoutParams(lpl);
        }
        // This runs after the withTopMargin branch on the same params object, so when both flags
        // are set the left/right margin value replaces the spacer value as the top margin.
        if(firstCat)
        {
            int valueInDP = (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.preferences_left_right_margin);
            lpl.setMargins(0,valueInDP,0,0);
            llTexts.setLayoutParams(lpl);
        }
        // The color is read from ColorManager on every bind, so a rebind picks up the current
        // colors.
        txtTitle.setTextColor(ColorManager.getINSTANCE().getMenuActiveIcon());

        // The summary is looked up by the framework id and may be absent, so the null check guards
        // hiding it.
        if (withoutSummary && txtSum != null)
        {
            txtSum.setVisibility(View.GONE);
        }

    }

    @Override
    protected View onCreateView(ViewGroup parent)
    {
        // The view built by super is discarded, so the row always comes from preferences_category,
        // even for the framework constructors that set no layout resource; attachToRoot is false
        // because the caller adds the row to the parent.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Custmv =  inflater.inflate(R.layout.preferences_category,parent,false);
        return Custmv;
    }
}
