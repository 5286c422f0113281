// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry): a push arrives when
// the service is started with its data as string extras (as the push server would hand it on) or given a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			Map<String, String> data = new HashMap<>();
			for (String key : intent.getExtras().keySet()) {
				data.put(key, String.valueOf(intent.getExtras().get(key)));
			}
			onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
