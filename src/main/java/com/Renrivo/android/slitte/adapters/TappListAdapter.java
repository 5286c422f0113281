/*
 * Drives an animated expandable side menu in which each TabGroup becomes a group row and each of
 * its Tab children becomes an item row, coloured from ColorManager and from per-tapp overrides.
 * Rows are inflated once and reused through view holders kept in the view tag; getGroupView and
 * getRealChildView fetch the model, and the holder's setValues then applies text, visibility and
 * colors. Group clicks expand or collapse with an arrow rotation, and on an ADMIN group they
 * switch the host activity between user and admin mode; child clicks post selection events on the
 * EventBus. The lookup methods search the same list that drives the rows, and they skip ADMIN
 * groups while the host reports user mode. update replaces that list and refreshes the views.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.facebook.login.widget.ProfilePictureView;

import java.util.ArrayList;

/**
 * onGroupClick and onChildClick take effect only when the list has this adapter set as its group
 * and child click listener.
 */
public class TappListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private ProfilePictureView profilePictureView;
    private View header;
    private View footer;

    /**
     * Contract the host activity must fulfil, since the constructor casts the activity to it.
     * getUserMode decides whether lookups see ADMIN groups, and toggleMode is called when an ADMIN
     * group is collapsed or expanded.
     */
    public interface IActivityInfo {
        public Globals.eUserModes getUserMode();

        public boolean isAdmin();

        public void toggleMode(Globals.eUserModes targetUserMode);
    }


    /**
     * These colors are read from ColorManager once, when the class is initialised, and all
     * adapters share them. A later change of the ColorManager values does not reach rows drawn
     * here, except the list divider color, which is read on every bind.
     */
    private static int nonSelectedIconColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
    private static int selectedIconColor = ColorManager.getINSTANCE().getMenuActiveIcon();
    private static int arrowColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
    private static int selectedBackgroundColor = ColorManager.getINSTANCE().getMenuActiveBackground();
    private static int nonSelectedBackgroundColor = ColorManager.getINSTANCE().getMenuInActiveBackground();
    private static int nonSelectedExpandendChildBackgroundColor = ColorManager.getINSTANCE().getMenuGroupExpandBackground();
    private static int selectedTextColor = ColorManager.getINSTANCE().getMenuActiveText();
    private static int nonSelectedTextColor = ColorManager.getINSTANCE().getBodyText();
    private static int onlyAdminTappTextColor = ColorManager.getINSTANCE().getMenuAdminOnlyText();


    /**
     * Per-instance typefaces read by ChildViewHolder, which is why that holder is an inner rather
     * than a static class.
     */
    private Typeface typeFaceNormal = FontManager.NORMAL;
    private Typeface typeFaceBold = FontManager.BOLD;

    /**
     * Wrapper returned by the lookup methods; they return null instead when nothing matches, so a
     * result from them carries the matched Tab, either a menu child or that child's sub-tapp.
     */
    public static class TappChooseResult {

        public TappChooseResult(Tab tapp) {
            this.tapp = tapp;
        }

        private Tab tapp;

        public Tab getTapp() {
            return tapp;
        }
    }

    /**
     * Groups in display order. Every position-based method indexes this list directly, so
     * positions passed in must be in range. update replaces the reference rather than copying the
     * contents.
     */
    private ArrayList<TabGroup> tapps;
    private LayoutInflater inflater;
    private IActivityInfo activityInfo;


    /**
     * Constructor that will fill the adapter
     *
     * @param activity The activity, which has to implement IActivityInfo
     * @param tapps    The tapps
     */
    public TappListAdapter(Activity activity, ArrayList<TabGroup> tapps) {
        // An activity that does not implement IActivityInfo fails here with a ClassCastException.
        activityInfo = (IActivityInfo) activity;
        inflater = LayoutInflater.from(activity);

        // A null list becomes an empty one so later methods can call size() without a check.
        // Because tapps is still null at this point, update skips notifyDataSetChanged on this
        // first call.
        update(tapps == null ? new ArrayList<TabGroup>() : tapps, null);
    }


    @Override
    public int getGroupCount() {
        // Counts every group, including ADMIN groups while the host is in user mode.
        return tapps.size();
    }


    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Counts children flagged hidden from the menu too; those rows are still created but set
        // to GONE in ChildViewHolder.setValues.
        return tapps.get(groupPosition).getChildren().size();
    }

    @Override
    public TabGroup getGroup(int groupPosition) {
        return tapps.get(groupPosition);
    }

    @Override
    public Tab getChild(int groupPosition, int childPosition) {
        return tapps.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group type's ordinal, so two groups of the same type get the same id;
        // hasStableIds returns false.
        return tapps.get(groupPosition).getType().ordinal();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child id is the tapp ID, for example -500 for the row drawn with the login height.
        return tapps.get(groupPosition).getChildren().get(childPosition).getTappID();
    }

    @Override
    public int getGroupTypeCount() {
        // The list keeps a separate recycle pool for each group type, so this value must exceed
        // every ordinal getGroupType can return; the types handled in getGroupView are ADMIN,
        // OTHER and DUMMY.
        return 3;
    }

    @Override
    public int getGroupType(int groupPosition) {

        // Keying the type on the group type keeps DUMMY rows, which use their own layout, from
        // being recycled as ADMIN or OTHER rows. GroupViewHolder relies on this because it binds
        // only the views of the layout it was inflated with.
        return getGroup(groupPosition).getType().ordinal();
    }

    /**
     * Holds a group row's views; bindView runs once per inflated row, and setValues runs on every
     * bind.
     */
    private static class GroupViewHolder {
        private TextView tvTitle;
        private RelativeLayout rlLeftMenuGroupContainer;
        private ImageView ivLeftMenuGroupArrow;
        private View vSectionDivider;

        public void bindView(TabGroup tabGroup, View view) {
            // ADMIN and OTHER rows get a title, container, arrow and divider. DUMMY rows look up
            // only the divider, which leaves tvTitle, the container and the arrow null.
            switch (tabGroup.getType()) {
                case ADMIN:
                case OTHER:
                    tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    // The title color is set only here; setValues later changes just the text and
                    // the alpha.
                    tvTitle.setTextColor(nonSelectedTextColor);
                    rlLeftMenuGroupContainer = (RelativeLayout) view.findViewById(R.id.rlLeftMenuGroupContainer);

                    ivLeftMenuGroupArrow = (ImageView) view.findViewById(R.id.ivLeftMenuGroupArrow);
                    // SRC_ATOP tints the arrow with arrowColor while keeping the image's shape.
                    ivLeftMenuGroupArrow.setColorFilter(arrowColor, PorterDuff.Mode.SRC_ATOP);

                    vSectionDivider = (View) view.findViewById(R.id.vSectionDivider);
                    vSectionDivider.setBackgroundColor(ColorManager.getINSTANCE().getMenuListDivider());
                    break;
                case DUMMY:
                    vSectionDivider = (View) view.findViewById(R.id.vSectionDivider);
                    vSectionDivider.setBackgroundColor(ColorManager.getINSTANCE().getMenuListDivider());
                    break;
            }

            // Storing the holder in the tag lets getGroupView reuse it for a recycled row without
            // calling findViewById again.
            view.setTag(this);
        }

        public void showSectionDivider(boolean show) {
            // bindView must have run first; vSectionDivider is the only field bound for every
            // group type.
            vSectionDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }


        /**
         * Colours the container for the expanded state and turns the arrow. It does nothing on
         * DUMMY rows, whose container is null, and showDivider(false) does not turn the arrow
         * back.
         */
        public void showDivider(boolean show) {
            if (rlLeftMenuGroupContainer != null) {

                rlLeftMenuGroupContainer.setBackgroundColor(show ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);

                // The arrow's tag stays null or false until a click handler has animated that
                // arrow, and in that state an expanded group has its arrow turned to 90 degrees at
                // once. After a click the tag is true, and the click's own 300 ms rotation, held
                // by setFillAfter, decides the angle.
                if (show && ivLeftMenuGroupArrow != null && (ivLeftMenuGroupArrow.getTag() == null || !(Boolean) ivLeftMenuGroupArrow.getTag())) {

                    RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // A duration of one millisecond with fill-after makes the turn effectively
                    // instant and keeps the end angle.
                    rotate.setDuration(1);
                    rotate.setFillAfter(true);
                    ivLeftMenuGroupArrow.startAnimation(rotate);
                }
            }
        }

        public void setValues(TabGroup tabGroup) {
            // The tab type is a bit mask tested with &, so any non-zero result means the
            // REPLACEWITHUSERNAME bit is set. Each branch sets the group's show name as the title.
            if ((tabGroup.getTab().getType() & (Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue())) > 0) {
                if (LoginManager.getInstance().getName() == null) {
                    tvTitle.setText(tabGroup.getShowName());
                } else {
                    tvTitle.setText(tabGroup.getShowName());
                }
            } else {
                switch (tabGroup.getType()) {
                    case ADMIN: {
                        tvTitle.setText(tabGroup.getShowName());
                    }
                    break;
                    case OTHER: {
                        tvTitle.setText(tabGroup.getShowName());
                    }
                    break;
                }
            }

            // Only ADMIN and OTHER groups have a title whose opacity is changed.
            if (tabGroup.getType() != TabGroup.TYPE.DUMMY) {
                // The flag starts as true, so a group with a null or empty child list counts as
                // admin-only and is drawn at half opacity. Example: for children [admin-only,
                // normal] the loop stops at the second child and the alpha stays 1.0.
                boolean allAdminOnlyTapps = true;
                if (tabGroup.getChildren() != null && tabGroup.getChildren().size() > 0) {
                    for (int j = 0; j < tabGroup.getChildren().size(); j++) {
                        if (!tabGroup.getChildren().get(j).isOnlyInAdminUAC()) {
                            allAdminOnlyTapps = false;
                            break;
                        }
                    }
                }
                if (allAdminOnlyTapps) {
                    tvTitle.setAlpha(0.5f);
                } else {
                    tvTitle.setAlpha(1.0f);
                }
            }
        }
    }

    private class ChildViewHolder {

        private IconTextView itvTappIcon;
        private TextView tvTappName;
        private View rlLeftMenuItemContainer;
        private View vGroupChildPlaceholder;

        private View rlTappSuffix;
        private TextView tvTappSuffixText;
        private IconTextView itvTappSuffixIcon;

        /**
         * Looks up the row's seven views once and stores the holder in the view tag for recycling.
         */
        public void bindView(View view) {
            tvTappName = (TextView) view.findViewById(R.id.tvTappName);
            itvTappIcon = (IconTextView) view.findViewById(R.id.itvTappIcon);
            rlLeftMenuItemContainer = (View) view.findViewById(R.id.rlLeftMenuItemContainer);
            vGroupChildPlaceholder = (View) view.findViewById(R.id.vGroupChildPlaceholder);


            rlTappSuffix = view.findViewById(R.id.rlTappSuffix);
            tvTappSuffixText = (TextView) view.findViewById(R.id.tvTappSuffixText);
            itvTappSuffixIcon = (IconTextView) view.findViewById(R.id.itvTappSuffixIcon);


            view.setTag(this);
        }


        /**
         * getRealChildView passes true for children of ADMIN and OTHER groups and false for DUMMY
         * children. The flag shows the placeholder view and selects the expanded-child background
         * among the unselected colors. Text, icon and suffix visibility are set on every call,
         * which clears values left on a recycled row.
         */
        public void setValues(Tab tapp, boolean notExpandendAndHasChildren) {

            ViewGroup.LayoutParams lp = rlLeftMenuItemContainer.getLayoutParams();
            // The row with tapp ID -500 uses the menu_child_height_login dimension; all other rows
            // use menu_child_height.
            lp.height = tapp.getTappID() == -500 ? SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height_login)
                    : SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
            rlLeftMenuItemContainer.setLayoutParams(lp);


            // The placeholder is shown for ADMIN and OTHER children and hidden for DUMMY children.
            vGroupChildPlaceholder.setVisibility(notExpandendAndHasChildren ? View.VISIBLE : View.GONE);

            // The sub-tapp's text and icon win when present, and each one falls back separately.
            // For example, a sub-tapp that has only an icon still shows the tapp's own text.
            String name = tapp.getSubTapp() != null && tapp.getSubTapp().getText() != null ? tapp.getSubTapp().getText() : tapp.getText();
            tvTappName.setText(name);
            String iconName = tapp.getSubTapp() != null && tapp.getSubTapp().getIcon() != null ? tapp.getSubTapp().getIcon() : tapp.getIcon();
            String fontAwasomeIcon = IconManager.getINSTANCE().getFontAwesomeIcon(iconName);
            // An icon name that IconManager cannot resolve gives an empty icon, which also clears
            // a glyph left on a recycled row.
            if (fontAwasomeIcon != null) {
                itvTappIcon.setText(fontAwasomeIcon);
            } else {
                itvTappIcon.setText("");
            }

            // The suffix area is shown when the suffix has a text object or an icon object. Each
            // part is then shown only if its value is non-null, and the icon part also needs
            // IconManager to resolve the name. Example: a text value "3" with a null icon shows
            // only the text.
            if (tapp.getSuffix() != null && (tapp.getSuffix().getText() != null || tapp.getSuffix().getIcon() != null)) {
                rlTappSuffix.setVisibility(View.VISIBLE);
                if (tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getValue() != null) {
                    tvTappSuffixText.setVisibility(View.VISIBLE);
                    tvTappSuffixText.setText(tapp.getSuffix().getText().getValue());
                } else {
                    tvTappSuffixText.setVisibility(View.GONE);
                }

                if (tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getValue() != null) {
                    String fontAwasomeSuffixIcon = IconManager.getINSTANCE().getFontAwesomeIcon(tapp.getSuffix().getIcon().getValue());
                    if (fontAwasomeSuffixIcon != null) {
                        itvTappSuffixIcon.setVisibility(View.VISIBLE);
                        itvTappSuffixIcon.setText(fontAwasomeSuffixIcon);
                    } else {
                        itvTappSuffixIcon.setVisibility(View.GONE);
                    }

                } else {
                    itvTappSuffixIcon.setVisibility(View.GONE);
                }
            } else {
                rlTappSuffix.setVisibility(View.GONE);
            }

            // A hidden tapp keeps its row but collapses it to GONE, and its colors are not
            // applied.
            if (tapp.isHideFromMenu()) {
                rlLeftMenuItemContainer.setVisibility(View.GONE);
            } else {
                setBackgroundColor(tapp, notExpandendAndHasChildren);
                rlLeftMenuItemContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sets colors, alpha and typeface for the selected or the unselected state. Base colors
         * are set first, then overrides from the suffix, from the tapp itself when it is a
         * SubTapp, or from its attached sub-tapp. When an override fails to parse, the stack trace
         * is printed and the base or default color is kept.
         */
        private void setBackgroundColor(Tab tapp, boolean notExpandendAndHasChildren) {
            if (tapp.isSelected()) {
                itvTappIcon.setAlpha(1.0f);
                tvTappName.setAlpha(1.0f);
                itvTappIcon.setTextColor(selectedIconColor);
                rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                tvTappName.setTextColor(selectedTextColor);

                if (tapp.getSuffix() != null) {
                    itvTappSuffixIcon.setTextColor(selectedIconColor);
                    tvTappSuffixText.setTextColor(selectedTextColor);

                    if (tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getColor() != null) {
                        try {
                            // Suffix colors may omit the leading '#': "ff8800" becomes "#ff8800",
                            // while "#ff8800" is used unchanged. A value that Color.parseColor
                            // rejects leaves the selected text color set above.
                            tvTappSuffixText.setTextColor(Color.parseColor((tapp.getSuffix().getText().getColor().startsWith("#") ? "" : "#") + tapp.getSuffix().getText().getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getColor() != null) {
                        try {
                            itvTappSuffixIcon.setTextColor(Color.parseColor((tapp.getSuffix().getIcon().getColor().startsWith("#") ? "" : "#") + tapp.getSuffix().getIcon().getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // A tapp that is itself a SubTapp uses its own bold flag and colors; otherwise the
                // attached sub-tapp's values are used, and a plain tapp gets the normal typeface.
                // Sub-tapp colors go to Color.parseColor without a '#' being added.
                if (tapp instanceof SubTapp) {
                    SubTapp subTapp = ((SubTapp) tapp);
                    tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);
                    // With a null text color, the selected colors set at the top of this branch
                    // remain.
                    if (subTapp.getColorText() != null) {
                        try {
                            itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                            tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itvTappIcon.setTextColor(selectedIconColor);
                            tvTappName.setTextColor(selectedTextColor);
                        }
                    }

                    if (subTapp.getColor() != null) {
                        try {
                            rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                        }
                    }

                } else if (tapp.getSubTapp() != null) {
                    tvTappName.setTypeface(tapp.getSubTapp().isBoldText() ? typeFaceBold : typeFaceNormal);


                    if (tapp.getSubTapp().getColorText() != null) {
                        try {
                            itvTappIcon.setTextColor(Color.parseColor(tapp.getSubTapp().getColorText()));
                            tvTappName.setTextColor(Color.parseColor(tapp.getSubTapp().getColorText()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itvTappIcon.setTextColor(selectedIconColor);
                            tvTappName.setTextColor(selectedTextColor);
                        }
                    }

                    if (tapp.getSubTapp().getColor() != null) {
                        try {
                            rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(tapp.getSubTapp().getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlLeftMenuItemContainer.setBackgroundColor(selectedBackgroundColor);
                        }
                    }
                } else {
                    tvTappName.setTypeface(typeFaceNormal);
                }

            } else {
                // The unselected state follows the same three cases as the selected one but starts
                // from the non-selected colors. Backgrounds fall back to the expanded-child color
                // when notExpandendAndHasChildren is true.
                if (tapp instanceof SubTapp) {
                    SubTapp subTapp = ((SubTapp) tapp);
                    tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);
                    if (subTapp.getColor() != null) {
                        try {
                            rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlLeftMenuItemContainer.setBackgroundColor(notExpandendAndHasChildren ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                        }
                    } else {
                        rlLeftMenuItemContainer.setBackgroundColor(notExpandendAndHasChildren ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                    }

                    if (subTapp.getColorText() != null) {
                        try {
                            itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                            tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itvTappIcon.setTextColor(nonSelectedIconColor);
                            tvTappName.setTextColor(nonSelectedTextColor);
                        }
                    } else {
                        itvTappIcon.setTextColor(nonSelectedIconColor);
                        tvTappName.setTextColor(nonSelectedTextColor);
                    }
                } else if (tapp.getSubTapp() != null) {

                    SubTapp subTapp = tapp.getSubTapp();
                    tvTappName.setTypeface(subTapp.isBoldText() ? typeFaceBold : typeFaceNormal);

                    if (subTapp.getColor() != null) {
                        try {
                            rlLeftMenuItemContainer.setBackgroundColor(Color.parseColor(subTapp.getColor()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlLeftMenuItemContainer.setBackgroundColor(notExpandendAndHasChildren ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                        }
                    } else {
                        rlLeftMenuItemContainer.setBackgroundColor(notExpandendAndHasChildren ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                    }

                    if (subTapp.getColorText() != null) {
                        try {
                            itvTappIcon.setTextColor(Color.parseColor(subTapp.getColorText()));
                            tvTappName.setTextColor(Color.parseColor(subTapp.getColorText()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            itvTappIcon.setTextColor(nonSelectedIconColor);
                            tvTappName.setTextColor(nonSelectedTextColor);
                        }
                    } else {
                        itvTappIcon.setTextColor(nonSelectedIconColor);
                        tvTappName.setTextColor(nonSelectedTextColor);
                    }
                } else {
                    tvTappName.setTypeface(typeFaceNormal);
                    itvTappIcon.setTextColor(nonSelectedIconColor);
                    rlLeftMenuItemContainer.setBackgroundColor(notExpandendAndHasChildren ? nonSelectedExpandendChildBackgroundColor : nonSelectedBackgroundColor);
                    tvTappName.setTextColor(nonSelectedTextColor);

                    // In the unselected state the suffix colors are set only on this plain-tapp
                    // path; the two sub-tapp paths above do not set them.
                    if (tapp.getSuffix() != null) {
                        itvTappSuffixIcon.setTextColor(nonSelectedIconColor);
                        tvTappSuffixText.setTextColor(nonSelectedTextColor);

                        if (tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getColor() != null) {
                            try {
                                tvTappSuffixText.setTextColor(Color.parseColor((tapp.getSuffix().getText().getColor().startsWith("#") ? "" : "#") + tapp.getSuffix().getText().getColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getColor() != null) {
                            try {
                                itvTappSuffixIcon.setTextColor(Color.parseColor((tapp.getSuffix().getIcon().getColor().startsWith("#") ? "" : "#") + tapp.getSuffix().getIcon().getColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                // Admin-only tapps are dimmed only when unselected. This runs after the overrides,
                // so the admin-only icon color takes precedence over them.
                if (tapp.isOnlyInAdminUAC()) {
                    itvTappIcon.setTextColor(onlyAdminTappTextColor);

                    itvTappIcon.setAlpha(0.3f);
                    tvTappName.setAlpha(0.5f);
                } else {
                    itvTappIcon.setAlpha(1.0f);
                    tvTappName.setAlpha(1.0f);
                }

                // This runs last, so for tapp ID -500 the login color from ColorManager overrides
                // both the admin-only color and any sub-tapp color.
                if (tapp.getTappID() == -500) {
                    itvTappIcon.setTextColor(ColorManager.getINSTANCE().getLogin());
                    tvTappName.setTextColor(ColorManager.getINSTANCE().getLogin());
                }
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids repeat for groups of the same type, so the ids are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final TabGroup group = getGroup(groupPosition);
        GroupViewHolder holder;
        // A new row is inflated and bound only when there is none to recycle. The layout must
        // match getGroupType, because the list hands rows of the same type back here to be reused
        // along with their holder.
        if (convertView == null) {
            holder = new GroupViewHolder();
            switch (getGroup(groupPosition).getType()) {
                case ADMIN: {
                    convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
                }
                break;
                case OTHER: {
                    convertView = inflater.inflate(R.layout.left_menu_group, parent, false);
                }
                break;
                case DUMMY: {
                    convertView = inflater.inflate(R.layout.left_menu_group_dummy, parent, false);
                }
                break;
            }
            holder.bindView(group, convertView);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // setValues, the expanded state and the section divider are applied on every call, so a
        // recycled row always shows the current group.
        holder.setValues(group);
        // Only ADMIN and OTHER rows have a container and an arrow to update.
        if (group.getType() == TabGroup.TYPE.ADMIN || group.getType() == TabGroup.TYPE.OTHER) {
            holder.showDivider(isExpanded);

        }


        // A divider is drawn above a GENERAL-section group that follows an ADMIN-section group, or
        // above any group whose predecessor has id -500. Example: for sections [ADMIN, GENERAL,
        // GENERAL] it shows only at position 1.
        if ((group.getSectionType() == Tapp.SECTION_TYPE.GENERAL && groupPosition > 0 && getGroup(groupPosition - 1).getSectionType() == Tapp.SECTION_TYPE.ADMIN) || (groupPosition > 0 && getGroup(groupPosition - 1).getId() == -500)) {
            holder.showSectionDivider(true);
        } else {
            // Hides the divider again on a recycled row that showed it before.
            holder.showSectionDivider(false);
        }

        return convertView;
    }

    /**
     * Child rows share one layout, so every recycled child view carries a ChildViewHolder.
     */
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TabGroup group = getGroup(groupPosition);
        final Tab child = getChild(groupPosition, childPosition);

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.left_menu_child, parent, false);
            holder.bindView(convertView);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The second argument is true for every child of an ADMIN or OTHER group.
        holder.setValues(child, group.getType() != TabGroup.TYPE.DUMMY);
        return convertView;

    }

    /**
     * Always returns true, so the list's own expand and collapse never run; the animated methods
     * are called instead, which requires the parent to be an AnimatedExpandableListView. Clicks on
     * DUMMY groups are consumed without any change.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        final TabGroup tappGroup = getGroup(groupPosition);
        // nur wenn es ein ADMIN Typ ist ...
        if (tappGroup.getType() == TabGroup.TYPE.ADMIN) {

            if (parent.isGroupExpanded(groupPosition)) {
                ((AnimatedExpandableListView) parent).collapseGroupWithAnimation(groupPosition);
                RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);

                // A true tag tells showDivider that clicks now control this arrow's rotation.
                v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotate);
                // Collapsing an ADMIN group puts the host in user mode, after which the lookups
                // skip ADMIN groups.
                activityInfo.toggleMode(Globals.eUserModes.User);

                // If a child of the collapsed group was selected, an OnSelectTapEvent for position
                // 0 is posted. The loop breaks at the first selected child, so at most one event
                // is posted.
                for (int i = 0; i < tappGroup.getChildren().size(); i++) {
                    if (tappGroup.getChildren().get(i).isSelected()) {
                        EventBus.getInstance().post(new OnSelectTapEvent(0, null, false, OnSelectTapEvent.TapEventType.POSITION, false));
                        break;
                    }
                }

            } else {


                ((AnimatedExpandableListView) parent).expandGroupWithAnimation(groupPosition);
                RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);

                v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotate);
                // Expanding an ADMIN group puts the host in admin mode, which makes ADMIN groups
                // visible to the lookups.
                activityInfo.toggleMode(Globals.eUserModes.Admin);
            }

        } else if (tappGroup.getType() == TabGroup.TYPE.OTHER) {
            // OTHER groups only expand or collapse, and the user mode stays as it is.
            if (parent.isGroupExpanded(groupPosition)) {
                ((AnimatedExpandableListView) parent).collapseGroupWithAnimation(groupPosition);
                RotateAnimation rotate = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);

                v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotate);
            } else {
                ((AnimatedExpandableListView) parent).expandGroupWithAnimation(groupPosition);

                RotateAnimation rotate = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);

                v.findViewById(R.id.ivLeftMenuGroupArrow).setTag(true);
                v.findViewById(R.id.ivLeftMenuGroupArrow).startAnimation(rotate);

            }
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        final Tab tapp = getChild(groupPosition, childPosition);

        // Posts the tapp's ID together with its current selection flag. No flags are changed here;
        // selectTapp is what changes them.
        EventBus.getInstance().post(new OnSelectTapEvent(tapp.isSelected(), tapp.getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));

        // A tapp with a sub-tapp posts a second event 500 ms later for the sub-tapp's ID, always
        // with false as the flag. The Handler is bound to the calling thread's looper, which for
        // list click callbacks is the UI thread.
        if (tapp.getSubTapp() != null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    EventBus.getInstance().post(
                            new OnSelectTapEvent(false, tapp.getSubTapp().getTappID(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                }
            }, 500);

        }

        // Returning true marks the click as handled.
        return true;
    }

    /**
     * Clears the flag on every group child and then sets it on the given tapp, so at most one
     * child in the list stays selected; notifyDataSetChanged then redraws the colors.
     */
    public void selectTapp(Tab tapp) {
        unselectAll();
        tapp.setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Only direct group children are reset; sub-tapps attached to them keep their flags.
     */
    private void unselectAll() {
        for (int j = 0; j < tapps.size(); j++) {
            for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {
                tapps.get(j).getChildren().get(k).setSelected(false);
            }
        }
    }

    /**
     * Searches a Tapp by its name and returns the tapp
     *
     * @param tappName Tappname
     * @return Tapp
     */
    public TappChooseResult getTappByName(String tappName) {
        // A null name returns null. Groups are searched in list order, and within each child the
        // child's name is checked before its sub-tapp's, so the first case-insensitive match wins;
        // "News" matches a child named "news". ADMIN groups are skipped while the host is in user
        // mode.
        if (tappName != null) {
            for (int j = 0; j < tapps.size(); j++) {
                if (!(activityInfo.getUserMode() == Globals.eUserModes.User && tapps.get(j).getType() == TabGroup.TYPE.ADMIN)) {
                    for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {

                        if (tapps.get(j).getChildren().get(k).getName() != null) {
                            if (tapps.get(j).getChildren().get(k).getName().equalsIgnoreCase(tappName)) {
                                return new TappChooseResult(tapps.get(j).getChildren().get(k));
                            }
                        }
                        if (tapps.get(j).getChildren().get(k).getSubTapp() != null && tapps.get(j).getChildren().get(k).getSubTapp().getName() != null) {
                            if (tapps.get(j).getChildren().get(k).getSubTapp().getName().equalsIgnoreCase(tappName)) {
                                return new TappChooseResult(tapps.get(j).getChildren().get(k).getSubTapp());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The same search as getTappByName, but it compares the displayed text instead of the name.
     */
    public TappChooseResult getTappByShowName(String tappName) {
        if (tappName != null) {
            for (int j = 0; j < tapps.size(); j++) {
                if (!(activityInfo.getUserMode() == Globals.eUserModes.User && tapps.get(j).getType() == TabGroup.TYPE.ADMIN)) {
                    for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {

                        if (tapps.get(j).getChildren().get(k).getText() != null) {
                            if (tapps.get(j).getChildren().get(k).getText().equalsIgnoreCase(tappName)) {
                                return new TappChooseResult(tapps.get(j).getChildren().get(k));
                            }
                        }
                        if (tapps.get(j).getChildren().get(k).getSubTapp() != null && tapps.get(j).getChildren().get(k).getSubTapp().getText() != null) {
                            if (tapps.get(j).getChildren().get(k).getSubTapp().getText().equalsIgnoreCase(tappName)) {
                                return new TappChooseResult(tapps.get(j).getChildren().get(k).getSubTapp());
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public TappChooseResult getTappByTappId(int tappid) {
        // The same search order as the name lookups, with the child's ID checked before its
        // sub-tapp's. Example: if a child and the sub-tapp of an earlier child share an ID, the
        // earlier child's sub-tapp is returned.
        for (int j = 0; j < tapps.size(); j++) {
            if (!(activityInfo.getUserMode() == Globals.eUserModes.User && tapps.get(j).getType() == TabGroup.TYPE.ADMIN)) {
                for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {
                    if (tapps.get(j).getChildren().get(k).getTappID() == tappid) {
                        return new TappChooseResult(tapps.get(j).getChildren().get(k));
                    } else {
                        if (tapps.get(j).getChildren().get(k).getSubTapp() != null) {

                            if (tapps.get(j).getChildren().get(k).getSubTapp().getTappID() == tappid) {
                                return new TappChooseResult(tapps.get(j).getChildren().get(k).getSubTapp());
                            }
                        }
                    }
                }
            }
        }


        return null;

    }

    /**
     * Searches a Tapp by its position and returns the tapp
     *
     * @param pos the position
     * @return Tapp
     */
    public TappChooseResult getTappByPosition(int pos, boolean groupExpended) {
        // realPosition counts every child of the visible groups, while pos is raised by one for
        // each child that takes no position: ID -500, admin-section children, and, when
        // groupExpended is true, SubTapp children and EXCLUSIVE view-mode children. Trace: pos 0
        // with children [A with ID -500, B]; A raises pos to 1, so 1 == 0 fails, and B then
        // matches 1 == 1, so position 0 returns B.
        int realPosition = 0;
        for (int j = 0; j < tapps.size(); j++) {
            if (!(activityInfo.getUserMode() == Globals.eUserModes.User && tapps.get(j).getType() == TabGroup.TYPE.ADMIN)) {
                for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {
                    final Tab tapp = tapps.get(j).getChildren().get(k);
                    // When groupExpended is true, every non-SubTapp child must have layout
                    // options, because getViewMode is called on them. The child's section type is
                    // compared as an int against the ADMIN ordinal.
                    if (tapp.getTappID() == -500 || (groupExpended && (tapps.get(j).getChildren().get(k) instanceof SubTapp || ((Tab) tapps.get(j).getChildren().get(k)).getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE)) || ((Tab) tapps.get(j).getChildren().get(k)).getSectionType() == Tapp.SECTION_TYPE.ADMIN.ordinal()) {
                        pos++;
                    }

                    if (pos == realPosition) {
                        return new TappChooseResult(tapp);
                    }
                    realPosition++;
                }
            }
        }
        // Returns null when pos lies past the last counted child.
        return null;
    }

    /**
     * Counts the children of all groups, including ADMIN groups while in user mode, which getItem
     * and the lookups skip.
     */
    public int getCount() {
        int count = 0;
        for (int j = 0; j < tapps.size(); j++) {
            count += tapps.get(j).getChildren().size();
        }

        return count;
    }

    public Tab getItem(int pos) {

        // A flat index over the children of the visible groups, with no skipping. Example: two
        // visible groups with 2 and 3 children give pos 3 as the second child of the second group.
        // A negative or too large pos returns null.
        int realPosition = 0;
        for (int j = 0; j < tapps.size(); j++) {
            if (!(activityInfo.getUserMode() == Globals.eUserModes.User && tapps.get(j).getType() == TabGroup.TYPE.ADMIN)) {
                for (int k = 0; k < tapps.get(j).getChildren().size(); k++) {
                    final Tab tapp = tapps.get(j).getChildren().get(k);
                    if (pos == realPosition) {
                        return tapp;
                    }
                    realPosition++;
                }
            }
        }
        return null;
    }

    public void update(ArrayList<TabGroup> newTapps, ICallback callback) {
        // True on every call after construction, because the constructor always leaves a non-null
        // list.
        boolean notyfyADapter = tapps != null;

        if (tapps != null) {

            // The old list object is emptied before the reference is replaced, so any other holder
            // of that list sees it empty. If newTapps is null, the emptied list stays in use and
            // the menu shows no groups.
            tapps.clear();
        }

        if (newTapps != null) {
            tapps = newTapps;
        }
        if (notyfyADapter) {
            notifyDataSetChanged();
        }

        // The callback runs synchronously, right after the refresh has been requested.
        if (callback != null) {
            callback.callback();
        }
    }
}
