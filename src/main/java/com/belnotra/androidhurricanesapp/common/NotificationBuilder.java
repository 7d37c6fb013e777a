/*
 * Posts alert notifications so that they stack under one group with a single summary entry.
 * newInstance picks a device-protected storage context, so its preferences can be read before the
 * user unlocks the device. sendBundledNotification creates the channel, posts each alert under a
 * new ID from a counter kept in SharedPreferences, and then posts the summary again under a fixed
 * ID. Because every alert gets its own ID, earlier alerts stay visible and the single summary is
 * replaced each time.
 */
package com.belnotra.androidhurricanesapp.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belnotra.androidhurricanesapp.R;

/**
 * Builder of notifications to display so multiple message notifications are bundled.
 */
public final class NotificationBuilder {
    private final Context context;
    private final NotificationManager notificationManager;
    private final SharedPreferences sharedPreferences;
    /**
     * Reserved ID for the group summary; getNotificationId never returns it.
     */
    private final int SUMMARY_ID = 0;
    /**
     * Channel ID made from the package name plus "Hurricane alerts". The same ID is used for every
     * notification from this builder.
     */
    private  String notificationChannelID;

    private NotificationBuilder(Context context,
                                NotificationManager notificationManager,
                                SharedPreferences sharedPreferences) {
        this.context = context.getApplicationContext();
        this.notificationManager = notificationManager;
        this.sharedPreferences = sharedPreferences;
      notificationChannelID= context.getPackageName()+"Hurricane alerts";
    }

    /**
     * Creates a new notification builder.
     */
    public static NotificationBuilder newInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // ContextCompat returns null on platforms without device-protected storage, and then the
        // ordinary application context is kept.
        Context deviceContext = ContextCompat.createDeviceProtectedStorageContext(appContext);
        if (deviceContext != null) {
            appContext = deviceContext;
        }
        NotificationManager notificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        return new NotificationBuilder(appContext, notificationManager, sharedPreferences);
    }

    /**
     * Shows a notification with the given `content` title and `message` text. The
     * notification is automatically bundled so it's grouped with all other notifications displayed
     * by this builder.
     */
    public void sendBundledNotification(String content, String message, PendingIntent marketPendingIntent,String callSource) {
        // The channel is created on every call. Creating it again with the same ID does not add a
        // second channel; callSource becomes the name the user sees.
        NotificationChannel channel = new NotificationChannel(
                notificationChannelID, callSource, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Channel for " + callSource);
        notificationManager.createNotificationChannel(channel);
        Notification notification =
                buildNotification(
                        content, message, "Messenger", marketPendingIntent);
        // Each alert takes a new ID, so it is added next to earlier ones rather than replacing
        // them.
        notificationManager.notify(getNotificationId(), notification);
        Notification summary =
                buildSummary(context.getString(R.string.app_name), "Messenger", marketPendingIntent);
        // Posting under SUMMARY_ID each time replaces the one summary, which groups all alerts in
        // the "Messenger" group.
        notificationManager.notify(SUMMARY_ID, summary);
    }

    /**
     * Builds a notification for the given `content` and `message`. Any
     * notifications with the same group are automatically bundled.
     */
    private Notification buildNotification(
            String content, String message, String group,
            PendingIntent pendingIntent) {

        return new NotificationCompat.Builder(context, notificationChannelID)
                .setContentTitle(content)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setGroup(group)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();

    }

    /**
     * Builds the summary notification for the given `group`.
     */
    private Notification buildSummary(String content, String group,PendingIntent pendingIntent) {

        return new NotificationCompat.Builder(context, notificationChannelID)
                .setContentTitle(content)
                .setContentText("You have unread Hurricane Alerts")
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setGroup(group)
                .setContentIntent(pendingIntent)
                .setGroupSummary(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You have unread Hurricane Alerts"))
                .build();

    }

    /**
     * Gets a unique notification ID, never equal to the summary ID.
     */
    private int getNotificationId() {
        // The counter is stored in the device-protected default preferences, so IDs keep
        // increasing across restarts. For example, a stored 0 returns 1 and a stored 41 returns
        // 42. When the counter has wrapped through the negative numbers, a stored -1 would step to
        // 0, which equals SUMMARY_ID, so the loop steps again and returns 1.
        final String notificationCountKey = "com.belnotra.androidhurricanesapp.common.NOTIFICATION_ID";

        int notificationId = sharedPreferences.getInt(notificationCountKey, 0);
        // noinspection StatementWithEmptyBody
        while (++notificationId == SUMMARY_ID) {
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(notificationCountKey, notificationId);
        editor.apply();

        return notificationId;
    }
}
