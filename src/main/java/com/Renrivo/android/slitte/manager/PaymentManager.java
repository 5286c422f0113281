package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.sumup.merchant.Models.TransactionInfo;
import com.sumup.merchant.api.SumUpAPI;
import com.sumup.merchant.api.SumUpPayment;
import com.sumup.merchant.api.SumUpState;

/**
 * Card payments through the SumUp SDK: the checkout runs in the SDK's screens and its result
 * comes back to SlitteActivity.onActivityResult under REQUEST_CODE_PAYMENT.
 */
public class PaymentManager {

    public static final int REQUEST_CODE_PAYMENT = 32000;

    private static PaymentManager INSTANCE;

    public static PaymentManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PaymentManager();
        }
        return INSTANCE;
    }

    /** The SumUp SDK is part of this app. */
    public boolean isAvailable() {
        return true;
    }

    public void initialize(Context context) {
        SumUpState.init(context);
    }

    public void checkout(Activity activity, SumupPaymentCall.SumupPaymentRequest request) {
        SumUpPayment.Builder payment = SumUpPayment.builder()
                .affiliateKey(request.getAffiliateKey())
                .productAmount(request.getProductAmount())
                .currency(SumUpPayment.Currency.valueOf(request.getCurrency()))
                .productTitle(request.getProductTitle())
                .receiptEmail(request.getReceiptEmail())
                .receiptSMS(request.getReceiptSMS())
                .foreignTransactionId(request.getTransactionId());
        if (request.getAdditionalInfos() != null) {
            for (SumupPaymentCall.SumupPaymentRequestAdditionalInfo info : request.getAdditionalInfos()) {
                payment.addAdditionalInfo(info.getAdditionalInfoTitle(), info.getAdditionalInfoValue());
            }
        }
        SumUpAPI.checkout(activity, payment.build(), REQUEST_CODE_PAYMENT);
    }

    /** Reads the checkout result the SDK handed back (data is null when the checkout was left). */
    public SumupPaymentCall.SumupPaymentResult getResult(Intent data) {
        SumupPaymentCall.SumupPaymentResult result = new SumupPaymentCall().new SumupPaymentResult();
        if (data != null) {
            result.setResultCode(data.getIntExtra(SumUpAPI.Response.RESULT_CODE, 0));
            result.setResultMessage(data.getStringExtra(SumUpAPI.Response.MESSAGE));
            result.setTransactionInfo((TransactionInfo) data.getParcelableExtra(SumUpAPI.Response.TX_INFO));
            result.setReceiptSent(data.getBooleanExtra(SumUpAPI.Response.RECEIPT_SENT, false));
        }
        return result;
    }

    /** Forgets the merchant login and the card terminal set up with it. */
    public void clearTerminalSettings() {
        SumUpAPI.logout();
    }
}
