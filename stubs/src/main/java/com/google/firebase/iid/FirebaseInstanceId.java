// Stand-in for Firebase's FirebaseInstanceId (not served by any registry): the push token is a local value made once per run
// which the app registers with the site's server.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final String id = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
			public String getId() {
				return id;
			}

			public String getToken() {
				return "local-push-token-" + id;
			}
		});
	}
}
