/*
 * Receives Firebase data pushes and parses the JSON under the "message" key into a Message. For
 * the MESSAGE type it posts the notification and stores the raw JSON. It then tells open screens
 * through a local broadcast. A parse failure is logged, and the push is otherwise dropped.
 */
package ba.bosnasema.smartschool.app.service;

import android.util.Log;

import ba.bosnasema.smartschool.app.notification.NotificationFactory;
import ba.bosnasema.smartschool.broadcast.NewMessageBroadcast;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Notification;
import ba.bosnasema.smartschool.models.gcm.Message;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// String.valueOf turns a missing key into the text "null", which then fails the null check
		// below.
		final String contents = String.valueOf(message.getData().get("message"));

        handleNotification(contents);
	}

    /**
     * Handles incoming gcm messages based on their type.
     */
    private void handleNotification(final String msg) {
        try {
            final Message message = new Gson().fromJson(msg, Message.class);
            // A push without a message parses to null.
            if (message == null) {
                throw new JsonSyntaxException("No message in " + msg);
            }

            switch (message.getType()) {
                case MESSAGE:
                    NotificationFactory.displayMessageNotification(message);
                    // Saving after display keeps the new message out of the unread list that the
                    // summary reads.
                    DatabaseManager.saveNotification(Notification.create(message.getType(), msg));
                    break;
                default:
                    break;
            }

            // The broadcast is sent for every parsed message, including types the switch ignores.
            NewMessageBroadcast.send();
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Message received but couldn't be handled:");
            e.printStackTrace();
        }
    }
}
