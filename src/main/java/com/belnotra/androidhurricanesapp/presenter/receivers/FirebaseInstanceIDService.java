/*
 * Receives push tokens and data messages from Firebase Cloud Messaging and turns each message into
 * a system notification. A new token goes to a fresh Marigold instance. For an incoming message,
 * the data map is copied into a Bundle, and the screen, title, id, category and channel are read
 * from known keys. The title is passed through HurricaneUtility.UTCtoLocalTimeZone to form the
 * body text. The notification is then posted either through NotificationBuilder as a bundled
 * notification, when an id is present, or directly on a fixed channel. A tap opens
 * HurricanesLandingActivity with the screen and channel as intent extras.
 */
package com.belnotra.androidhurricanesapp.presenter.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belmefen.sdk.Marigold;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.NotificationBuilder;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;

import java.util.Map;

public class FirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseInstanceIDService";


    /**
     * Payload key checked first for the screen to open; a non-empty value overrides openScreen.
     */
    public static final String INTENT_EXTRA_DEEP_LINK = "ab_uri";
    /**
     * Payload key read when ab_uri is missing or empty. The screen goes to
     * HurricanesLandingActivity under "uri", the extra it reads.
     */
    public static final String INTENT_EXTRA_OPEN_SCREEN = "openScreen";

    /**
     * Only whether this key is present matters: any value selects the bundled path, and the value
     * itself is never used.
     */
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_CATEGORY = "category";

    private static final String INTENT_EXTRA_TITLE = "alert";

    /**
     * Read from the payload and forwarded unchanged under the same extra name.
     */
    private static final String INTENT_EXTRA_CHANNEL = "com.parse.Channel";


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        Marigold marigold = new Marigold();
        // Each refreshed token is handed to a newly created Marigold instance.
        marigold.setDeviceToken(token);

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Bundle bundle = new Bundle();
        Context context = HurricanesApplication.getInstance().getApplicationContext();

        // Every data value is a String, so the copy keeps all keys as plain string extras.
        for (Map.Entry<String,String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        Log.d(TAG, "onMessageReceived() called with: context = [" + HurricanesApplication.getInstance().getApplicationContext() + "], bundle = [" + bundle + "]");
        String deepLink = bundle.getString(INTENT_EXTRA_DEEP_LINK);
        // TextUtils.isEmpty also covers null: with ab_uri="" and openScreen="storm" the result is
        // "storm"; with both missing it is null.
        String screenToOpen = (deepLink == null || TextUtils.isEmpty(deepLink))
                ? bundle.getString(INTENT_EXTRA_OPEN_SCREEN) : deepLink;
        String notificationTitle = bundle.getString(INTENT_EXTRA_TITLE);
        String notificationId = bundle.getString(NOTIFICATION_ID);
        String notificationCategory = bundle.getString(NOTIFICATION_CATEGORY);

        // A missing alert falls back to the app name, so the body is the app name run through the
        // converter.
        notificationTitle = notificationTitle == null ? context.getString(R.string.app_name) : notificationTitle;
        String notificationMessage = HurricaneUtility.UTCtoLocalTimeZone(notificationTitle);
        String parseChannelName = bundle.getString(INTENT_EXTRA_CHANNEL);
        // The notification title is always the app name; the alert text only appears as the body.
        showNotification(context, context.getString(R.string.app_name), notificationMessage, screenToOpen, parseChannelName, notificationId, notificationCategory);

    }

    private static void showNotification(Context context, String title, String message,
                                         String screenToOpen, String channelName, String notificationId, String notificationCategory) {


        if(null != notificationId){

            Intent intent = new Intent(context, HurricanesLandingActivity.class);
            intent.putExtra("uri", screenToOpen);
            intent.putExtra(INTENT_EXTRA_CHANNEL, channelName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is the current time truncated to int, so each bundled notification
            // gets its own PendingIntent and its extras are not overwritten by later ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            NotificationBuilder.newInstance(context).sendBundledNotification(title, message, pendingIntent, notificationCategory);
        }
        else{


            Intent intent = new Intent(context, HurricanesLandingActivity.class);
            intent.putExtra("uri", screenToOpen);
            intent.putExtra(INTENT_EXTRA_CHANNEL, channelName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            // Request code 0 with FLAG_CANCEL_CURRENT means each new alert cancels the previous
            // PendingIntent, so only the latest alert's tap carries live extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT |
                    PendingIntent.FLAG_IMMUTABLE);

            // The channel id is the package name plus "Meteorologist Alerts" and must equal the id
            // of the channel created below, or the notification is not shown on Android 8 and
            // later.
            Notification myNotification = new NotificationCompat.Builder(context, context.getPackageName()+"Meteorologist Alerts")
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_stat_notify_msg)
                    .build();


            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (null != notificationManager) {
                // Creating a channel that already exists does nothing, so repeating this for every
                // message is harmless; the notification is built first but posted only after the
                // channel exists.
                NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName()+"Meteorologist Alerts",
                                                                                  "Meteorologist Alerts",
                                                                                  NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Channel for Meteorologist Alerts");

                notificationManager.createNotificationChannel(notificationChannel);

                // A fixed notification id means each direct alert replaces the previous one
                // instead of stacking.
                notificationManager.notify(R.string.notification_id, myNotification);
            }
        }

    }

}
