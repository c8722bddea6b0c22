/*
 * Wraps an in-process broadcast signalling that a new message has arrived. Any code can call send.
 * Screens create a receiver through with and pair registerReceiver with unregisterReceiver, and
 * they get onNewMessage for each send while registered. Every call goes through the application
 * context from AppContext.
 */
package ba.bosnasema.smartschool.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import ba.bosnasema.smartschool.content.AppContext;

/**
 * Contains local broadcast captured by app components when a new message is available.
 * 
 */
public class NewMessageBroadcast extends BroadcastReceiver {
	/**
	 * The class's simple name serves as the action, so the sender and the filter always match.
	 */
	private static final String ACTION = NewMessageBroadcast.class
			.getSimpleName();

	public interface Callback {
		public void onNewMessage();
	}

	private Callback mCallback;

	private NewMessageBroadcast() {
	}

	public static NewMessageBroadcast with(Callback callback) {
		NewMessageBroadcast broadcast = new NewMessageBroadcast();
		broadcast.mCallback = callback;
		return broadcast;
	}

	public static void send() {
		LocalBroadcastManager.getInstance(AppContext.get()).sendBroadcast(
				new Intent(ACTION));
	}

	public void registerReceiver() {
		LocalBroadcastManager.getInstance(AppContext.get()).registerReceiver(
				this, new IntentFilter(ACTION));
	}

	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(AppContext.get())
				.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// with(null) is accepted, and the missing callback only shows up here, when a broadcast
		// arrives.
		if (mCallback == null) {
			throw new IllegalArgumentException(
					"Callback can't be null when registering a receiver!");
		}

		// message broadcast received
		mCallback.onNewMessage();
	}
}
