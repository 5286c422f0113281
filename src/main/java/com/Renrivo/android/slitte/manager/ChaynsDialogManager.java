/*
 * Builds, themes and shows the app's dialogs: a two-button alert, a list selection dialog, a
 * selection dialog filled asynchronously with social-login friends, and a single-line text input
 * dialog. Every entry point follows the same path: create the dialog widget, give it the shared
 * ColorManager, copy title, message, icons, colors and close times onto it, attach listeners that
 * forward user actions to the caller's callback, then show it and return it at once. Results
 * always arrive later through the callback, never through the return value. Input dialogs take
 * their settings from an Options object and report a DialogResponse holding the button type and
 * the entered text.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsSelectDialog;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for showing different types of dialogs
 */
public class ChaynsDialogManager
{//===========================================================
    // - Constants
    //===========================================================
    public static final int CHAYNS_DIALOG_CANCEL_ID = -1;
    /**
     * Values handed to the alert dialog's IValueCallback: 0 for the negative button, 1 for the
     * positive button, and the cancel id -1 when the dialog is dismissed by back press or outside
     * touch.
     */
    public static final int CHAYNS_DIALOG_NEGATIVE_BUTTON_ID = 0;
    public static final int CHAYNS_DIALOG_POSITIVE_BUTTON_ID = 1;

    //===========================================================
    // - Methods
    //===========================================================

    /**
     * Method for showing alert dialog.
     *
     * @param activity  the activity which shows the dialog
     * @param titleId   title for dialog
     * @param messageId message for dialog
     * @param callback  value callback which will be called with 0: negative button click, 1: positive button click and -1: cancel(for example back button pressed or area outside of dialog touched).
     */
    public static Dialog showDialog(Activity activity, int titleId, int messageId, String positiveButton, ShowDialogCall.Dialog.Button.Icon positiveIcon, String negativeButton, ShowDialogCall.Dialog.Button.Icon negativeIcon, final IValueCallback<Integer> callback)
    {
        // Resolves both string resource ids through the application context, makes the dialog
        // cancelable and passes 0 for both close times; the four color arguments are passed as
        // Integer.MIN_VALUE so none is overridden.
        return showDialog(activity, SlitteApp.getAppContext().getString(titleId), SlitteApp.getAppContext().getString(messageId), true, positiveButton, Integer.MIN_VALUE, Integer.MIN_VALUE, positiveIcon, negativeButton, Integer.MIN_VALUE, Integer.MIN_VALUE, negativeIcon, 0, 0, callback);
    }

