/*
 * Declares two printing operations. One submits a print job and one queries print status; both
 * report through a typed callback.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface BarforceFactory {
    /**
     * The PrintJobResult arrives through the callback rather than as a return value.
     */
    void addPrintJob(BarforcePrintCall.BarforcePrintJob printJob, Callback<BarforcePrintCall.PrintJobResult> callback);
    void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback);
}
