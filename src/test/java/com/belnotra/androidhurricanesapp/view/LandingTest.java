/*
 * Drives the app's first screens under Robolectric against one LocalFeedServer shared by the whole
 * class. It covers the splash loading the feed and handing off to the landing, the soft landing
 * when offline and in notification mode, bottom navigation and back handling on the landing, and
 * the force-update route. Robolectric does not open the activities the app starts.
 * nextStartedActivity runs the main looper until a start is recorded, and the test then builds
 * that activity from the recorded intent. tap and back idle the main looper after each action so
 * fragment transactions have run before the checks. clearSingletons runs
 * TestSupport.clearAppSingletons after every test.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestSupport;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.localserver.LocalFeedServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Splash, soft landing, landing (bottom navigation, back, force update). */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    private static LocalFeedServer sServer;

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once before the first test and closed after the last, so every test in the class
        // reads the same served feed.
        sServer = LocalFeedServer.start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        sServer.close();
    }

    @After
    public void clearSingletons() {
        // The next test must not find this test's configuration or presenter.
        TestSupport.clearAppSingletons();
    }

    @Test
    public void splashLoadsTheFeedAndOpensTheLanding() throws Exception {
        // setup() drives the splash through create, start and resume. Its feed load runs in the
        // background and then starts the landing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(HurricanesLandingActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after starting the landing, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        Presenter presenter = Presenter.getInstance(splash);
        // The counts and names come from the local feed: two storms, the tropics page with three
        // tabs and watches and warnings with two.
        assertEquals(2, presenter.getStormsCount());
        assertEquals("Hurricane Basil", presenter.getStormsTabHeaderName("AL062026"));
        assertEquals("Tropics", presenter.getPageHeaderName("tropics"));
        assertEquals(3, presenter.getPageTabCount("tropics"));
        assertEquals(2, presenter.getPageTabCount("watcheswarnings"));

        // a splash the user leaves while the feed still loads opens nothing: here the feed's
        // server takes the connection and sends nothing, so the load lasts until its read times out
        TestSupport.waitFor(() -> HurricanesConfiguration.getInstance().getMenu() != null, 30);
        // Port 0 lets the system pick a free port. Nothing calls accept or writes to the socket,
        // so the connection completes through the backlog but no bytes ever arrive.
        try (ServerSocket stalled = new ServerSocket(0, 1, LocalFeedServer.address())) {
            // The API URL is replaced by reflection only after the menu wait, so the configuration
            // the start applies cannot overwrite it.
            Field api = HurricanesConfiguration.class.getDeclaredField("mHurricanesApiUrl");
            api.setAccessible(true);
            api.set(HurricanesConfiguration.getInstance(), "https://hurricanes.example:" + stalled.getLocalPort() + "/storms.json");
            // Paused and stopped straight after setup, as when the user leaves the splash while
            // its load blocks on the stalled read.
            SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().get();
            // the executor runs one task at a time: this one follows the load
            left.executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
        // Once the load has ended, half a second of main-looper time runs anything it posted. The
        // check below requires that no activity was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void splashWithoutNetworkOpensTheSoftLandingWithTheNetworkTexts() {
        // With no active network info the app sees no connection, and the splash routes to the
        // soft landing instead of loading the feed.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextStartedActivity();
        assertEquals(SoftLandingActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so the mode extra the splash put in it reaches the soft
        // landing.
        SoftLandingActivity softLanding = Robolectric.buildActivity(SoftLandingActivity.class, next).setup().get();
        assertTexts(softLanding, app().getString(R.string.soft_landing_header_text_network),
                app().getString(R.string.soft_landing_text_network));
    }

    @Test
    public void softLandingShowsItsModeTextsHidesAnUnfilledBannerAndItsButtonsClose() {
        // Mode 1 selects the notification texts.
        Intent notificationMode = new Intent(app(), SoftLandingActivity.class).putExtra("SoftLandingMode", 1);
        SoftLandingActivity softLanding = Robolectric.buildActivity(SoftLandingActivity.class, notificationMode).setup().get();
        assertTexts(softLanding, app().getString(R.string.soft_landing_header_text_notification),
                app().getString(R.string.soft_landing_body_text_notification));
        // the configuration's ad tag asks for a banner; the ad service has none to give
        View adContainer = softLanding.findViewById(R.id.adLayout);
        // The container goes to GONE only after the ad request fails, hence the wait rather than
        // an immediate check.
        TestSupport.waitFor(() -> adContainer.getVisibility() == View.GONE, 10);
        assertTrue(SoftLandingActivity.failedToReceiveAd);
        softLanding.findViewById(R.id.home_button).performClick();
        assertTrue(softLanding.isFinishing());

        SoftLandingActivity noMode = Robolectric.buildActivity(SoftLandingActivity.class).setup().get();
        // Without the mode extra neither header nor body is filled in.
        assertTexts(noMode, "", "");
        noMode.findViewById(R.id.soft_landing_back_button).performClick();
        assertTrue(noMode.isFinishing());
    }

    @Test
    public void eachBottomItemShowsItsScreenAndIsChecked() {
        HurricanesLandingActivity landing = launchLanding();
        assertScreen(landing, R.id.action_home, HomeFragment.class);
        tap(landing, R.id.action_radar);
        assertScreen(landing, R.id.action_radar, StormsFragment.class);
        tap(landing, R.id.action_tropics);
        assertScreen(landing, R.id.action_tropics, TropicsFragment.class);
        tap(landing, R.id.action_tracker);
        assertScreen(landing, R.id.action_tracker, TrackerFragment.class);

        // The settings item shows More in its own container and checks the settings item. A second
        // tap hides More, and the home item and HomeFragment are current again.
        tap(landing, R.id.action_settings);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.more_container).getVisibility());
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.more_container) instanceof MoreFragment);
        assertTrue(navigation(landing).getMenu().findItem(R.id.action_settings).isChecked());
        tap(landing, R.id.action_settings);
        assertEquals(View.GONE, landing.findViewById(R.id.more_container).getVisibility());
        assertScreen(landing, R.id.action_home, HomeFragment.class);
    }

    @Test
    public void backClosesMoreThenLeadsFromASecondaryScreenToMoreAndElseHome() {
        HurricanesLandingActivity landing = launchLanding();
        tap(landing, R.id.action_settings);
        // Back with More open only hides More and returns the check to home.
        back(landing);
        assertEquals(View.GONE, landing.findViewById(R.id.more_container).getVisibility());
        assertTrue(navigation(landing).getMenu().findItem(R.id.action_home).isChecked());

        // a screen of the More menu
        tap(landing, R.id.action_settings);
        // The More list follows the menu order, so the settings entry's menu index is its list
        // position. It is passed as both position and id.
        List<MENU> menu = HurricanesConfiguration.getInstance().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (Constants.SETTINGS.equals(menu.get(i).getType())) {
                ((ListView) landing.findViewById(R.id.more_list_view)).performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(landing.getCurrentFragment() instanceof SettingsFragment);
        // Back from a screen opened through More reopens More with settings checked. A second Back
        // goes home.
        back(landing);
        assertEquals(View.VISIBLE, landing.findViewById(R.id.more_container).getVisibility());
        assertTrue(navigation(landing).getMenu().findItem(R.id.action_settings).isChecked());
        back(landing);
        assertScreen(landing, R.id.action_home, HomeFragment.class);

        // A screen opened from a bottom tab goes straight home on Back.
        tap(landing, R.id.action_tropics);
        back(landing);
        assertScreen(landing, R.id.action_home, HomeFragment.class);
    }

    @Test
    public void aFailedMinimumVersionCheckLeadsToTheForceUpdateScreen() {
        // Set before the landing is created, so the landing starts ForceUpdateActivity and
        // finishes instead of showing its screens.
        HurricanesApplication.getInstance().setMinimumVersionCheckFailed(true);
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();

        Intent next = nextStartedActivity();
        assertEquals(ForceUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());
        ForceUpdateActivity forceUpdate = Robolectric.buildActivity(ForceUpdateActivity.class, next).setup().get();
        forceUpdate.findViewById(R.id.force_update_button).performClick();
        // The update button opens this package's store page through a market: URI.
        assertEquals("market://details?id=" + app().getPackageName(), nextStartedActivity().getDataString());
    }

    private static HurricanesLandingActivity launchLanding() {
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        // let the landing's own feed load finish before acting
        TestSupport.waitFor(() -> Presenter.getInstance(landing).getTropicsResponse() != null, 20);
        return landing;
    }

    private static BottomNavigationView navigation(Activity activity) {
        return activity.findViewById(R.id.navigation);
    }

    private static void tap(Activity activity, int itemId) {
        // Clicks the item view inside the bar as a user would, then idles so the fragment switch
        // has happened before any assertion.
        navigation(activity).findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(HurricanesLandingActivity landing) {
        landing.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertScreen(HurricanesLandingActivity landing, int itemId, Class<? extends Fragment> type) {
        // The failure message names the fragment actually shown.
        assertTrue(type.getSimpleName() + " expected, shown: " + landing.getCurrentFragment(),
                type.isInstance(landing.getCurrentFragment()));
        assertTrue(navigation(landing).getMenu().findItem(itemId).isChecked());
    }

    private static void assertTexts(Activity activity, String header, String body) {
        assertEquals(header, ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
        assertEquals(body, ((TextView) activity.findViewById(R.id.body_text)).getText().toString());
    }

    /** Waits for the app's background work to start an activity (the splash's after a 100 ms delay). */
    private static Intent nextStartedActivity() {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            // Each poll runs 100 ms of main-looper time, enough for the splash's delayed start to
            // be posted and recorded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(app()).getNextStartedActivity();
            return next[0] != null;
        }, 20);
        return next[0];
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