    /**
     * Method for showing alert dialog.
     *
     * @param activity         the activity which shows the dialog
     * @param title            title for dialog
     * @param message          message for dialog
     * @param cancelable       flag if dialog is cancelable
     * @param positiveButton   name of positive button
     * @param negativeButton   name of negative button
     * @param negativeIcon     icon for negative button
     * @param positiveIcon     icon for positive button
     * @param negativeCollapse time between negative button clicked and callback
     * @param positiveCollapse time between positive button clicked and callback
     * @param callback         value callback which will be called with 0: negative button click, 1: positive button click and -1: cancel(for example back button pressed or area outside of dialog touched).
     */
    public static Dialog showDialog(Activity activity, String title, String message, boolean cancelable, String positiveButton, int positiveButtonTextColor, int positiveButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon positiveIcon, String negativeButton, int negativeButtonTextColor, int negativeButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon negativeIcon, int positiveCollapse, int negativeCollapse, final IValueCallback<Integer> callback)
    {
        // Each call builds a fresh dialog, so nothing is shared between dialogs except the
        // ColorManager singleton.
        ChaynsDialog dialog = new ChaynsDialog(activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setPositiveCloseTime(positiveCollapse);
        dialog.setNegativeCloseTime(negativeCollapse);
        // Icons are optional; a null icon leaves that button's icon and icon color at the dialog's
        // own defaults.
        if (positiveIcon != null)
        {
            dialog.setPositiveIcon(positiveIcon.getName());
            dialog.setPositiveIconColor(positiveIcon.getColor());
        }
        if (negativeIcon != null)
        {
            dialog.setNegativeIcon(negativeIcon.getName());
            dialog.setNegativeIconColor(negativeIcon.getColor());
        }

        // Integer.MIN_VALUE marks a color as unset, and any other int is applied. ARGB colors are
        // often negative as ints, for example opaque black 0xFF000000 is -16777216, which is still
        // greater than MIN_VALUE and so is applied; only exactly MIN_VALUE skips the setter.
        if (positiveButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveTextColor(positiveButtonTextColor);
        }
        if (positiveButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveBackgroundColor(positiveButtonBackgroundColor);
        }
        if (negativeButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeTextColor(negativeButtonTextColor);
        }
        if (negativeButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeBackgroundColor(negativeButtonBackgroundColor);
        }


        // Both button listeners only forward the button id; the callback is null-checked on each
        // click, so a null callback gives a dialog that reacts to clicks but reports nothing.
        dialog.setPositiveButton(positiveButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.callback(CHAYNS_DIALOG_POSITIVE_BUTTON_ID);
                }
            }
        });
        dialog.setNegativeButton(negativeButton, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.callback(CHAYNS_DIALOG_NEGATIVE_BUTTON_ID);
                }
            }
        });
        // Cancel is reported separately from the two buttons, so the caller can tell a dismissal
        // apart from an explicit negative choice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (callback != null)
                {
                    // -1 is the same value as CHAYNS_DIALOG_CANCEL_ID.
                    callback.callback(-1);
                }
            }
        });
        // show() runs before the return, so callers receive an already visible dialog and can keep
        // it to dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * Convenience overload: resolves title and message from resource ids, makes the dialog
     * cancelable, passes Integer.MIN_VALUE for all four colors so none is overridden, and uses 0
     * for both close times.
     */
    public static Dialog showSelectDialog(Activity activity, int titleId, int messageId, String positiveButton, ShowDialogCall.Dialog.Button.Icon positiveIcon, String negativeButton, ShowDialogCall.Dialog.Button.Icon negativeIcon, boolean multiSelect, boolean searchBar, ArrayList<ChaynsSelectDialogListItem> items, final IValueCallback<SelectDialogCallback> callback)
    {

        return showSelectDialog(activity, SlitteApp.getAppContext().getString(titleId), SlitteApp.getAppContext().getString(messageId), true, positiveButton, Integer.MIN_VALUE, Integer.MIN_VALUE, positiveIcon, negativeButton, Integer.MIN_VALUE, Integer.MIN_VALUE, negativeIcon, multiSelect, searchBar, items, 0, 0, callback);
    }


    /**
     * Shows a list from which the user picks one or several items; the selection comes back as a
     * SelectDialogCallback, and the quickfinder flag adds a search field with a localized
     * placeholder.
     */
    public static Dialog showSelectDialog(Activity activity, String title, String message, boolean cancelable, String positiveButton, int positiveButtonTextColor, int positiveButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon positiveIcon, String negativeButton, int negativeButtonTextColor, int negativeButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon negativeIcon, boolean multiSelect, boolean quickfinder, ArrayList<ChaynsSelectDialogListItem> items, int positiveCollapse, int negativeCollapse, final IValueCallback<SelectDialogCallback> callback)
    {

        ChaynsSelectDialog dialog = new ChaynsSelectDialog(activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // The multi-select mode is set before the list items are handed over at the end of the
        // method.
        dialog.setMultiSelect(multiSelect);
        dialog.setPositiveButton(positiveButton);
        dialog.setPositiveCloseTime(positiveCollapse);
        dialog.setNegativeCloseTime(negativeCollapse);

        if (positiveButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveTextColor(positiveButtonTextColor);
        }
        if (positiveButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveBackgroundColor(positiveButtonBackgroundColor);
        }
        if (negativeButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeTextColor(negativeButtonTextColor);
        }
        if (negativeButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeBackgroundColor(negativeButtonBackgroundColor);
        }

        if (positiveIcon != null)
        {
            dialog.setPositiveIcon(positiveIcon.getName());
            dialog.setPositiveIconColor(positiveIcon.getColor());
        }
        if (negativeIcon != null)
        {
            dialog.setNegativeIcon(negativeIcon.getName());
            dialog.setNegativeIconColor(negativeIcon.getColor());
        }

        // A null negative label falls back to the localized cancel string, so this dialog always
        // gets a negative button.
        dialog.setNegativeButton(negativeButton == null ? SlitteApp.getAppContext().getString(R.string.cancel) : negativeButton);


        // Wraps the caller's callback in the widget's own IValueCallback type, which is a
        // different interface from the imported one, and drops responses when the caller passed
        // null.
        dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>()
        {
            @Override
            public void callback(SelectDialogCallback response)
            {
                if (callback != null)
                {
                    callback.callback(response);
                }
            }
        });
        // Items are set after all styling and the callback, just before the quickfinder is set up
        // and the dialog is shown.
        dialog.setListItems(items);
        dialog.setQuickfinder(quickfinder, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
        dialog.show();
        return dialog;
    }

    /**
     * Shows a selection dialog right away with a wait cursor and an empty list, then loads the
     * user's friends through LoginManager and appends them once they arrive. The returned dialog
     * is therefore empty at first; appFriendsOnly is passed on to the loader, and preSelectedFBId
     * decides which friends start out checked.
     */
    public static Dialog showFBFriendsDialog(Activity activity, CallbackManager callbackManager, String title, String message, boolean cancelable, String positiveButton, int positiveButtonTextColor, int positiveButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon positiveIcon, String negativeButton, int negativeButtonTextColor, int negativeButtonBackgroundColor, ShowDialogCall.Dialog.Button.Icon negativeIcon, boolean multiSelect, ArrayList<String> preSelectedFBId, boolean appFriendsOnly, int positiveCollapse, int negativeCollapse, final IValueCallback<SelectDialogCallback> callback)
    {

        // Declared without final and used later inside the anonymous callback, so this reference
        // must never be reassigned or the inner class stops compiling.
        ChaynsSelectDialog dialog = new ChaynsSelectDialog(activity);
        JSONArray items = new JSONArray();
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Multi-select is kept off during setup and only switched to the requested mode after the
        // empty list is set further down.
        dialog.setMultiSelect(false);
        dialog.setPositiveButton(positiveButton);
        dialog.setPositiveCloseTime(positiveCollapse);
        dialog.setNegativeCloseTime(negativeCollapse);

        if (positiveIcon != null)
        {
            dialog.setPositiveIcon(positiveIcon.getName());
            dialog.setPositiveIconColor(positiveIcon.getColor());
        }
        if (negativeIcon != null)
        {
            dialog.setNegativeIcon(negativeIcon.getName());
            dialog.setNegativeIconColor(negativeIcon.getColor());
        }
        if (positiveButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveTextColor(positiveButtonTextColor);
        }
        if (positiveButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setPositiveBackgroundColor(positiveButtonBackgroundColor);
        }
        if (negativeButtonTextColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeTextColor(negativeButtonTextColor);
        }
        if (negativeButtonBackgroundColor > Integer.MIN_VALUE)
        {
            dialog.setNegativeBackgroundColor(negativeButtonBackgroundColor);
        }

        // Unlike showSelectDialog there is no fallback label here; negativeButton is passed
        // through as given, including null.
        dialog.setNegativeButton(negativeButton);
        dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>()
        {
            @Override
            public void callback(SelectDialogCallback response)
            {
                if (callback != null)
                {
                    callback.callback(response);
                }
            }
        });
        // The wait cursor uses the theme color at full strength and signals that the list is still
        // loading.
        dialog.setShowWaitCursor(true, ColorManager.getINSTANCE().getColor(1.0f));
        // Starts with no items; the friends are added later through addListItems rather than
        // replacing this list.
        dialog.setListItems(null);
        dialog.setMultiSelect(multiSelect);
        // The search field is always on here, independent of any caller flag, so the user can
        // filter a long friends list.
        dialog.setQuickfinder(true, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
        // The dialog is shown before the load starts, so the wait cursor is visible while the
        // request runs.
        dialog.show();

        // loadFBFriends delivers its result asynchronously; this callback's items parameter is the
        // loaded array and hides the local items array declared above.
        LoginManager.getInstance().loadFBFriends(activity, callbackManager, new IValueCallback<JSONArray>()
        {
            @Override
            public void callback(JSONArray items)
            {

                // Built even when nothing was loaded, so a null or empty result still leads to an
                // addListItems call with an empty list after the delay.
                ArrayList<ChaynsSelectDialogListItem> itemsToAdd = new ArrayList<>();
                if (items != null && items.length() > 0)
                {
                    for (int i = 0; i < items.length(); i++)
                    {
                        // Any element that is not a JSON object fails getJSONObject, is logged and
                        // skipped; the loop then continues with the next index.
                        JSONObject tmpObj = null;
                        try
                        {
                            tmpObj = items.getJSONObject(i);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        if (tmpObj != null)
                        {
                            String id = null;
                            String name = null;
                            // id and name are each read only when present; a missing or unreadable
                            // field stays null and the item is still created.
                            if (tmpObj.has("id"))
                            {
                                try
                                {
                                    id = tmpObj.getString("id");
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            if (tmpObj.has("name"))
                            {
                                try
                                {
                                    name = tmpObj.getString("name");
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Each item gets a profile picture URL made from the id, uses the id
                            // as value and the name as label. It starts selected only when
                            // preSelectedFBId is non-null and contains that id; for example, with
                            // preSelectedFBId ["42"], a friend with id "42" starts checked and all
                            // others unchecked.
                            ChaynsSelectDialogListItem tmp = new ChaynsSelectDialogListItem("https://graph.facebook.com/" + id + "/picture", null, id, name, preSelectedFBId == null ? false : preSelectedFBId.contains(id));
                            // The raw JSON object is kept on the item so the full friend record
                            // travels with the selection.
                            tmp.setFBJSONObject(tmpObj);
                            itemsToAdd.add(tmp);
                        }

                    }
                }

                // new Handler() binds to the Looper of the thread that runs this callback, and the
                // items are added 1000 ms later on that thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.addListItems(itemsToAdd);
                    }
                }, 1000);


            }
        }, appFriendsOnly);
        // Returns as soon as the request has started; the list fills in later.
        return dialog;
    }

    /**
     * Shows a dialog with one editable text field configured by options and reports the result
     * through options' callback as a DialogResponse. With null options nothing is shown and null
     * is returned.
     */
    public static Dialog showInputDialog(Activity activity, final Options options)
    {
        Dialog returnDialog = null;
        if (options != null)
        {
            final ChaynsAlertDialog dialog = new ChaynsAlertDialog(activity);
            dialog.setColorManager(ColorManager.getINSTANCE());
            dialog.setMessage(options.getMessage());
            dialog.setCancelable(options.isCancelable());
            dialog.setTitle(options.getTitle());

            // The field is created in code rather than inflated and becomes the dialog's content
            // view below.
            final EditText editText = new EditText(activity);
            if (options.getText() != null)
            {
                editText.setText(options.getText());
            }
            editText.setPadding(0, 0, 0, 0);
            editText.setHint(options.getHintText());
            editText.setMaxLines(5);
            // inputTextColor and hintTextColor are boxed, so null means never set and falls back
            // to the theme's body text color.
            editText.setTextColor(options.getInputTextColor() != null ? options.getInputTextColor() : ColorManager.getINSTANCE().getBodyText());
            editText.setHintTextColor(options.getHintTextColor() != null ? options.getHintTextColor() : ColorManager.getINSTANCE().getBodyText());
            editText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // PASSWORD combines the text class with the password variation so input is masked;
            // NUMBER gives a numeric keyboard. Any other value, including null, keeps the
            // EditText's default input type.
            if(options.getInputType() == ShowDialogCall.InputType.PASSWORD){
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }else if (options.getInputType() == ShowDialogCall.InputType.NUMBER){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // The background comes from a layer drawable with two layers found by id: the bottom
            // border line and the fill behind the text.
            LayerDrawable bottomBorderLayer = (LayerDrawable) activity.getResources().getDrawable(R.drawable.border_bottom);
            GradientDrawable bottomBorder = (GradientDrawable) bottomBorderLayer.findDrawableByLayerId(R.id.item_border_bottom);
            GradientDrawable background = (GradientDrawable) bottomBorderLayer.findDrawableByLayerId(R.id.item_border_background);
            // The fill takes the dialog background color so only the bottom line stands out, and
            // the line takes the full-strength theme color.
            background.setColor(ColorManager.getINSTANCE().getDialogBackground());
            bottomBorder.setColor(ColorManager.getINSTANCE().getColor(1f));
            editText.setBackground(bottomBorderLayer);


            dialog.setView(editText);
            dialog.setPositiveCloseTime(options.getPositiveCollapseTime());
            dialog.setNegativeCloseTime(options.getNegativeCollapseTime());
            if (options.getPositiveIcon() != null)
            {
                dialog.setPositiveIcon(options.getPositiveIcon().getName());
                dialog.setPositiveIconColor(options.getPositiveIcon().getColor());
            }
            if (options.getNegativeIcon() != null)
            {
                dialog.setNegativeIcon(options.getNegativeIcon().getName());
                dialog.setNegativeIconColor(options.getNegativeIcon().getColor());
            }


            // Label choice for the negative button: the given negative text when set; otherwise
            // the localized "ok" when there is no positive text either, else the localized
            // "cancel". For example, only a positive text "Send" gives buttons "Send" and
            // "cancel"; no texts at all give a single "ok" button.
            dialog.setNegativeButton(options.getNegativeButtonText() != null ? options.getNegativeButtonText() : (options.getPositiveButtonText() == null ? SlitteApp.getAppContext().getString(R.string.ok) : SlitteApp.getAppContext().getString(R.string.cancel)), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (options.getCallback() != null)
                    {
                        // When neither button text is set, this button is the lone "ok" and
                        // reports POSITIVE; otherwise it reports NEGATIVE. The entered text is
                        // included only when there is no positive text, so with both texts set, a
                        // negative click reports NEGATIVE with null text. Appending "" turns the
                        // Editable into a String.
                        options.getCallback().callback(new DialogResponse(options.getNegativeButtonText() == null && options.getPositiveButtonText() == null ? ShowDialogCall.ButtonTypes.POSITIVE.getValue() : ShowDialogCall.ButtonTypes.NEGATIVE.getValue(), options.getPositiveButtonText() == null ? editText.getText() + "" : null));
                    }
                }
            });
            // The positive button exists only when its text is set; in the lone-"ok" case the
            // negative button takes over its role.
            if (options.getPositiveButtonText() != null)
            {
                dialog.setPositiveButton(options.getPositiveButtonText(), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (options.getCallback() != null)
                        {
                            // Always reports POSITIVE with the current field content as a String,
                            // which is empty rather than null when nothing was typed.
                            options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.POSITIVE.getValue(), "" + editText.getText()));
                        }
                    }
                });
            }

            // No sentinel check here: the four colors from options are always applied, and an int
            // field that was never set holds 0.
            dialog.setPositiveBackgroundColor(options.getPositiveButtonBackgroundColor());
            dialog.setNegativeBackgroundColor(options.getNegativeButtonBackgroundColor());

            dialog.setNegativeTextColor(options.getNegativeButtonTextColor());
            dialog.setPositiveTextColor(options.getPositiveButtonTextColor());

            // Cancel always reports the CANCEL type with null text, whatever the user typed.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (options.getCallback() != null)
                    {
                        options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.CANCEL.getValue(), null));
                    }
                }
            });

            // The keyboard opens on its own only when no hint text was given.
            if (options.getHintText() == null)
            {


                editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // The listener ignores hasFocus, so it runs on both gaining and losing
                        // focus; posting moves the showSoftInput request into the view's message
                        // queue so it runs after the focus change has been handled.
                        editText.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                // Requested before show(), so the focus listener fires during setup and the
                // keyboard request is already queued.
                editText.requestFocus();
            }

            dialog.show();


            returnDialog = dialog;
        }


        // Null only when options was null; otherwise the dialog that was shown.
        return returnDialog;


    }

    //===========================================================
    // - Internal Classes
    //===========================================================

    public static class Options
    {
        /**
         * Holds the input dialog's settings; showInputDialog reads them through the getters and
         * keeps this object inside its listeners, so later changes to the callback or button texts
         * affect later clicks.
         */
        private String title;
        private String text;
        private String message;
        private boolean cancelable;
        private String hintText;
        private ShowDialogCall.Dialog.Button.Icon positiveIcon;
        private int positiveCollapseTime;
        private ShowDialogCall.Dialog.Button.Icon negativeIcon;
        private int negativeCollapseTime;
        /**
         * Boxed so null means unset and lets showInputDialog fall back to the theme color; the
         * setters take an int, so once set a color cannot be cleared again.
         */
        private Integer hintTextColor;
        private Integer inputTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Plain ints default to 0 and are applied as they are, with no unset marker.
         */
        private int positiveButtonTextColor;
        private int positiveButtonBackgroundColor;
        private int negativeButtonTextColor;
        private int negativeButtonBackgroundColor;
        /**
         * Receives every DialogResponse; when it is null, clicks and cancel are silently ignored.
         */
        private IValueCallback<DialogResponse> callback;
        /**
         * Read by showInputDialog to pick the keyboard; null keeps the default text input.
         */
        private ShowDialogCall.InputType inputType;

        public void setPositiveButtonTextColor(int positiveButtonTextColor)
        {
            this.positiveButtonTextColor = positiveButtonTextColor;
        }

        public void setPositiveButtonBackgroundColor(int positiveButtonBackgroundColor)
        {
            this.positiveButtonBackgroundColor = positiveButtonBackgroundColor;
        }

        public void setNegativeButtonTextColor(int negativeButtonTextColor)
        {
            this.negativeButtonTextColor = negativeButtonTextColor;
        }

        public void setNegativeButtonBackgroundColor(int negativeButtonBackgroundColor)
        {
            this.negativeButtonBackgroundColor = negativeButtonBackgroundColor;
        }

        public void setPositiveIcon(ShowDialogCall.Dialog.Button.Icon positiveIcon)
        {
            this.positiveIcon = positiveIcon;
        }

        public void setPositiveCollapseTime(int positiveCollapseTime)
        {
            this.positiveCollapseTime = positiveCollapseTime;
        }

        public void setNegativeIcon(ShowDialogCall.Dialog.Button.Icon negativeIcon)
        {
            this.negativeIcon = negativeIcon;
        }

        public void setNegativeCollapseTime(int negativeCollapseTime)
        {
            this.negativeCollapseTime = negativeCollapseTime;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

        public void setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
        }

        public void setHintText(String hintText)
        {
            this.hintText = hintText;
        }

        /**
         * The int is boxed on assignment, so after this call getHintTextColor no longer returns
         * null.
         */
        public void setHintTextColor(int hintTextColor)
        {
            this.hintTextColor = hintTextColor;
        }

        public void setInputTextColor(int inputTextColor)
        {
            this.inputTextColor = inputTextColor;
        }

        public void setPositiveButtonText(String positiveButtonText)
        {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText)
        {
            this.negativeButtonText = negativeButtonText;
        }

        public void setCallback(IValueCallback<DialogResponse> callback)
        {
            this.callback = callback;
        }

        public ShowDialogCall.Dialog.Button.Icon getNegativeIcon()
        {
            return negativeIcon;
        }

        public int getNegativeCollapseTime()
        {
            return negativeCollapseTime;
        }

        public ShowDialogCall.Dialog.Button.Icon getPositiveIcon()
        {
            return positiveIcon;
        }

        public int getPositiveCollapseTime()
        {
            return positiveCollapseTime;
        }

        public String getTitle()
        {
            return title;
        }

        public String getText()
        {
            return text;
        }

        public String getMessage()
        {
            return message;
        }

        public boolean isCancelable()
        {
            return cancelable;
        }

        public String getHintText()
        {
            return hintText;
        }

        public Integer getHintTextColor()
        {
            return hintTextColor;
        }

        public Integer getInputTextColor()
        {
            return inputTextColor;
        }

        public String getPositiveButtonText()
        {
            return positiveButtonText;
        }

        public String getNegativeButtonText()
        {
            return negativeButtonText;
        }

        public int getPositiveButtonTextColor()
        {
            return positiveButtonTextColor;
        }

        public int getPositiveButtonBackgroundColor()
        {
            return positiveButtonBackgroundColor;
        }

        public int getNegativeButtonTextColor()
        {
            return negativeButtonTextColor;
        }

        public int getNegativeButtonBackgroundColor()
        {
            return negativeButtonBackgroundColor;
        }

        public IValueCallback<DialogResponse> getCallback()
        {
            return callback;
        }

        public ShowDialogCall.InputType getInputType() {
            return inputType;
        }

        public void setInputType(ShowDialogCall.InputType inputType) {
            this.inputType = inputType;
        }
    }

    /**
     * Result of the input dialog: which button ended it and, when that case carries text, the
     * entered content.
     */
    public static class DialogResponse
    {
        /**
         * Holds a ShowDialogCall.ButtonTypes value: POSITIVE, NEGATIVE or CANCEL.
         */
        private int buttonType;
        /**
         * Null for cancel and for a negative click when a positive button exists; otherwise the
         * field content, possibly empty.
         */
        private String text;

        public DialogResponse(int buttonType, String text)
        {
            this.buttonType = buttonType;
            this.text = text;
        }

        public int getButtonType()
        {
            return buttonType;
        }

        public String getText()
        {
            return text;
        }
    }
}
