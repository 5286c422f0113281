package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.SlitteSplashScreenActivity;

/**
 * Tap on the beacon welcome notification: opens the app through the splash, which hands the
 * notification's action and parameter on to SlitteActivity.
 */
public class BeaconNotiBroadcastReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Intent splash = new Intent(context, SlitteSplashScreenActivity.class);
        splash.setAction(INTENT_ACTION_BEACON_NOTI);
        splash.putExtras(intent);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splash);
    }
}
