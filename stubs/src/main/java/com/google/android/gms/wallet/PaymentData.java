// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

/** No payment is ever made, so there is no payment data in any result. */
public class PaymentData {

	public static PaymentData getFromIntent(Intent data) {
		return null;
	}

	public CardInfo getCardInfo() { return null; }
	public UserAddress getShippingAddress() { return null; }
	public PaymentMethodToken getPaymentMethodToken() { return null; }
	public String getEmail() { return null; }
}
