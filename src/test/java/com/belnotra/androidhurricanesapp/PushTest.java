/*
 * Feeds push payloads to FirebaseInstanceIDService.onMessageReceived, then uses Robolectric's
 * notification shadow to check what gets posted and where its tap leads. It also drives the
 * app-rate and in-app dialogs on the landing activity. The app-rate tests seed the app's
 * SharedPreferences and either move the landing through its lifecycle or call the Presenter's
 * check directly. They then read back the showing AlertDialog, the preferences each button writes
 * and the last analytics hit. setUp clears the Presenter singleton, saves the JVM default time
 * zone and starts a local feed server; tearDown restores the zone and closes the server, so
 * neither the zone nor a Presenter carries into the next test.
 */
package com.belnotra.androidhurricanesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belmefen.sdk.Marigold;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.presenter.receivers.FirebaseInstanceIDService;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.InAppFragment;
import com.belnotra.androidhurricanesapp.view.NotificationFragment;
import com.belnotra.androidhurricanesapp.view.TropicsFragment;
import com.belnotra.localserver.LocalFeedServer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Push alerts and their tap to the storm page, app-rate dialog, in-app dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Sent as the push's ab_uri and expected back twice: as the tap intent's uri extra and as the
     * StormId argument of the opened TropicsFragment.
     */
    private static final String STORM_ID = "AL062026";
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 30 * DAY
     * (2,592,000,000) from overflowing int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private LocalFeedServer server;
    /**
     * The default time zone found at setUp, restored in tearDown because TimeZone.setDefault
     * changes it for the whole JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the Presenter singleton is cleared here, so a Presenter left by an earlier test,
        // tied to that test's activity, is not handed back by getInstance.
        TestSupport.clearStatic("com.belnotra.androidhurricanesapp.presenter.Presenter", "sPresenter");
        zone = TimeZone.getDefault();
        server = LocalFeedServer.start();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        server.close();
    }

    @Test
    public void bundledAlertShowsLocalTimeAndItsTapOpensTheStormPage() {
        // The alert text carries a DT: token that the app renders as a local clock time, so the
        // expected 5:13 PM EST holds only with this default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // These keys produce an alert and its group summary, two notifications; the direct-alert
        // test sends no notification_id or category and gets one.
        deliver(Map.of("notification_id", "1", "alert", "Landfall near DT:1700000000", "ab_uri", STORM_ID,
                "openScreen", "tropics", "category", "Storms"));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(2, posted.size());
        Notification alert = null;
        // Keeps the notification without FLAG_GROUP_SUMMARY, which is the alert itself; if every
        // posted one were a summary, alert stays null and the next assert throws.
        for (Notification n : posted) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                alert = n;
            }
        }
        assertEquals("Landfall near 5:13 PM EST", alert.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent to the Intent it was built from, so its extras
        // can be read without firing it.
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(STORM_ID, tap.getStringExtra("uri"));

        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class, tap).setup().get();
        // Runs the main looper for up to 20 seconds until the container holds a TropicsFragment
        // for this storm, because the page may appear only after later looper work.
        TestSupport.waitFor(() -> {
            Fragment shown = landing.getSupportFragmentManager().findFragmentById(R.id.layout_container);
            return shown instanceof TropicsFragment && STORM_ID.equals(shown.getArguments().getString("StormId"));
        }, 20);
    }

    @Test
    public void directAlertGoesToMeteorologistChannelAndTokenToPushSdk() {
        deliver(Map.of("ab_uri", "", "openScreen", "tropics"));

        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        // A single notification: no group summary is posted on this path.
        assertEquals(1, posted.size());
        // The alert is posted under the integer value of the R.string.notification_id resource,
        // which is the id the shadow looks it up by.
        Notification alert = shadowOf(notificationManager()).getNotification(R.string.notification_id);
        assertEquals(app.getPackageName() + "Meteorologist Alerts", alert.getChannelId());
        // With no alert key in the payload, the body falls back to the app name.
        assertEquals(app.getString(R.string.app_name), alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("tropics", shadowOf(alert.contentIntent).getSavedIntent().getStringExtra("uri"));

        // A new token goes through the same service; reading it back from a fresh push SDK client
        // shows the token is kept outside any single client instance.
        Robolectric.setupService(FirebaseInstanceIDService.class).onNewToken("token-1");
        assertEquals("token-1", new Marigold().getDeviceToken());
    }

    @Test
    public void appRateDialogShowsOnTheLaunchThatReachesTheThreshold() {
        // First run was 8 days ago against a 7-day threshold, so only launches gate the prompt:
        // with LaunchCount 3 and a threshold of 5, the first start shows nothing (asserted below)
        // and the restart shows the dialog.
        prefs().edit().putLong("FirstRunTimeStamp", System.currentTimeMillis() - 8 * DAY)
                .putLong("LaunchesUntilPrompt", 5).putLong("PrefDaysUntilPrompt", 7)
                .putBoolean("IsFirstRequest", true).putLong("LaunchCount", 3).commit();
        // The Presenter was made by an earlier screen (the splash); its dialogs must show on the landing.
        Presenter.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // Built after the Presenter exists, so the check is that the dialog follows the current
        // activity rather than the one the Presenter was made with.
        ActivityController<HurricanesLandingActivity> landing =
                Robolectric.buildActivity(HurricanesLandingActivity.class).setup();
        assertNull(rateDialog());
        landing.pause().stop().restart().start().resume();
        AlertDialog dialog = rateDialog();
        Context shownOn = dialog.getContext();
        // Dialog contexts can be wrapped, for example in a theme wrapper, so this peels
        // ContextWrapper layers until it reaches the activity; any other non-activity context
        // fails the cast.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(landing.get(), shownOn);

        // Neutral is the remind-me answer. It is logged as a first request, raises the thresholds
        // from 5 launches and 7 days to 15 and 31, resets the launch count and ends the
        // first-request state.
        answer(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("First Request|Remind Me", lastEvent());
        assertEquals(15, prefs().getLong("LaunchesUntilPrompt", 0));
        assertEquals(31, prefs().getLong("PrefDaysUntilPrompt", 0));
        assertEquals(0, prefs().getLong("LaunchCount", -1));
        assertFalse(prefs().getBoolean("IsFirstRequest", true));
    }

    @Test
    public void appRateAnswers() {
        // Follow-up request: the launch count is reached but not the days, so the landing's start
        // shows nothing; with the days reached, "no thanks" stops it for good.
        prefs().edit().putLong("FirstRunTimeStamp", System.currentTimeMillis() - 30 * DAY)
                .putLong("LaunchesUntilPrompt", 1).putLong("PrefDaysUntilPrompt", 31).commit();
        // Thirty days have passed against a 31-day threshold, so although LaunchesUntilPrompt 1 is
        // met, this start shows no dialog.
        HurricanesLandingActivity activity = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        Presenter presenter = Presenter.getInstance(activity);
        assertNull(rateDialog());
        // Lowering the threshold to 29 makes the 30 elapsed days enough; the check is then called
        // directly instead of through another launch.
        prefs().edit().putLong("PrefDaysUntilPrompt", 29).commit();
        presenter.checkIfAppRateDialogToBeShown();
        // Negative is no thanks: it sets DontShowAgain and, since IsFirstRequest was never set, it
        // logs a follow-up request.
        answer(rateDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("DontShowAgain", false));
        assertEquals("Followup Request|No", lastEvent());

        // First request: rate opens the store and the dialog never comes back.
        prefs().edit().clear().putBoolean("IsFirstRequest", true).commit();
        presenter.checkIfAppRateDialogToBeShown();
        answer(rateDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("AppGotRated", false));
        assertEquals("First Request|Yes", lastEvent());
        // Rating starts a store view for this package from the landing, read here as the
        // activity's next started intent.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Once AppGotRated is set, the check shows no dialog and leaves LaunchCount untouched, so
        // it returns before counting the launch.
        long launches = prefs().getLong("LaunchCount", 0);
        presenter.checkIfAppRateDialogToBeShown();
        assertNull(rateDialog());
        assertEquals(launches, prefs().getLong("LaunchCount", 0));
    }

    @Test
    public void inAppDialogShowsItsArgumentsAndReadMoreOpensTheNotificationPage() {
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        // newInstance is called on a throwaway instance; its arguments are then filled in before
        // show, while the dialog's views do not exist yet.
        InAppFragment inApp = new InAppFragment().newInstance();
        inApp.getArguments().putString("title", "Storm season");
        inApp.getArguments().putString("description", "Plan ahead");
        inApp.getArguments().putString("imageUrl", "https://hurricanes.example/images/basil-cone.png");
        inApp.show(landing.getSupportFragmentManager(), "inApp");
        // Showing a DialogFragment goes through a fragment transaction, so the looper is run until
        // its dialog is up.
        TestSupport.waitFor(() -> inApp.getDialog() != null && inApp.getDialog().isShowing(), 5);
        assertEquals("Storm season", inApp.storm_title_text.getText().toString());
        assertEquals("Plan ahead", inApp.storm_desc_text.getText().toString());

        inApp.read_more.performClick();
        TestSupport.waitFor(() -> landing.getSupportFragmentManager().findFragmentById(R.id.layout_container)
                instanceof NotificationFragment, 5);
        Fragment page = landing.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertEquals("Storm season", ((TextView) page.requireView().findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Plan ahead", ((TextView) page.requireView().findViewById(R.id.notification_description)).getText().toString());
        // Read more dismissed the dialog as well as opening the page.
        assertFalse(inApp.isAdded());
    }

    private void deliver(Map<String, String> data) {
        // Each delivery creates and starts a fresh service through Robolectric, then hands it a
        // message built from the payload map.
        Robolectric.setupService(FirebaseInstanceIDService.class).onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the file name comes from the app's resources, so the
        // tests read the same preferences the app writes.
        return app.getSharedPreferences(app.getString(R.string.app_prefs_name), 0);
    }

    private static void answer(AlertDialog dialog, int button) {
        // Clicks the button, then drains the main looper so work the click posts, such as
        // preference writes or starting the store activity, is done before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app-rate dialog showing, if any. */
    private static AlertDialog rateDialog() {
        AlertDialog found = null;
        // Keeps the last AlertDialog still showing among all dialogs the shadow recorded; it
        // returns null when none shows, which the tests use to assert that no prompt appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** The app's latest analytics event as "category|action". */
    private String lastEvent() {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).newTracker(R.xml.global_tracker).getHits();
        // Takes the latest hit; hits.size() - 1 is -1 and fails with an index error if no event
        // was sent.
        Map<String, String> hit = hits.get(hits.size() - 1);
        return hit.get("category") + "|" + hit.get("action");
    }
}
