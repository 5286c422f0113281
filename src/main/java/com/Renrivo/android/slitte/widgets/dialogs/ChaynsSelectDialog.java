/*
 * Shows a list of items in a dialog for single or multiple selection, with an optional search
 * field and progress bar, and reports the outcome through a callback. The setters only take effect
 * before onCreate, which sets m_isCreated, builds the adapter from m_items and wires the positive,
 * negative and cancel actions. The adapter holds a filtered list that each search keystroke
 * rebuilds from m_items. Both lists share the same item objects, so selection flags set in either
 * are seen by both. Results reach the callback as code 1 with the selected items, 0 for the
 * negative button, or -1 for cancel.
 */
package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.widgets.R;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChaynsSelectDialog extends ChaynsDialog {

    protected ChaynsSelectDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ChaynsSelectDialog(Context context) {
        super(context);
    }

    public ChaynsSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private TextView m_tvChaynsDialogTitle;
    private TextView m_tvChaynsDialogMessage;
    private ListView m_lvChaynsSelectDialogListView;
    private boolean m_showQuickFinder;
    private String m_quickFinderHintText;
    private boolean m_multiselect;
    private boolean m_showWaitCursor;

    private int m_waitCursorColorID;

    /**
     * Set on the first line of onCreate; every setter checks it, so configuration passed after the
     * dialog is created is silently ignored.
     */
    private boolean m_isCreated;

    private ChaynsSelectDialogListAdapter m_listAdapter;
    /**
     * Full, unfiltered item list; the adapter only ever shows a subset of it while the search
     * field holds text.
     */
    private ArrayList<ChaynsSelectDialogListItem> m_items;
    /**
     * Receives exactly one SelectDialogCallback per closing path: positive button, negative
     * button, cancel, or a click in single-select mode.
     */
    private IValueCallback<SelectDialogCallback> m_callback;

    private ProgressBar m_pbChaynsSelectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_isCreated = true;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout rlChaynsDialogContentTop = (RelativeLayout) findViewById(R.id.rlChaynsDialogContentTop);
        m_tvChaynsDialogTitle = (TextView) findViewById(R.id.tvChaynsDialogTitle);
        m_tvChaynsDialogMessage = (TextView) findViewById(R.id.tvChaynsDialogMessage);

        RelativeLayout rlChaynsDialogOptionalContent = (RelativeLayout) findViewById(R.id.rlChaynsDialogOptionalContent);
        // Inflated without a parent and attached to the optional content container a few lines
        // below, which is also made visible here.
        View view = inflater.inflate(R.layout.chayns_dialog_list, null, false);
        rlChaynsDialogOptionalContent.setVisibility(View.VISIBLE);
        m_lvChaynsSelectDialogListView = (ListView) view.findViewById(R.id.lvChaynsSelectDialogListView);
        if (getColorManager() != null) {
            m_lvChaynsSelectDialogListView.setBackgroundColor(getColorManager().getDialogBackground());
        }
        EditText etChaynsSelectDialogListSearch = (EditText) view.findViewById(R.id.etChaynsSelectDialogListSearch);
        rlChaynsDialogOptionalContent.addView(view);

        //########## init ##########
        m_items = (m_items == null ? new ArrayList<ChaynsSelectDialogListItem>() : m_items);
        // The search field is hidden unless a quickfinder was requested, but the text watcher
        // below is still attached to it.
        if (!m_showQuickFinder) {
            etChaynsSelectDialogListSearch.setVisibility(View.GONE);
        } else {
            if (m_quickFinderHintText != null) {
                etChaynsSelectDialogListSearch.setHint(m_quickFinderHintText);
            }
        }
        if (getColorManager() != null) {
            etChaynsSelectDialogListSearch.setTextColor(getColorManager().getBodyText());
        }
        //check for icons
        boolean showPic = false;
        // In single-select mode only the first pre-selected item stays selected; with items 2 and
        // 5 marked, item 5 is cleared. The same loop also detects whether any item has an icon.
        if (m_items.size() > 0) {
            if (!m_multiselect) {
                boolean init = false;
                for (int i = 0; i < m_items.size(); i++) {
                    if (m_items.get(i).isSelected()) {
                        if (init) {
                            m_items.get(i).setSelected(false);
                        }
                        init = true;
                    }
                    if (m_items.get(i).getIconURL() != null) {
                        showPic = true;
                    }
                }
            }
        }
        // Multi-select mode skips the loop above, so icon detection is repeated here; it is
        // skipped when the loop already found an icon.
        if (!showPic) {
            for (int i = 0; i < m_items.size(); i++) {
                if (m_items.get(i).getIconURL() != null) {
                    showPic = true;
                    break;
                }
            }
        }

        // The adapter gets its own empty list instead of m_items, so clearing the adapter while
        // filtering never empties m_items.
        m_listAdapter = new ChaynsSelectDialogListAdapter(getContext(), R.layout.chayns_dialog_list_item, new ArrayList<ChaynsSelectDialogListItem>());
        // When any item has an icon, every row shows the image container, including rows without
        // one.
        m_listAdapter.setForceShowPic(showPic);
        m_listAdapter.addAll(m_items);

        m_lvChaynsSelectDialogListView.setAdapter(m_listAdapter);
        m_lvChaynsSelectDialogListView.setOnItemClickListener(m_listAdapter);
        // The progress bar field stays null unless the wait cursor was requested, which
        // addListItems relies on before hiding it.
        if (m_showWaitCursor) {
            m_pbChaynsSelectDialog = (ProgressBar) view.findViewById(R.id.pbChaynsSelectDialog);
            // The configured value is applied directly as a color int with SRC_ATOP, tinting the
            // spinner drawable.
            m_pbChaynsSelectDialog.getIndeterminateDrawable().setColorFilter(m_waitCursorColorID, PorterDuff.Mode.SRC_ATOP);
            m_pbChaynsSelectDialog.setVisibility(View.VISIBLE);
        }

        //########## positive ##########
        if (m_positiveTextColor > Integer.MIN_VALUE) {
            // Integer.MIN_VALUE serves as the "no color set" marker for the inherited text color.
            m_tvChaynsDialogPositive.setTextColor(m_positiveTextColor);
        }

        // The && binds tighter than ||, so the button is set up when there is text, or when an
        // icon name is present and the icon manager knows it.
        if (m_PositiveText != null || m_PositiveIcon != null && IconManager.getINSTANCE().isIcon(m_PositiveIcon)) {
            //########## text ##########
            if (m_PositiveText != null) {
                // A positive close time is appended to the label, e.g. text "OK" with 5 gives "OK
                // (5 Sek.)".
                m_tvChaynsDialogPositive.setText(m_PositiveText + (m_positiveCloseTime > 0 ? " (" + m_positiveCloseTime + " Sek.)" : ""));
                m_tvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }

            //########## icon ##########
            if (m_PositiveIcon != null && IconManager.getINSTANCE().isIcon(m_PositiveIcon)) {
                m_itvChaynsDialogPositive.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_PositiveIcon));
                if (m_PositiveIconColor != null) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    m_itvChaynsDialogPositive.setTextColor(Color.parseColor(m_PositiveIconColor));
                }
                m_itvChaynsDialogPositive.setVisibility(View.VISIBLE);
            }

            m_llChaynsDialogPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the click listener and the callback run.
                    dismiss();
                    if (m_PositiveClickListener != null) {
                        m_PositiveClickListener.onClick(view);
                    }
                    if (m_callback != null) {
                        // Selections are gathered from m_items rather than the adapter, so
                        // selected items hidden by the current search filter are still returned.
                        ArrayList<ChaynsSelectDialogListItem> result = new ArrayList<>();
                        for (int i = 0; i < m_items.size(); i++) {
                            if (m_items.get(i).isSelected()) {
                                result.add(m_items.get(i));
                            }
                        }
                        m_callback.callback(new SelectDialogCallback(1, result));
                    }
                }
            });
        }

        //########## negative ##########
        if (m_negativeTextColor > Integer.MIN_VALUE) {
            m_tvChaynsDialogNegative.setTextColor(m_negativeTextColor);
        }

        if (m_NegativeText != null || m_NegativeIcon != null && IconManager.getINSTANCE().isIcon(m_NegativeIcon)) {
            //########## text ##########
            if (m_NegativeText != null) {
                // Same label format as the positive button, e.g. "Cancel (3 Sek.)" for a close
                // time of 3.
                m_tvChaynsDialogNegative.setText(m_NegativeText + (m_negativeCloseTime > 0 ? " (" + m_negativeCloseTime + " Sek.)" : ""));
                m_tvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }

            //########## icon ##########
            if (m_NegativeIcon != null && IconManager.getINSTANCE().isIcon(m_NegativeIcon)) {
                m_itvChaynsDialogNegative.setText(IconManager.getINSTANCE().getFontAwesomeIcon(m_NegativeIcon));
                if (m_NegativeIconColor != null) {
                    m_itvChaynsDialogNegative.setTextColor(Color.parseColor(m_NegativeIconColor));
                }
                m_itvChaynsDialogNegative.setVisibility(View.VISIBLE);
            }

            m_llChaynsDialogNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (m_NegativeClickListener != null) {
                        m_NegativeClickListener.onClick(view);
                    }
                    if (m_callback != null) {
                        // The negative path reports code 0 with a null list, not an empty one.
                        m_callback.callback(new SelectDialogCallback(0, null));
                    }
                }
            });
        }

        //########## on cancel listener ##########
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling, for example with the back button when the dialog is cancelable,
                // reports code -1 with a null list.
                if (m_callback != null) {
                    m_callback.callback(new SelectDialogCallback(-1, null));
                }
            }
        });

        // Focus is cleared so the search field does not start out focused when the dialog opens.
        etChaynsSelectDialogListSearch.clearFocus();
        etChaynsSelectDialogListSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(final CharSequence sequence, int i, int i2, int i3) {
                // The adapter is rebuilt from m_items on every change using a case-insensitive
                // substring match; an empty query matches every item, so deleting the text
                // restores the full list.
                m_listAdapter.clear();
                ArrayList<ChaynsSelectDialogListItem> result = new ArrayList<>();
                for (int i1 = 0; i1 < m_items.size(); i1++) {
                    if (m_items.get(i1).getValue().toLowerCase().contains(sequence.toString().toLowerCase())) {
                        result.add(m_items.get(i1));
                    }
                }
                m_listAdapter.addAll(result);
                m_listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

    }

    /**
     * if the select dialog should be a multi select (Default is <b>false</b>)
     *
     * @param multiSelect
     */
    public void setMultiSelect(boolean multiSelect) {
        // Ignored after onCreate; single-select handling of pre-selected items and clicks is
        // decided from this flag.
        if (!m_isCreated) {
            m_multiselect = multiSelect;
        }
    }

    /**
     * add some ChaynsSelectDialogListItems
     *
     * @param items the ChaynsSelectDialogListItems
     */
    public void setListItems(ArrayList<ChaynsSelectDialogListItem> items) {
        // The list is kept by reference, so addListItems later appends to the caller's list as
        // well.
        if (!m_isCreated) {
            m_items = items;
        }
    }

    /**
     * add some ChaynsSelectDialogListItems to existing
     *
     * @param items the ChaynsSelectDialogListItems
     */
    public void addListItems(final ArrayList<ChaynsSelectDialogListItem> items) {
        // Before onCreate the list view is null and the call does nothing. Afterwards the work is
        // posted to the list view's queue, so it runs later on the UI thread.
        if (m_lvChaynsSelectDialogListView != null) {
            m_lvChaynsSelectDialogListView.post(new Runnable() {
                @Override
                public void run() {
                    if (m_isCreated && m_listAdapter != null) {
                        // New items go both into m_items and straight into the adapter, so they
                        // appear even if they do not match an active search text until that text
                        // changes again.
                        m_items.addAll(items);
                        boolean showPic = false;
                        // Icon detection is recomputed over the whole list, so adding one item
                        // with an icon makes every row show the image container.
                        for (int i = 0; i < m_items.size(); i++) {
                            if (m_items.get(i).getIconURL() != null) {
                                showPic = true;
                                break;
                            }
                        }
                        m_listAdapter.setForceShowPic(showPic);
                        m_listAdapter.addAll(items);
                        m_listAdapter.notifyDataSetChanged();

                        // Any added batch, even an empty one, hides the wait cursor if it was
                        // shown.
                        if (m_pbChaynsSelectDialog != null) {
                            m_pbChaynsSelectDialog.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * a callback when dialog was dismissed
     *
     * @param callback
     */
    public void setCallback(IValueCallback<SelectDialogCallback> callback) {
        // Ignored once the dialog is created, so it must be set before show().
        if (!m_isCreated) {
            m_callback = callback;
        }
    }

    /**
     * if a quickfinder should be shown in the listview (Default is <b>false</b>)
     *
     * @param quickFinder
     */
    public void setQuickfinder(boolean quickFinder) {
        if (!m_isCreated) {
            m_showQuickFinder = quickFinder;
        }
    }

    /**
     * if a quickfinder should be shown in the listview (Default is <b>false</b>)
     *
     * @param quickFinder
     * @param quickFinderHintText The possiblity to create a default text for the quickfinder edittext
     */
    public void setQuickfinder(boolean quickFinder, String quickFinderHintText) {
        // A null hint leaves the layout's default hint in place, because onCreate only applies a
        // non-null value.
        if (!m_isCreated) {
            m_showQuickFinder = quickFinder;
            m_quickFinderHintText = quickFinderHintText;
        }
    }

    /**
     * if a a progressbar should be shown
     *
     * @param showWaitCursor
     * @param waitCursorColorID the color value
     */
    public void setShowWaitCursor(boolean showWaitCursor, int waitCursorColorID) {
        // The color value is used directly as the tint color, not looked up as a resource.
        if (!m_isCreated) {
            m_showWaitCursor = showWaitCursor;
            m_waitCursorColorID = waitCursorColorID;
        }
    }

    //##################################################################################################################
    //#
    //# class - ChaynsSelectDialogListAdapter
    //#
    //##################################################################################################################
    private class ChaynsSelectDialogListAdapter extends ArrayAdapter<ChaynsSelectDialogListItem> implements AdapterView.OnItemClickListener {

        /**
         * Serves as both the list's adapter and its item click listener, as wired in onCreate.
         */
        public ChaynsSelectDialogListAdapter(Context context, int resource, List<ChaynsSelectDialogListItem> objects) {
            super(context, resource, objects);
            m_inflater = LayoutInflater.from(context);
        }

        /**
         * Set for the whole list; when true each row shows either a font icon or an image,
         * depending on its icon string.
         */
        private boolean m_forceShowPic;
        private LayoutInflater m_inflater;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: views are looked up once per inflated row and stored in
            // the row's tag.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.chayns_dialog_list_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.rlChaynsSelectDialogItem = (RelativeLayout) convertView.findViewById(R.id.rlChaynsSelectDialogItem);
                viewHolder.vChaynsSelectDialogListDivider = convertView.findViewById(R.id.vChaynsSelectDialogListDivider);
                viewHolder.tvChaynsSelectDialogListText = (TextView) convertView.findViewById(R.id.tvChaynsSelectDialogListText);
                viewHolder.ivChaynsSelectDialogListImage = (ImageView) convertView.findViewById(R.id.ivChaynsSelectDialogListImage);
                viewHolder.itvChaynsSelectDialogListIcon = (IconTextView) convertView.findViewById(R.id.itvChaynsSelectDialogListIcon);
                viewHolder.rlChaynsSelectDialogListImageContainer = (RelativeLayout) convertView.findViewById(R.id.rlChaynsSelectDialogListImageContainer);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            // Without a color manager both the normal and the selected background are white, so
            // selection is not visible by background color.
            int defaultColor = (getColorManager() != null ? getColorManager().getDialogBackground() : getContext().getResources().getColor(android.R.color.white));
            int selectedColor = getItem(position).isSelected() ? (getColorManager() != null ? getColorManager().getDialogListBackgroundActive() : getContext().getResources().getColor(android.R.color.white)) : defaultColor;
            viewHolder.rlChaynsSelectDialogItem.setBackgroundColor(selectedColor);

            // The first row has no divider above it; every later row shows one.
            viewHolder.vChaynsSelectDialogListDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (getColorManager() != null) {
                viewHolder.vChaynsSelectDialogListDivider.setBackgroundColor(getColorManager().getDialogListDivider());
            }
            viewHolder.tvChaynsSelectDialogListText.setText(getItem(position).getValue());
            if (getColorManager() != null) {
                viewHolder.tvChaynsSelectDialogListText.setTextColor(getColorManager().getBodyText());
            }

            if (m_forceShowPic) {
                viewHolder.rlChaynsSelectDialogListImageContainer.setVisibility(View.VISIBLE);

                // The icon string is either a known icon-font name, shown as text, or treated as
                // an image URL.
                if (IconManager.getINSTANCE().isIcon(getItem(position).getIconURL())) {
                    viewHolder.itvChaynsSelectDialogListIcon.setVisibility(View.VISIBLE);
                    viewHolder.ivChaynsSelectDialogListImage.setVisibility(View.GONE);

                    viewHolder.itvChaynsSelectDialogListIcon.setText(IconManager.getINSTANCE().getFontAwesomeIcon(getItem(position).getIconURL()));
                    if (getItem(position).getIconColor() != null) {
                        viewHolder.itvChaynsSelectDialogListIcon.setTextColor(Color.parseColor(getItem(position).getIconColor()));
                    } else if (getColorManager() != null) {
                        viewHolder.itvChaynsSelectDialogListIcon.setTextColor(getColorManager().getDialogListIcon());
                    }
                } else {
                    viewHolder.itvChaynsSelectDialogListIcon.setVisibility(View.GONE);

                    // The URL is stored as the image view's tag, and the view is shown even when
                    // the URL is null or empty.
                    viewHolder.ivChaynsSelectDialogListImage.setTag(getItem(position).getIconURL());
                    viewHolder.ivChaynsSelectDialogListImage.setVisibility(View.VISIBLE);
                    // A recycled row may still have a pending load or a bitmap from its previous
                    // item; cancelling and clearing keeps that image from appearing on this row.
                    Picasso.with(getContext()).cancelRequest(viewHolder.ivChaynsSelectDialogListImage);
                    viewHolder.ivChaynsSelectDialogListImage.setImageBitmap(null);
                    // A null or empty URL leaves the image view blank.
                    if (getItem(position).getIconURL() != null && getItem(position).getIconURL().length() > 0) {
                        Picasso.with(getContext())
                                .load(getItem(position).getIconURL())
                                .into(viewHolder.ivChaynsSelectDialogListImage);
                    }
                }
            } else {
                viewHolder.rlChaynsSelectDialogListImageContainer.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The position refers to the filtered adapter list, not to m_items.
            ChaynsSelectDialogListItem item = getItem(position);
            //1. singleselect => unselect all others
            //2. multiselect => switch selected
            for (int i = 0; i < m_items.size(); i++) {
                // Single-select clears every other item and toggles the clicked one; multi-select
                // toggles only the clicked one. Clicking an already selected item in single-select
                // mode clears it, so the callback then gets an empty list.
                if (!m_multiselect && !m_items.get(i).equals(item)) {
                    m_items.get(i).setSelected(false);
                } else if (m_items.get(i).equals(item)) {
                    m_items.get(i).setSelected(!m_items.get(i).isSelected());
                }
                // getPosition gives -1 for items hidden by the filter; for listed items the equal
                // adapter entry receives the same flag.
                final int cPos = getPosition(m_items.get(i));
                if (cPos > -1) {
                    getItem(cPos).setSelected(m_items.get(i).isSelected());
                }
            }
            // Single-select closes on the first click and reports at once; multi-select waits for
            // the positive button.
            if (!m_multiselect) {
                dismiss();
                if (m_callback != null) {
                    ArrayList<ChaynsSelectDialogListItem> result = new ArrayList<>();
                    // Reads only the visible adapter rows, which is enough here because in
                    // single-select mode only the clicked, visible item can remain selected.
                    for (int i = 0; i < m_listAdapter.getCount(); i++) {
                        if (m_listAdapter.getItem(i).isSelected()) {
                            result.add(m_listAdapter.getItem(i));
                        }
                    }
                    m_callback.callback(new SelectDialogCallback(1, result));
                }
            }
            // Redraws the rows so the changed background highlight shows up.
            notifyDataSetChanged();
        }

        public void setForceShowPic(boolean forceShowPic) {
            m_forceShowPic = forceShowPic;
        }

        /**
         * Holds the row's child views so getView does not have to look them up again for recycled
         * rows.
         */
        private class ViewHolder {
            protected RelativeLayout rlChaynsSelectDialogItem;
            protected View vChaynsSelectDialogListDivider;
            protected TextView tvChaynsSelectDialogListText;
            protected ImageView ivChaynsSelectDialogListImage;
            protected IconTextView itvChaynsSelectDialogListIcon;
            protected RelativeLayout rlChaynsSelectDialogListImageContainer;
        }
    }
}
