// A small stand-in for Firebase Cloud Messaging (com.google.firebase.messaging; the registry
// serves only the AndroidX versions), written for this project.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message; its data are the extras of the intent that delivered it.
 */
public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    /**
     * Every extra becomes a data entry, its value as a string.
     */
    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                mData.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
