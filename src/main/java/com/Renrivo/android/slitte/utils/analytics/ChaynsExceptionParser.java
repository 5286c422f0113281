package com.Renrivo.android.slitte.utils.analytics;

import android.os.Build;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Describes a crash for the analytics report: thread, device and the full stack trace.
 */
public class ChaynsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return "Thread: " + threadName + ", Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE
                + "), " + ExceptionUtils.getStackTrace(throwable);
    }
}
