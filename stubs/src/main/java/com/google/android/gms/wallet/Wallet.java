// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

	public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
		return new PaymentsClient();
	}

	public static final class WalletOptions {
		public static final class Builder {
			public Builder setEnvironment(int environment) { return this; }
			public WalletOptions build() { return new WalletOptions(); }
		}
	}
}
