// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class AutoResolveHelper {

	public static final int RESULT_ERROR = 1;

	/** The payment sheet is never shown: the activity gets RESULT_CANCELED for the request. */
	public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
		try {
			activity.createPendingResult(requestCode, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(Activity.RESULT_CANCELED);
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	public static Status getStatusFromIntent(Intent data) {
		return new Status(CommonStatusCodes.CANCELED);
	}
}
