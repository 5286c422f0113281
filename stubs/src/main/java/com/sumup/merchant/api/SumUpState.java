// Stand-in for the SumUp merchant SDK (not served): payment, answering unpaid.
package com.sumup.merchant.api;

import android.content.Context;

public class SumUpState {
    public static void init(Context context) { }
}
