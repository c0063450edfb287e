package com.renretia.apps.footballplus.helpers;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballplus.activities.MainActivity;

import java.util.Map;

/**
 * Receives the pushes. The push data holds "table" (the competition or message kind, e.g. "liga1",
 * "custom¤header", "ownad¤header¤text") and "message" (what Notifier.Notify reads for that kind).
 */
public class PushReceiverService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			Map<String, String> data = remoteMessage.getData();
			Notifier.Notify(this, data.get("table"), data.get("message"), MainActivity.class);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	@Override
	public void onNewToken(String token) {
		try {
			// The server must learn the new token.
			Notifier.sentToWanida(this);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
}
