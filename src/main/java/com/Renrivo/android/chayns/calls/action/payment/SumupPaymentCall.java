/*
 * Forwards a SumUp payment request to the handler's call interface and returns the result to the
 * script callback. requestPayment receives the SumupPaymentRequest and later delivers a
 * SumupPaymentResult, which is passed unchanged to injectJavascript. The request classes expose
 * getters only, while the result class has setters for its code, message, transaction info and
 * receipt flag.
 */
package com.Renrivo.android.chayns.calls.action.payment;

import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.sumup.merchant.Models.TransactionInfo;

import java.util.ArrayList;
import java.util.UUID;

public class SumupPaymentCall extends BaseChaynsCall {

    @JSONRequired private String callback;
    @JSONRequired private SumupPaymentRequest paymentRequest;



    @Override
    public void call(final BaseCallsInterface _requestHandler) {
        // Both fields must be set: without the request there is nothing to pay, and without the
        // callback there is nowhere to report.
        if(callback != null && paymentRequest != null){
            _requestHandler.getCallInterface().requestPayment(paymentRequest, new Callback<SumupPaymentResult>() {
                @Override
                public void callback(SumupPaymentResult data) {
                    injectJavascript(_requestHandler, callback, data);
                }
            });
        }
    }

    /**
     * Holds the payment parameters. It has no setters, so its values are only read through the
     * getters.
     */
    @SuppressWarnings("unused")
    public class SumupPaymentRequest {
        private String affiliateKey;
        public String getAffiliateKey() {
            return affiliateKey;
        }

        private String accessToken;
        public String getAccessToken() {
            return accessToken;
        }

        private String productTitle;
        public String getProductTitle() {
            return productTitle;
        }

        private String receiptEmail;
        public String getReceiptEmail() {
            return receiptEmail;
        }

        private String receiptSMS;
        public String getReceiptSMS() {
            return receiptSMS;
        }

        private String transactionId;
        public String getTransactionId() {
            // An empty or missing transactionId is replaced by a fresh random UUID that is never
            // stored. Each call of this getter therefore returns a different ID, so read it once
            // and reuse that value.
            return TextUtils.isEmpty(transactionId) ? UUID.randomUUID().toString() : transactionId;
        }

        private double productAmount;
        public double getProductAmount() {
            return productAmount;
        }

        private String currency;
        public String getCurrency() {
            return currency;
        }

        /**
         * The getter returns this list itself rather than a copy, so changes made through it alter
         * the request.
         */
        private ArrayList<SumupPaymentRequestAdditionalInfo> additionalInfos;
        public ArrayList<SumupPaymentRequestAdditionalInfo> getAdditionalInfos() {
            return additionalInfos;
        }
    }

    /**
     * One title/value pair attached to a payment request through additionalInfos.
     */
    @SuppressWarnings("unused")
    public class SumupPaymentRequestAdditionalInfo {
        private String additionalInfoTitle;
        public String getAdditionalInfoTitle() {
            return additionalInfoTitle;
        }

        private String additionalInfoValue;
        public String getAdditionalInfoValue() {
            return additionalInfoValue;
        }
    }


    /**
     * Filled in through its setters and then sent to the script as it is. transactionInfo uses the
     * SumUp library's TransactionInfo type.
     */
    @SuppressWarnings("unused")
    public class SumupPaymentResult {
        private int resultCode;
        public int getResultCode() {
            return resultCode;
        }
        public void setResultCode(int _resultCode) {
            resultCode = _resultCode;
        }

        private String resultMessage;
        public String getResultMessage() {
            return resultMessage;
        }
        public void setResultMessage(String _resultMessage) {
            resultMessage = _resultMessage;
        }

        private TransactionInfo transactionInfo;
        public TransactionInfo getTransactionInfo() {
            return transactionInfo;
        }
        public void setTransactionInfo(TransactionInfo _transactionInfo) {
            transactionInfo = _transactionInfo;
        }

        private boolean receiptSent;
        public boolean isReceiptSent() {
            return receiptSent;
        }
        public void setReceiptSent(boolean _receiptSent) {
            receiptSent = _receiptSent;
        }
    }
}
