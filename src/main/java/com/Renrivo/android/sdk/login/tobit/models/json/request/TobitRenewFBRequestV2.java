package com.Renrivo.android.sdk.login.tobit.models.json.request;

/** Body of a token request; serialised field by field. */
public class TobitRenewFBRequestV2 {

	private int locationId;
	private int tokenType;
	private boolean hash;

	public TobitRenewFBRequestV2(int locationId, int tokenType) {
		this.locationId = locationId;
		this.tokenType = tokenType;
	}

	public void setHash(boolean hash) {
		this.hash = hash;
	}
}
