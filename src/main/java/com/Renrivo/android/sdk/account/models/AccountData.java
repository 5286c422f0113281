package com.Renrivo.android.sdk.account.models;

/** Account data read from a card. */
public class AccountData {
}
