/*
 * Shows a date-picker dialog as soon as the object is constructed and reports the outcome through
 * an IValueCallback<Long>. The constructor seeds the picker from the given time, optionally limits
 * the selectable range to whole days, and registers this object as the date-set listener.
 * onDateSet writes the chosen day into the shared Calendar, keeping its hour and minute, and
 * passes the Calendar's millisecond time divided by 1000. Cancelling passes -1 instead.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener {

    /**
     * Hour and minute read from the seed time; the cancel handler writes them back into
     * m_calendar.
     */
    private int                 m_currentHour   = -1;
    private int                 m_currentMinute = -1;
    private IValueCallback<Long> m_callback;
    private Calendar            m_calendar;

    public SlitteDatePicker(Activity activity, long timeSeconds, IValueCallback<Long> callback, long minFuture, long maxDate, String titleText, String messageText) {
        m_callback = callback;
        m_calendar = Calendar.getInstance();

        // Zero or negative keeps the current moment; a positive value is passed to setTimeInMillis
        // as is.
        if (timeSeconds > 0) m_calendar.setTimeInMillis(timeSeconds);


        int year = m_calendar.get(Calendar.YEAR);
        int month = m_calendar.get(Calendar.MONTH);
        int day = m_calendar.get(Calendar.DAY_OF_MONTH);

        m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
        m_currentMinute = m_calendar.get(Calendar.MINUTE);


        DatePickerDialog mTimePicker;
        mTimePicker = new DatePickerDialog(activity, this, year, month, day);

        // getDatePicker and setMinDate/setMaxDate need API 11, so older devices get no range
        // limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (minFuture > 0) {
                Calendar minDateCal = Calendar.getInstance();
                minDateCal.setTimeInMillis(minFuture);
                // Truncating to local midnight keeps the seed day itself selectable even when
                // minFuture falls later that day.
                minDateCal.set(Calendar.HOUR_OF_DAY, 0);
                minDateCal.set(Calendar.MINUTE, 0);
                minDateCal.set(Calendar.SECOND, 0);
                minDateCal.set(Calendar.MILLISECOND, 0);

                mTimePicker.getDatePicker().setMinDate(minDateCal.getTimeInMillis());
            }
            // A zero minFuture passes this test, so any positive maxDate is applied on its own; a
            // maxDate before minFuture is ignored.
            if (maxDate > 0 && maxDate >= minFuture) {
                Calendar minDateCal = Calendar.getInstance();
                minDateCal.setTimeInMillis(maxDate);
                minDateCal.set(Calendar.HOUR_OF_DAY, 0);
                minDateCal.set(Calendar.MINUTE, 0);
                minDateCal.set(Calendar.SECOND, 0);
                minDateCal.set(Calendar.MILLISECOND, 0);

                mTimePicker.getDatePicker().setMaxDate(minDateCal.getTimeInMillis());
            }
        }

        if (titleText != null) mTimePicker.setTitle(titleText);
        if (messageText != null) mTimePicker.setMessage(messageText);

        mTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (m_callback != null) {
                    m_calendar.set(Calendar.HOUR_OF_DAY, m_currentHour);
                    m_calendar.set(Calendar.MINUTE, m_currentMinute);

                    m_callback.callback(-1L);
                }
            }
        });


        mTimePicker.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Logger.enter();

        // isShown limits the callback to a picker that is still on screen.
        if (m_callback != null && view.isShown()) {
            m_calendar.set(Calendar.YEAR, year);
            m_calendar.set(Calendar.MONTH, month);
            m_calendar.set(Calendar.DAY_OF_MONTH, day);

            m_callback.callback(m_calendar.getTimeInMillis() / 1000);
        }

    }
}
