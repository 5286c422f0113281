// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {

	public static final int RESULT_ERROR = 1;

	/** The payment sheet: the activity gets RESULT_CANCELED for the request. */
	public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, PaymentSheetActivity.class), requestCode);
	}

	public static class PaymentSheetActivity extends Activity {
		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public static Status getStatusFromIntent(Intent data) {
		return new Status(CommonStatusCodes.CANCELED);
	}
}
