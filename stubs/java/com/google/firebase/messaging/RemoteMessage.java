/*
 * Stand-in for firebase-messaging's RemoteMessage: the served client needs Google Play services on
 * the device and the FCM server, neither of which can be had here. Only what the app reads
 * (getData), built from the data payload FCM would deliver.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    /** A message carrying the given data payload (keys and values as FCM delivers them). */
    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }
}
