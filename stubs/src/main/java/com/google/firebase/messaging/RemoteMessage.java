// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry): a push as handed to the service.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data == null ? new HashMap<String, String>() : data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return null;
	}

	public static class Notification {
		public String getBody() {
			return null;
		}
	}
}
