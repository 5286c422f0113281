/*
 * Adapts the DialogFactory interface to the app's own dialog widgets. Each show method reads a
 * ShowDialogCall.Dialog description (title, message, button texts, colors, icons, close times) and
 * hands it to ChaynsDialogManager, the picker classes or SnackbarManager, using the web view's
 * activity. When the widget reports a result, the method converts it back into the call's response
 * type and passes it to the supplied Callback. Four Dialog fields hold the modal dialogs opened
 * here. showDialog, showFBFriendsDialog, showInputDialog and showSelectDialog each call
 * closeDialog first, and each clears its own field once its result arrives.
 */
package com.Renrivo.android.slitte.web.call;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

public class ChaynsDialogFactory implements DialogFactory {

    /**
     * Source of everything the dialogs need from the host: the activity they attach to, the
     * Facebook callback manager and the snackbar container.
     */
    private IChaynsWebView webView;
    /**
     * Handles to modal dialogs opened by this factory, one per kind. Each is set from the
     * ChaynsDialogManager return value and reset to null in its result callback or by closeDialog.
     */
    private Dialog show, input, select, friends;

    public ChaynsDialogFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * The picker is not kept in a field, so closeDialog cannot cancel it. The chosen value is
     * forwarded to the callback unchanged.
     */
    @Override
    public void showTimeDialog(long currentValue, long minimumValue, long maximumValue, boolean stepSize30Minutes, String okText, String cancelText, final Callback<Long> callback, int timeOut) {
        new SlitteTimePicker(webView.getActivity(), currentValue, new IValueCallback<Long>() {
            @Override
            public void callback(Long value) {
                callback.callback(value);
            }
        }, stepSize30Minutes, minimumValue, maximumValue, okText, cancelText, timeOut);
    }

