// Stand-in for Google Pay (play-services-wallet, not served): billing answers not ready / unpaid.
package com.google.android.gms.wallet;

import java.util.Collection;

public class CardRequirements {

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder addAllowedCardNetworks(Collection<Integer> networks) { return this; }
		public CardRequirements build() { return new CardRequirements(); }
	}
}
