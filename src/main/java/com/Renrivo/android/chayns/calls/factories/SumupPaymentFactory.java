package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface SumupPaymentFactory {

    public void requestPayment(SumupPaymentCall.SumupPaymentRequest request, Callback<SumupPaymentCall.SumupPaymentResult> callback);

    public void clearTerminalSettings();
}
