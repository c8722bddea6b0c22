// A small stand-in for Firebase Instance ID (com.google.firebase.iid; the registry serves only the
// AndroidX versions, without FirebaseInstanceIdService), written for this project.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Calls {@link #onTokenRefresh()} when started with the action
 * com.google.firebase.INSTANCE_ID_EVENT, then stops.
 */
public class FirebaseInstanceIdService extends Service {
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /**
     * The token of {@link FirebaseInstanceId} may have changed. Does nothing here.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
