/*
 * Adjusts the stored notification count when its broadcast arrives. With the notification-id extra
 * present, it lowers the count by one, never below zero. Without it, it resets the count to 0 and
 * deletes the stored flat notification list.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.Preferences;

public class ClearNotificationCounterBroadcastReceiver extends BroadcastReceiver {
	public static final String	INTENT_EXTRA_NOTIFICATION_ID	= "INTENT_EXTRA_NOTIFICATION_ID";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.enter();

		Logger.d( "Loesche Notification Counter" );
		// Only the presence of the extra is checked; its value is never read.
		if ( intent.hasExtra(INTENT_EXTRA_NOTIFICATION_ID) ) {
			C2DMMessageManager.getInstance().removeNotificationCounter();
		} else {
			C2DMMessageManager.getInstance().clearNotificationCounter();
			Preferences.removePreference( context, "PREFERENCES_NOTIFICATION_MESSAGES" );
		}
	}
}
