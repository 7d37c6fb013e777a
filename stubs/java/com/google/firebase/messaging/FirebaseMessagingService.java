/*
 * Stand-in for firebase-messaging's FirebaseMessagingService: the served client needs Google Play
 * services on the device and the FCM server, neither of which can be had here. A plain Service with
 * the two callbacks the app overrides; a run or test delivers a token or a message by calling them
 * as the device would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with a newly issued token. */
    public void onNewToken(String token) {
    }

    /** Called with each data message delivered to the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
