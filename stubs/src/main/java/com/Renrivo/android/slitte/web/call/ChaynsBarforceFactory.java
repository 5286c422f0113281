package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

/**
 * Stands in for the Barforce receipt printer (a device outside the app): keeps the print jobs
 * sent to it and answers every job and status query as printed without error.
 */
public class ChaynsBarforceFactory implements BarforceFactory {

    private static final int PRINTED = 0;

    private final IChaynsWebView webView;
    private final ArrayList<BarforcePrintCall.BarforcePrintJob> printJobs = new ArrayList<>();

    public ChaynsBarforceFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    public ArrayList<BarforcePrintCall.BarforcePrintJob> getPrintJobs() {
        return printJobs;
    }

    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob printJob, Callback<BarforcePrintCall.PrintJobResult> callback) {
        printJobs.add(printJob);
        callback.callback(new BarforcePrintCall.PrintJobResult(PRINTED, PRINTED, null));
    }

    @Override
    public void getPrintStatus(Callback<BarforcePrintStatusCall.PrintStatusResult> callback) {
        callback.callback(new BarforcePrintStatusCall.PrintStatusResult(PRINTED, null));
    }
}
