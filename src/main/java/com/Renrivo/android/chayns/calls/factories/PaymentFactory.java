package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;

public interface PaymentFactory {

    public void isGooglePayAvailable(Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback);

    public void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback);
}
