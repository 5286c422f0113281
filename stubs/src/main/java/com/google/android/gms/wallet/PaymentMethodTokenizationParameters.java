// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

public class PaymentMethodTokenizationParameters {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder setPaymentMethodTokenizationType(int type) { return this; }
		public Builder addParameter(String name, String value) { return this; }
		public PaymentMethodTokenizationParameters build() { return new PaymentMethodTokenizationParameters(); }
	}
}
