/*
 * Handles the broadcast for the previous notification. It reads an index from the intent, finds
 * the stored JsonPushKeyModel with that index, and splits its T field on semicolons. It parses the
 * second field as a resource id unless the first field is ShowTapp.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;

import java.util.ArrayList;

public class ShowPrevNotificationBroadcastReceiver extends BroadcastReceiver{
	/**
	 * The value is lowercase, unlike the uppercase key in
	 * ClearNotificationCounterBroadcastReceiver, so a sender must use this exact string.
	 */
	public static final String	INTENT_EXTRA_NOTIFICATION_ID	= "intent_extra_notification_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.enter();
		
		// A missing extra yields -1, which is rejected just below along with any other negative
		// index.
		int prevIndex = intent.getIntExtra(INTENT_EXTRA_NOTIFICATION_ID, -1);
		
		if(prevIndex < 0){
			Logger.e("Min. ein Intent Extra war null...");
			return;
		}

		Logger.e("Index: " + prevIndex);

		ArrayList<JsonPushKeyModel> alleNachrichten = new ArrayList<JsonPushKeyModel>();
		// getAllNotifications never returns null, so addAll always has a list to copy.
		alleNachrichten.addAll(C2DMMessageManager.getInstance().getAllNotifications());

		if ( alleNachrichten.size() <= 0 && prevIndex < alleNachrichten.size() ) {
			return;
		}

		JsonPushKeyModel targetMessage = null;
		// The scan does not stop at the first match, so a later message with the same index
		// replaces an earlier one.
		for(JsonPushKeyModel j : alleNachrichten){
			if(j.getIndex() == prevIndex){
				targetMessage = j;
			}
		}

		if(targetMessage != null){
			Logger.i("Prev Mail gefunden!");

			try {
				String[] arr = null;
				long resourceId = -1;
				if ( targetMessage.getT() != null )
				{
					targetMessage.getT().split( ";" );
					// Example: "Doc;7" gives resourceId 7, while "ShowTapp;7" or a single field
					// like "Doc" keeps -1. A non-numeric second field is printed and also keeps
					// -1.
					arr = targetMessage.getT().split( ";" );
					if ( arr != null && arr.length >= 2 ) {
						if(arr[0].equalsIgnoreCase("ShowTapp")){
						}else{
							try {
								resourceId = Long.parseLong(arr[1]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if ( resourceId < 0) {
					if ( targetMessage.getAps() != null ) {
						if ( targetMessage.getAps().getSound() != null ) {
							if ( targetMessage.getAps().getSound().equalsIgnoreCase("x.caf") ) {
							}
							else if ( targetMessage.getAps().getSound().equalsIgnoreCase("y.caf") ) {
							}
							else if ( targetMessage.getAps().getSound().equalsIgnoreCase("z.caf") ) {
							}
						}
					}
				}

				switch ( arr[0] )
				{
				default:
					break;
				}
			}
			catch ( Exception e )
			{
				// Exceptions from handling the matched message are logged here and do not leave
				// onReceive.
				Logger.e( "Ausnahme 101_0002: ", e);
			}
		}
	}
}
