package com.Renrivo.android.sdk.login.tobit.models.json;

import org.json.JSONObject;

/** The claims of a web token's payload. */
public class WebTokenData {

	private final String firstName;
	private final String lastName;
	private final String personId;
	private final int tobitUserId;
	private final String facebookUserId;
	private final boolean upperCase;

	public WebTokenData(JSONObject payload) {
		firstName = payload.optString("firstName", null);
		lastName = payload.optString("lastName", null);
		personId = payload.optString("personId", null);
		tobitUserId = payload.optInt("tobitUserId");
		facebookUserId = payload.optString("facebookUserId", null);
		upperCase = payload.optBoolean("upperCase");
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getName() {
		return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
	}

	public String getPersonID() {
		return personId;
	}

	public int getTobitUserID() {
		return tobitUserId;
	}

	public String getFacebookUserID() {
		return facebookUserId;
	}

	public boolean isUpperCase() {
		return upperCase;
	}
}
