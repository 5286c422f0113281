package com.Renrivo.android.account.api.models;

/** A person's account, found by person id or by RFID card. */
public class Account {

	private String personId;

	public String getPersonId() {
		return personId;
	}
}
