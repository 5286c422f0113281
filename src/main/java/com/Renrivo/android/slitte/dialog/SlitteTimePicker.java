/*
 * Builds and shows a SlittePeriodTimeDialog from its constructor and reports the chosen time
 * through an IValueCallback<Long> as m_calendar's milliseconds divided by 1000, or -1 on cancel.
 * The optional minTime and maxTime are reduced to hour and minute bounds. When a maximum hour is
 * set, onTimeChanged checks each change against these bounds and pushes the last accepted hour and
 * minute back into the dialog. The date part of the result comes from the seed time, or from the
 * epoch day when no seed is given.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TimePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Arrays;
import java.util.Calendar;

public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener {

    /**
     * -1 means no bound; the constructor also resets a pair to -1 when its maximum is below its
     * minimum.
     */
    private int m_minHour     = -1;
    private int m_maxHour     = -1;
    private int m_minMinute   = -1;
    private int m_maxMinute   = -1;
    /**
     * Last accepted hour and minute; onTimeChanged restores them when a change falls outside the
     * bounds.
     */
    private int m_currentHour = -1;
    private int m_currentMinute = -1;
    private IValueCallback<Long> m_callback;
    private Calendar m_calendar;
    private SlittePeriodTimeDialog slittePeriodTimeDialog;

    public SlitteTimePicker(Activity activity, long timeSeconds, IValueCallback<Long> callback, boolean is24Hour, long minTime, long maxTime, String titleText, String messageText, int minuteInterval) {
        m_callback = callback;
        m_calendar = Calendar.getInstance();

        if (timeSeconds >= 0) {
            m_calendar.setTimeInMillis(timeSeconds);
            int hour = m_calendar.get(Calendar.HOUR_OF_DAY);
            int minute = m_calendar.get(Calendar.MINUTE);
            m_calendar.set(Calendar.HOUR_OF_DAY, hour);
            m_calendar.set(Calendar.MINUTE, minute);
        } else {
            // With a negative seed the date is fixed to the epoch day, and the hour and minute are
            // taken from now.
            m_calendar.setTimeInMillis(0);
            m_calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            m_calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
        }
        if (minTime > 0) {
            Calendar minMinCal = Calendar.getInstance();
            minMinCal.setTimeInMillis(minTime);
            m_minHour = minMinCal.get(Calendar.HOUR_OF_DAY);
            m_minMinute = minMinCal.get(Calendar.MINUTE);
        }
        if (maxTime > 0) {
            Calendar maxMinCal = Calendar.getInstance();
            maxMinCal.setTimeInMillis(maxTime);
            m_maxHour = maxMinCal.get(Calendar.HOUR_OF_DAY);
            m_maxMinute = maxMinCal.get(Calendar.MINUTE);
        }

        // Hours and minutes are compared separately. For example, min 09:40 and max 10:20 keep the
        // hour bounds but drop the minute bounds, because 20 < 40.
        if (m_maxHour < m_minHour) {
            m_maxHour = -1;
            m_minHour = -1;
        }
        if (m_maxMinute < m_minMinute) {
            m_maxMinute = -1;
            m_minMinute = -1;
        }

        m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
        m_currentMinute = m_calendar.get(Calendar.MINUTE);

        // only the following values are allowed to divide 60
        int[] validVals = new int[10];
        validVals[0] = 2;
        validVals[1] = 3;
        validVals[2] = 4;
        validVals[3] = 5;
        validVals[4] = 6;
        validVals[5] = 10;
        validVals[6] = 12;
        validVals[7] = 15;
        validVals[8] = 20;
        validVals[9] = 30;

            // binarySearch relies on the array being in ascending order, as it is; any interval
            // missing from the list, such as 7 or 1, becomes 1.
            if (Arrays.binarySearch(validVals, minuteInterval) < 0) {
                minuteInterval = 1;
            }
            slittePeriodTimeDialog = new SlittePeriodTimeDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Logger.enter();

                    // isShown limits the callback to a picker that is still on screen; hour and
                    // minute overwrite m_calendar while its date stays from the seed.
                    if (m_callback != null && view.isShown()) {
                        m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        m_calendar.set(Calendar.MINUTE, minute);

                        m_callback.callback(m_calendar.getTimeInMillis() / 1000);
                    }
                }
            }, m_currentHour, m_currentMinute, is24Hour, minuteInterval);

        slittePeriodTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (m_callback != null) {
                    m_callback.callback(-1L);
                }
            }
        });

        if (titleText != null) slittePeriodTimeDialog.setTitle(titleText);
        if (messageText != null) slittePeriodTimeDialog.setMessage(messageText);

        slittePeriodTimeDialog.show();
        // Done after show() so the dialog's view tree exists for findViewById; without a maximum
        // hour no listener is attached and no bounds are enforced.
        if (m_maxHour >= 0) {
            ((TimePicker) slittePeriodTimeDialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"))).setOnTimeChangedListener(this);
        }
    }


    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Logger.enter();

        if (m_callback != null && view.isShown()) {
            m_calendar.set(Calendar.HOUR_OF_DAY, hour);
            m_calendar.set(Calendar.MINUTE, minute);

            m_callback.callback(m_calendar.getTimeInMillis() / 1000);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        Logger.enter();

        // Unset bounds are -1, so the minimum test never fails when no minimum exists.
        boolean valid = true;

        // check minimum time
        if (hour < m_minHour) valid = false;
        else if (hour == m_minHour && minute < m_minMinute) valid = false;

        // check maximum time
        if (hour > m_maxHour) valid = false;
        else if (hour == m_maxHour && minute > m_maxMinute) valid = false;

        if (valid) {
            m_currentHour = hour;
            m_currentMinute = minute;
        }

        // Called for valid changes too, so after each change the dialog shows m_currentHour and
        // m_currentMinute.
        slittePeriodTimeDialog.updateTime(m_currentHour, m_currentMinute);
    }
}
