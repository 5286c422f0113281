// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

public final class WalletConstants {
	public static final int ENVIRONMENT_PRODUCTION = 1;
	public static final int ENVIRONMENT_TEST = 3;
	public static final int PAYMENT_METHOD_CARD = 1;
	public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;
	public static final int TOTAL_PRICE_STATUS_FINAL = 3;
	public static final int PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY = 1;
}