    /**
     * Like showTimeDialog, the date picker is not stored, so closeDialog has no effect on it. The
     * picked value is passed straight through.
     */
    @Override
    public void showDateDialog(long currentValue, long minimumValue, long maximumValue, String okText, String cancelText, final Callback<Long> callback, int timeOut) {
        new SlitteDatePicker(webView.getActivity(), currentValue, new IValueCallback<Long>() {
            @Override
            public void callback(Long value) {
                callback.callback(value);
            }
        }, minimumValue, maximumValue, okText, cancelText);
    }

    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, final Callback<ShowDialogCall.ButtonTypes> callback) {
        // Cancels any modal dialog still open from an earlier call before the show field is
        // overwritten, so the old dialog is not left showing without a handle.
        closeDialog();
        // When the description has no entry for a button, Integer.MIN_VALUE is passed in place of
        // that button's text and background colors. Only the two button types POSITIVE and
        // NEGATIVE are read here.
        show = ChaynsDialogManager.showDialog(
                webView.getActivity(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<Integer>() {
                    @Override
                    public void callback(Integer value) {
                        // Translates the widget's integer result into a button type: 1 gives
                        // POSITIVE, 0 gives NEGATIVE, and -1 or any other number keeps the CANCEL
                        // default. For example, 2 gives CANCEL. The switch unboxes the Integer, so
                        // the widget must not report null.
                        ShowDialogCall.ButtonTypes buttonType = ShowDialogCall.ButtonTypes.CANCEL;
                        switch (value) {
                            case 1:
                                buttonType = ShowDialogCall.ButtonTypes.POSITIVE;
                                break;
                            case 0:
                                buttonType = ShowDialogCall.ButtonTypes.NEGATIVE;
                                break;
                            case -1:
                                buttonType = ShowDialogCall.ButtonTypes.CANCEL;
                                break;
                        }
                        callback.callback(buttonType);
                        // Clearing the handle after the result means a later closeDialog will not
                        // try to cancel this finished dialog.
                        show = null;
                    }
                });
    }

    /**
     * Follows the same pattern as showDialog, adding the Facebook callback manager, the
     * multiselect flag, the preselected friend IDs and the display-me flag.
     */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> preselectedFriendsIDs,
                                    final Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        closeDialog();
        friends = ChaynsDialogManager.showFBFriendsDialog(
                webView.getActivity(),
                webView.getFacebookCallbackManager(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.isMultiselect(),
                preselectedFriendsIDs,
                dialog.isDisplayMe(),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback value) {
                        // The selection stays null when the widget returns no result, no selection
                        // or an empty one. Otherwise each non-null item is wrapped and null
                        // entries are skipped; three items with one null yield a list of two.
                        ArrayList<SelectDialogListItem> selection = null;
                        if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                            selection = new ArrayList<>();
                            for (ChaynsSelectDialogListItem s : value.getSelection()) {
                                if (s != null) {
                                    selection.add(new MySelectListItem(s));
                                }
                            }
                        }
                        // A null result from the widget is reported as button type 0.
                        callback.callback(
                                new ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse(value != null ? value.getButtonType() : 0
                                        , selection
                                ));
                        friends = null;
                    }
                });
    }

    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, final Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        closeDialog();
        ChaynsDialogManager.Options options = new ChaynsDialogManager.Options();
        // The result handler is installed before the other options are filled in, and the dialog
        // is only created at the end from the finished options. A null response from the widget is
        // passed on as null rather than wrapped.
        options.setCallback(new IValueCallback<ChaynsDialogManager.DialogResponse>() {
            @Override
            public void callback(ChaynsDialogManager.DialogResponse value) {
                if (value != null) {
                    callback.callback(new MyDialogInputResponse(value));
                } else {
                    callback.callback(null);
                }
                input = null;
            }
        });
        options.setTitle(dialog.getTitle());
        options.setText(dialog.getText());
        options.setCancelable(dialog.isCancelable());
        options.setMessage(dialog.getMessage());
        options.setHintText(dialog.getPlaceholderText());
        options.setNegativeIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE));

        options.setPositiveCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE));
        options.setNegativeCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE));

        options.setPositiveButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE);
        options.setPositiveButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE);

        options.setNegativeButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE);
        options.setNegativeButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
        // exception is caught and printed, so a bad color leaves the hint color unset instead of
        // aborting the dialog.
        if (dialog.getPlaceholderColor() != null) {
            try {
                options.setHintTextColor(Color.parseColor(dialog.getPlaceholderColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same handling as the placeholder color: the text color is applied only when present and
        // parseable.
        if (dialog.getTextColor() != null) {
            try {
                options.setInputTextColor(Color.parseColor(dialog.getTextColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only PASSWORD and NUMBER are copied into the options. Every other input type leaves the
        // options' own default in place.
        if (dialog.getInputType() == ShowDialogCall.InputType.PASSWORD) {
            options.setInputType(dialog.getInputType());
        } else if (dialog.getInputType() == ShowDialogCall.InputType.NUMBER) {
            options.setInputType(dialog.getInputType());
        }

        options.setNegativeButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE));

        options.setPositiveButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE));

        // Keeping the returned dialog lets closeDialog cancel it later.
        input = ChaynsDialogManager.showInputDialog(webView.getActivity(), options);
    }

    @Override
    public void showSelectDialog(final ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, final Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        closeDialog();
        // Items are converted before the UI work is posted. A null or empty list gives an empty
        // list, which is final so the Runnable can read it.
        final ArrayList<ChaynsSelectDialogListItem> selectDialogListItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (SelectDialogListItem item : items) {
                selectDialogListItems.add(new ChaynsSelectDialogListItem(item.getIconURL(), item.getIconColor(), item.getKey(), item.getValue(), item.isSelected()));
            }
        }
        // This method alone posts the dialog creation through runOnUiThread, which runs at once
        // when already on the UI thread and is queued otherwise. Because select is assigned inside
        // the Runnable, a closeDialog that runs before the Runnable cannot cancel this dialog.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second button is built from the CANCEL entry of the description, not from
                // NEGATIVE as in the other dialogs.
                select = ChaynsDialogManager.showSelectDialog(
                        webView.getActivity(),
                        dialog.getTitle(),
                        dialog.getMessage(),
                        dialog.isCancelable(),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.isMultiselect(),
                        dialog.isQuickfind(),
                        selectDialogListItems,
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.CANCEL),
                        new IValueCallback<SelectDialogCallback>() {
                            @Override
                            public void callback(SelectDialogCallback value) {
                                // The selection is rebuilt as in showFBFriendsDialog: null unless
                                // the widget returned at least one item, with null entries
                                // dropped.
                                ArrayList<SelectDialogListItem> selection = null;
                                if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                                    selection = new ArrayList<>();
                                    for (ChaynsSelectDialogListItem s : value.getSelection()) {
                                        if (s != null) {
                                            selection.add(new MySelectListItem(s));
                                        }
                                    }
                                }
                                // The reported button collapses to two outcomes. POSITIVE is kept,
                                // and anything else, including NEGATIVE or a null result, is
                                // reported as CANCEL.
                                int buttonType = ShowDialogCall.ButtonTypes.CANCEL.getValue();
                                if (value != null && value.getButtonType() == ShowDialogCall.ButtonTypes.POSITIVE.getValue()) {
                                    buttonType = ShowDialogCall.ButtonTypes.POSITIVE.getValue();
                                }
                                callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(buttonType, selection));
                                select = null;
                            }
                        });
            }
        });
    }

    /**
     * The snackbar is shown only when the activity result and its snackbar container both exist.
     * Otherwise nothing is displayed and the callback is never called.
     */
    @Override
    public void showSnackbar(String message, int messageColor, String icon, int iconColor, String buttonText, int buttonTextColor, int backgroundColor, boolean permanent, int duration, final Callback<ShowSnackbarCall.Response> callback) {
        if (webView.getActivityResult() != null && webView.getActivityResult().getSnackbarContainer() != null) {
            // Options are built fluently, so each setter returns the same Options object for the
            // next call.
            final SnackbarManager.Options options = new SnackbarManager.Options().setMessage(message)
                    .setMessageColor(messageColor)
                    .setIcon(icon)
                    .setIconColor(iconColor)
                    .setAction(buttonText)
                    .setActionColor(buttonTextColor)
                    .setBackgroundColor(backgroundColor)
                    .setPermanent(permanent)
                    .setDuration(duration);
            SnackbarManager.getINSTANCE().showSnackbar(
                    webView.getActivityResult().getSnackbarContainer(),
                    options,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click on the snackbar's action reports Response(false, true). The
                            // second callback below reports Response(true, false), so the caller
                            // can tell the two events apart.
                            callback.callback(new ShowSnackbarCall.Response(false, true));
                        }
                    },
                    new ICallback() {
                        @Override
                        public void callback() {
                            callback.callback(new ShowSnackbarCall.Response(true, false));
                        }
                    }
            );
        }
    }

    /**
     * Cancels only dialogs that are still showing. A handle whose dialog is no longer showing
     * keeps its reference until the next show call overwrites it. Pickers and snackbars are not
     * affected, since they are never stored here.
     */
    @Override
    public void closeDialog() {
        // Dialog.cancel also invokes the dialog's cancel listener if one is set, so a dialog's own
        // result callback may run during this call.
        if (show != null && show.isShowing()) {
            show.cancel();
            show = null;
        }
        if (input != null && input.isShowing()) {
            input.cancel();
            input = null;
        }
        if (select != null && select.isShowing()) {
            select.cancel();
            select = null;
        }
        if (friends != null && friends.isShowing()) {
            friends.cancel();
            friends = null;
        }
    }

    /**
     * Converts a widget list item back into the call's item type, copying icon, color, key, value
     * and selection state. It also copies the Facebook JSON and general JSON objects, so the
     * response carries the data attached to each chosen entry.
     */
    private class MySelectListItem extends SelectDialogListItem {

        public MySelectListItem(ChaynsSelectDialogListItem item) {
            super(item.getIconURL(), item.getIconColor(), item.getKey(), item.getValue(), item.isSelected());
            setFBJSONObject(item.getFBJSONObject());
            setJSONObject(item.getJSONObject());
        }
    }

    /**
     * Carries the pressed button and entered text from the widget response into the call's
     * response type. The argument must be non-null, which the null check in showInputDialog
     * ensures before it is constructed.
     */
    private class MyDialogInputResponse extends ShowInputDialogCall.DialogInputResponse {

        public MyDialogInputResponse(ChaynsDialogManager.DialogResponse value) {
            super(value.getButtonType(), value.getText());
        }
    }
}
