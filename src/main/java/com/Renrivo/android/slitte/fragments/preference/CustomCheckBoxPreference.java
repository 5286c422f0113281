/*
 * Checkbox-style preference row whose look is set in code each time it is bound. It inflates its
 * own checkbox layout and recolors the title, summary and checkbox for light or dark color mode.
 * It also shows, hides or replaces the checkbox according to flags passed to the constructors. The
 * flags are read only in onBindView, so changes take effect at the next bind. txtSum is captured
 * there as well, which lets setSummary keep the summary's visibility in step afterwards.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.support.annotation.NonNull;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    private View Custmv;
    private TextView txtTitle;
    private TextView txtSum;
    private CheckBox checkBox;
    private ImageView ivMore;
    /**
     * Layout flags that stay false unless a constructor or setLastItem sets them: fullWidth
     * removes the checkbox, withoutCheckbox only hides it and keeps its space, and withMore
     * replaces it with the ivMore icon.
     */
    private boolean withoutCheckbox;
    private boolean withMore;
    private boolean lastItem;
    private boolean fullWidth;

    public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean lastItem) {
        super(context);
        this.setLayoutResource(R.layout.custompreference_layout);
        this.withoutCheckbox = withoutCheckbox;
        this.lastItem = lastItem;
    }

    public CustomCheckBoxPreference(Context context, boolean withoutCheckbox, boolean fullWidth, boolean lastItem) {
        super(context);
        this.setLayoutResource(R.layout.custompreference_layout);
        this.withoutCheckbox = withoutCheckbox;
        this.fullWidth = fullWidth;
        this.lastItem = lastItem;
    }

    public CustomCheckBoxPreference(Context context, boolean withMore) {
        super(context);
        this.setLayoutResource(R.layout.custompreference_layout);
        this.withMore = withMore;
    }

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);
        txtTitle = (TextView) view.findViewById(android.R.id.title);
        txtSum = (TextView) view.findViewById(android.R.id.summary);
        checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        ivMore = (ImageView) view.findViewById(R.id.ivMore);

        // On the last row of a group, clearing the background of the R.id.sos container removes
        // whatever separator that background draws.
        if(lastItem){
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.sos);
            ll.setBackground(null);
        }
        // The defaults are the menu's active icon color for the checkbox, black for the title and
        // grey for the summary; in dark mode all three become white.
        int checkedColor = ColorManager.getINSTANCE().getMenuActiveIcon();
        int titleColor = Color.BLACK;
        int sumColor = SlitteApp.getAppContext().getResources().getColor(R.color.grey);

        if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK){
            checkedColor = Color.WHITE;
            titleColor = Color.WHITE;
            sumColor = Color.WHITE;
        }

        txtTitle.setTextColor(titleColor);
        txtSum.setTextColor(sumColor);

        // CheckBox.setButtonTintList only exists from Lollipop on, so older versions tint through
        // the support-library compat call.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ColorStateList.valueOf(checkedColor);
            CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        }else{
            checkBox.setButtonTintList(ColorStateList.valueOf(checkedColor));
        }

        // fullWidth takes precedence over withoutCheckbox: GONE frees the checkbox's space, while
        // INVISIBLE keeps the space so the text stays aligned with other rows.
        if (fullWidth){
            checkBox.setVisibility(View.GONE);
        }else {
            if(withoutCheckbox){
                checkBox.setVisibility(View.INVISIBLE);
            }
        }
        // Applied last so that it overrides both flags above, and the ivMore icon takes the
        // checkbox's place.
        if(withMore){
            checkBox.setVisibility(View.GONE);
            ivMore.setVisibility(View.VISIBLE);
        }

        // The summary line is collapsed when its text is empty, so rows without a summary show
        // only the title.
        if (txtSum != null) {
            if (txtSum.getText() != null && txtSum.getText().length() > 0)
                txtSum.setVisibility(View.VISIBLE);
            else
                txtSum.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);

        // txtSum is null until the first bind, so a summary set earlier gets its visibility from
        // onBindView instead.
        if (txtSum != null) {
            if (summary != null && summary.length() > 0)
                txtSum.setVisibility(View.VISIBLE);
            else
                txtSum.setVisibility(View.GONE);
        }

    }

    /**
     * Only stored here; the background change happens at the next bind.
     */
    public void setLastItem(boolean lastItem){
        this.lastItem = lastItem;
    }

    /**
     * Always inflates checkboxpreference_layout and discards the view built by super.onCreateView,
     * so the resource passed to setLayoutResource in the constructors is not what this row
     * displays.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        //Create view
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(android.app.Activity.LAYOUT_INFLATER_SERVICE);
        this.Custmv = li.inflate(R.layout.checkboxpreference_layout, parent, false);
        return this.Custmv;
    }
}
