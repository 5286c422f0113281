// Stand-in for the SumUp merchant SDK's payment request (not served): it only carries the values.
package com.sumup.merchant.api;

import android.os.Bundle;

public class SumUpPayment {
    public enum Currency { EUR, GBP, USD, CHF, PLN, SEK, NOK, DKK, BRL, CZK, HUF, BGN }

    final Bundle values = new Bundle();

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final SumUpPayment payment = new SumUpPayment();
        public Builder affiliateKey(String key) { payment.values.putString("affiliateKey", key); return this; }
        public Builder productAmount(double amount) { payment.values.putDouble("amount", amount); return this; }
        public Builder currency(Currency currency) { payment.values.putString("currency", currency.name()); return this; }
        public Builder productTitle(String title) { payment.values.putString("title", title); return this; }
        public Builder receiptEmail(String email) { payment.values.putString("receiptEmail", email); return this; }
        public Builder receiptSMS(String sms) { payment.values.putString("receiptSMS", sms); return this; }
        public Builder foreignTransactionId(String id) { payment.values.putString("foreignTxId", id); return this; }
        public Builder addAdditionalInfo(String key, String value) { payment.values.putString("info." + key, value); return this; }
        public SumUpPayment build() { return payment; }
    }
}
