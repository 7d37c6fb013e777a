/*
 * Posts two alerts through separate NotificationBuilder instances and checks, via the notification
 * manager shadow, that they land under ids 1 and 2 on one channel while a single group summary
 * stays at id 0.
 */
package com.belnotra.androidhurricanesapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The plain Application replaces the manifest's application class, so the builder runs without
 * anything that class would set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationBuilderTest {

    @Test
    public void alertsArePostedUnderNewIdsWithOneSummary() {
        Context context = RuntimeEnvironment.getApplication();
        // FLAG_IMMUTABLE is set because newer Android versions reject a PendingIntent without a
        // mutability flag.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Two separate builders still produce ids 1 and 2, so the id counter outlives a single
        // builder.
        NotificationBuilder.newInstance(context).sendBundledNotification("Storm", "First alert", tap, "Alerts");
        NotificationBuilder.newInstance(context).sendBundledNotification("Storm", "Second alert", tap, "Alerts");

        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        String channel = context.getPackageName() + "Hurricane alerts";
        assertEquals(channel, manager.getNotificationChannels().get(0).getId());
        // Three posted: two alerts and one summary, which the second send replaces at id 0 instead
        // of adding another.
        assertEquals(3, manager.size());
        Notification first = manager.getNotification(1);
        Notification second = manager.getNotification(2);
        Notification summary = manager.getNotification(0);
        assertEquals("First alert", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Second alert", second.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(channel, second.getChannelId());
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // The summary's group is Messenger, not the Alerts value passed as the last argument.
        assertEquals("Messenger", summary.getGroup());
    }
}
