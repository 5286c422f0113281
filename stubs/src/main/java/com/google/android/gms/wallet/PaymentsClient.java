// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

	public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
		return Tasks.forResult(false);
	}

	public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
	}
}
