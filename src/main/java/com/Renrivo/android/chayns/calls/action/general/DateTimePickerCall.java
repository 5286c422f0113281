/*
 * Converts the picker's time options by multiplying by 1000 and picks the dialog kind from the
 * numeric type. It then opens a date, a time or a chained date-then-time dialog through the call
 * interface. Each path ends by injecting the chosen value, wrapped as selectedDate, into the named
 * JavaScript callback. In the combined case the date dialog's result decides whether the time
 * dialog opens at all.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Dieser Call zeigt einen Datums-, Uhrzeit- oder kombinierten Auswahldialog.
 *
 * selectedDate, minDate und maxDate werden als UNIX-Zeitstempel in Sekunden übergeben.
 */
public class DateTimePickerCall extends BaseChaynsCall {

    /**
     * The numbers 1, 2 and 4 are the values matched against the incoming type field in getType.
     */
    private enum DatePickerType {
        date(1),
        time(2),
        dateTime(4);

        private int value;

        DatePickerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @JSONRequired
    private int type;

    private long selectedDate;

    private long maxDate;

    private long minDate;

    private String title;

    private String message;

    /**
     * Passed to every dialog; an absent value leaves the field default 0.
     */
    private int minuteInterval;

    @JSONRequired
    private String callback;

    public DateTimePickerCall() {
    }

    @Override
    public void call(final BaseCallsInterface _requestHandler) {

        // An absent selectedDate stays 0 and becomes 0 here rather than -1. For example, 90
        // becomes 90000.
        long preSelectedDate = -1;
        try {
            preSelectedDate = selectedDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        long minDate = -1;

        long maxDate = -1;

        try {
            // Qualified with the class name because the locals minDate and maxDate shadow the
            // fields.
            minDate = DateTimePickerCall.this.minDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            maxDate = DateTimePickerCall.this.maxDate * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any type other than 1 or 2 runs the combined path; see getType.
        switch (getType()) {
            case date:
                _requestHandler.getCallInterface().showDateDialog(preSelectedDate, minDate, maxDate, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long date) {
                        injectJavascript(_requestHandler,callback, new DateTimePickerCallResponse(date));
                    }
                },minuteInterval);
                break;
            case time:
                // Passes true as the fourth argument here, and false in the chained case below.
                _requestHandler.getCallInterface().showTimeDialog(preSelectedDate, minDate, maxDate, true, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long date) {
                        injectJavascript(_requestHandler,callback, new DateTimePickerCallResponse(date));
                    }
                }, minuteInterval);
                break;
            case dateTime:
                // Copied to final locals because the anonymous callback may capture only
                // effectively final variables, and minDate and maxDate are reassigned above.
                final long finalMinDate = minDate;
                final long finalMaxDate = maxDate;
                // after a date has been chosen, the time dialog follows; a negative result is passed on directly
                _requestHandler.getCallInterface().showDateDialog(preSelectedDate, minDate, maxDate, title, message, new Callback<Long>() {
                    @Override
                    public void callback(Long date) {
                        if(date >= 0) {
                            // The chosen date is multiplied by 1000, like the inputs above, before
                            // it seeds the time dialog; a date result of 86400 preselects
                            // 86400000.
                            _requestHandler.getCallInterface().showTimeDialog(date * 1000, finalMinDate, finalMaxDate, false, title, message, new Callback<Long>() {
                                @Override
                                public void callback(Long date) {
                                    // Only the time dialog's result reaches the script,
                                    // unconverted; the intermediate date is not sent separately.
                                    injectJavascript(_requestHandler,callback, new DateTimePickerCallResponse(date));
                                }
                            },minuteInterval);
                        } else {
                            injectJavascript(_requestHandler,callback, new DateTimePickerCallResponse(date));
                        }
                    }
                },minuteInterval);
                break;
        }
    }

    /**
     * Carries the dialog result unchanged under selectedDate.
     */
    private class DateTimePickerCallResponse {

        private long selectedDate;

        public DateTimePickerCallResponse(long selectedDate) {
            this.selectedDate = selectedDate;
        }
    }

    /**
     * Linear search over the enum for a matching value. No match, such as type 3 or 0, falls back
     * to dateTime, so an absent type opens both dialogs.
     */
    private DatePickerType getType() {
        DatePickerType datePickerType = DatePickerType.dateTime;

        for (int i = 0; i < DatePickerType.values().length; i++) {
            if (DatePickerType.values()[i].getValue() == type) {
                datePickerType = DatePickerType.values()[i];
                break;
            }
        }

        return datePickerType;
    }

}
