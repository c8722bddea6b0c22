/*
 * Builds and posts one status-bar notification for incoming chat messages, using the context and
 * notification manager saved by init. displayMessageNotification styles the notification for the
 * incoming Message. When unread MESSAGE notifications are already stored, it turns that
 * notification into an inbox summary that lists them along with the new one. It then posts the
 * notification and acknowledges the message to the server.
 */
package ba.bosnasema.smartschool.app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.SpannableString;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.app.activity.MainActivity;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.models.Notification;
import ba.bosnasema.smartschool.models.gcm.Message;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationFactory {
	private static final int NOTIFICATION_ID_MESSAGE = 0;

	/**
	 * Both static fields stay null until init runs, and the methods below depend on them, so init
	 * must come before any notification is shown.
	 */
	private static NotificationManager mNotificationManager;
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static void displayMessageNotification(Message message) {
		Intent mainIntent = getMainActivityIntent();
		mainIntent.putExtra("action", "open_notifications");
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// each time, so a tap always delivers the latest intent with the action extra.
		PendingIntent mainPendingIntent = PendingIntent.getActivity(sContext, 0,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = getBaseNotificationBuilder()
				.setSmallIcon(R.drawable.ic_message_white_24dp)
				.setContentTitle(message.getSenderName())
				.setContentText(message.getMessage())
				.setContentIntent(mainPendingIntent)
				.setCategory(NotificationCompat.CATEGORY_MESSAGE)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message.getMessage()))
				.setDefaults(NotificationCompat.DEFAULT_SOUND)
				.setOngoing(false)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
				.setAutoCancel(true);

		// if unread notifications of type MESSAGE exist, create summary
		final List<Notification> unreadNotifications = DatabaseManager.getNotificationsByTypeAndSeenDesc(Notification.Type.MESSAGE, false);
		// The incoming message is not in this list yet, because the messaging service saves it
		// only after this call returns.
		int unreadMessagesCount = unreadNotifications.size();

		if (unreadMessagesCount > 0) {
			// The set drops repeated sender names, and as a HashSet it keeps them in no particular
			// order.
			final Set<CharSequence> senders = new HashSet<>();
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            senders.add(message.getSenderName());
			inboxStyle.addLine(new SpannableString(Html.fromHtml(
					"<b>" + message.getSenderName() + "</b> "
					+ message.getMessage())));
			for (Notification notification : unreadNotifications) {
				Message load = (Message) notification.getLoad();
				senders.add(load.getSenderName());
				inboxStyle.addLine(new SpannableString(Html.fromHtml("<b>"
						+ load.getSenderName() + "</b> " + load.getMessage())));
			}
			inboxStyle.setSummaryText(getString(R.string.application_name));
			builder.setStyle(inboxStyle);

			// The count adds one for the incoming message, so with 2 stored unread messages the
			// title shows 3.
			builder.setContentTitle(getString(
					R.string.notif_title_x_new_messages).replace("{count}",
					"" + (unreadMessagesCount + 1)));
			// Trims the brackets from the set's text form, so [A, B] becomes A, B.
			builder.setContentText(senders.toString().substring(1,
					senders.toString().length() - 1));
		}

		// Because the ID is fixed, each new message replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(NOTIFICATION_ID_MESSAGE, builder.build());
		// The acknowledgement is sent only after the notification is posted, and it is keyed by
		// the message's timestamp.
		SmartSchoolSsnApi.acknowledgeMessage(message.getTimestamp());
	}

	private static NotificationCompat.Builder getBaseNotificationBuilder() {
		return new NotificationCompat.Builder(sContext)
				.setColor(getColor(R.color.apptheme_primary));
	}

	private static Intent getMainActivityIntent() {
		return new Intent(sContext, MainActivity.class);
	}

	private static String getString(int res) {
		return sContext.getString(res);
	}

	private static int getColor(int res) {
		return sContext.getResources().getColor(res);
	}
}
