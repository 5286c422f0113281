package com.Renrivo.android.sdk.login.events;

public class OnLogoutDoneEvent {
}
