// Stand-in for the SumUp merchant SDK's checkout (not served): payment is a service that is not
// rebuilt, so every checkout comes back unpaid through the caller's onActivityResult.
package com.sumup.merchant.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SumUpAPI {
    public static class Response {
        public static final String RESULT_CODE = "result-code";
        public static final String MESSAGE = "message";
        public static final String TX_INFO = "tx-info";
        public static final String RECEIPT_SENT = "receipt-sent";
        public static class ResultCode {
            public static final int SUCCESSFUL = 1;
            public static final int ERROR_TRANSACTION_FAILED = 2;
        }
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CheckoutActivity.class).putExtras(payment.values), requestCode);
    }

    public static void logout() { }

    /** The checkout screen: it answers at once that nothing was paid. */
    public static class CheckoutActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra(Response.RESULT_CODE, Response.ResultCode.ERROR_TRANSACTION_FAILED)
                    .putExtra(Response.MESSAGE, "unpaid"));
            finish();
        }
    }
}
