/*
 * Time-picker dialog whose minute spinner steps by a fixed interval. The spinner holds an index
 * rather than minutes: the constructor divides the start minute by the interval,
 * onAttachedToWindow relabels the spinner, and onClick multiplies the index back before calling
 * the listener. For example, interval 15 and minute 30 give index 2, shown as "30" and reported as
 * 30.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SlittePeriodTimeDialog extends TimePickerDialog {

    /**
     * Kept here because the base dialog is given a null listener, so onClick is the path that
     * reports the time.
     */
    private final TimePickerDialog.OnTimeSetListener mTimeSetListener;
    /**
     * Assigned only in onAttachedToWindow, so updateTime and onClick need the dialog to have been
     * attached first.
     */
    private TimePicker mTimePicker;
    private int TIME_PICKER_INTERVAL;

    public SlittePeriodTimeDialog(Context context, TimePickerDialog.OnTimeSetListener timeSetListener,
                                  int hourOfDay, int minute, boolean is24HourView, int checkInterval) {
        // A zero interval would throw ArithmeticException here.
        super(context, THEME_HOLO_DARK, null,
                hourOfDay, minute / checkInterval, is24HourView);
        mTimeSetListener = timeSetListener;

        TIME_PICKER_INTERVAL = checkInterval;
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setCurrentHour(hourOfDay);
        mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                if (mTimeSetListener != null) {
                    mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                            mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        try {
            Resources systemResources = Resources.getSystem();

            int pickerId = systemResources.getIdentifier("timePicker", "id", "android"); //Get timePicker object
            mTimePicker = (TimePicker) findViewById(pickerId);
            int minuteId = systemResources.getIdentifier("minute", "id", "android"); //Get minuteObject
            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(minuteId);

            mMinuteSpinner.setMinValue(0);
            // Interval 15 gives the range 0..3 with the labels 00, 15, 30 and 45.
            mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));

        } catch (Exception e) {
            // Any failure in the lookups is printed and swallowed, leaving the spinner's default
            // labels.
            e.printStackTrace();
        }


    }
}
