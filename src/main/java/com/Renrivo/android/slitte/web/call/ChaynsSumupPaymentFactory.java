package com.Renrivo.android.slitte.web.call;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.SumupPaymentFactory;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsSumupPaymentFactory implements SumupPaymentFactory {

    private final IChaynsWebView webView;

    public ChaynsSumupPaymentFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The result arrives through SlitteActivity.onActivityResult, which fires SUMUP_PAYMENT. */
    @Override
    public void requestPayment(SumupPaymentCall.SumupPaymentRequest request, final Callback<SumupPaymentCall.SumupPaymentResult> callback) {
        webView.setCallback(ChaynsWebViewCallback.SUMUP_PAYMENT, new IValueCallback<Intent>() {
            @Override
            public void callback(Intent data) {
                webView.removeCallback(ChaynsWebViewCallback.SUMUP_PAYMENT);
                callback.callback(PaymentManager.getINSTANCE().getResult(data));
            }
        });
        PaymentManager.getINSTANCE().checkout(webView.getActivity(), request);
    }

    @Override
    public void clearTerminalSettings() {
        PaymentManager.getINSTANCE().clearTerminalSettings();
    }
}
