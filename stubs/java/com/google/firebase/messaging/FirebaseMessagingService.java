// A small stand-in for Firebase Cloud Messaging (com.google.firebase.messaging; the registry
// serves only the AndroidX versions), written for this project.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * When started with the action com.google.firebase.MESSAGING_EVENT, turns the intent's extras into
 * a {@link RemoteMessage} and calls {@link #onMessageReceived(RemoteMessage)} on the main thread,
 * then stops.
 */
public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Does nothing here.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
