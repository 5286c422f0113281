/*
 * Contract for modal UI: input, date, time, select and friend-pick dialogs, plain dialogs, a
 * snackbar and closing the current dialog. Each dialog reports its outcome through a typed
 * Callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

public interface DialogFactory {
    public void closeDialog();

    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback);

    /**
     * Dates are passed as longs, and the callback also answers with a long. The trailing id is
     * handed through without any meaning defined here.
     */
    public void showDateDialog(long minDate, long maxDate, long selectedDate, String title,
                               String language, Callback<Long> callback, int id);

    /**
     * Hours, minutes and seconds arrive as separate longs, and the result comes back as a single
     * Long.
     */
    public void showTimeDialog(long selectedTimeHour, long selectedTimeMin, long selectedTimeSec,
                               boolean show24Mode, String title, String language, Callback<Long> callback, int id);

    /**
     * The items list supplies the choices, and the chosen result comes back as a
     * ShowSelectDialogCallResponse.
     */
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> sdccCallList);

    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> selectedFBFriends, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> sdccCallList);

    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback);

    /**
     * Colours and position are plain ints, so their encoding is left to the implementation. The id
     * is a String, unlike the int ids of the date and time dialogs.
     */
    public void showSnackbar(String text, int duration, String actionText, int actionColor, String id, int textcolor, int backgroundColor, boolean disableSwipe, int position, Callback<ShowSnackbarCall.Response> callback);
}
