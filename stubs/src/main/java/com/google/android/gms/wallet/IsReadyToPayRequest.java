// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

public class IsReadyToPayRequest {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder addAllowedPaymentMethod(int method) { return this; }
		public IsReadyToPayRequest build() { return new IsReadyToPayRequest(); }
	}
}
