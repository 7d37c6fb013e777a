/*
 * Checks what HurricanesApplication does when Robolectric starts it for each test. It applies the
 * bundled config.json defaults to HurricanesConfiguration once the remote-config fetch fails,
 * starts the push engine and subscribes to channels on first run, starts comScore on the first
 * foreground activity, and saves the issued push token. Most tests first call configuration() so
 * the asynchronous start has settled before they assert. applyConfigWith re-applies the defaults
 * with one key swapped to reach other branches. A shadow stands in for comScore's Analytics so its
 * configuration and start count can be read, and setUp and tearDown reset static state around
 * every test.
 */
package com.belnotra.androidhurricanesapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belmefen.sdk.EngageBySailthru;
import com.belmefen.sdk.Marigold;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestSupport;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;
import com.belnotra.androidhurricanesapp.model.response.RadarLayer;
import com.belnotra.androidhurricanesapp.utils.Utils;
import com.comscore.Configuration;
import com.comscore.RecordingConfiguration;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * App start: HurricanesApplication, as the manifest names it, started by Robolectric for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowComScoreAnalytics.class)
public class AppStartTest {

    private final HurricanesApplication app = (HurricanesApplication) RuntimeEnvironment.getApplication();

    /** comScore keeps its configuration and measures in native code, which the host can't load. */
    @Implements(className = "com.comscore.Analytics", isInAndroidSdk = false)
    public static class ShadowComScoreAnalytics {
        /**
         * Static because the shadowed methods are static. setUp gives each test a fresh
         * RecordingConfiguration, so the publisher ids and application name a test reads come only
         * from its own start.
         */
        static RecordingConfiguration configuration;
        /**
         * Counts calls to Analytics.start: tests expect 1 after the first foreground, still 1
         * after a second activity, and 0 when the configuration has no publisher id.
         */
        static int starts;

        @Implementation
        protected static Configuration getConfiguration() {
            // Handing the app the recording object means the publisher ids and application name it
            // sets land in plain fields that the tests read back.
            return configuration;
        }

        @Implementation
        protected static void start(Context context) {
            // Counts the call instead of starting anything; the context is not used.
            starts++;
        }
    }

    @Before
    public void setUp() {
        // Both fields are static, so without this reset a value left by an earlier test would
        // reach the next one.
        ShadowComScoreAnalytics.configuration = new RecordingConfiguration();
        ShadowComScoreAnalytics.starts = 0;
    }

    @After
    public void tearDown() {
        // Resets the configuration singleton's field, the push engine's key and the Firebase
        // instances, so the next test's application start sets them up again instead of finding
        // this test's values.
        TestSupport.clearStatic(HurricanesConfiguration.class.getName(), "mHurricanesConfiguration");
        TestSupport.clearStatic(Marigold.class.getName(), "sEngineKey");
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Waits until the configuration has been applied (the menu is parsed last) and the remote-config
     * fetch has failed: the start applies the defaults at once when they are already written, and
     * again when the fetch fails.
     */
    private static HurricanesConfiguration configuration() {
        HurricanesConfiguration config = HurricanesConfiguration.getInstance();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The menu is parsed last when the configuration is applied, so a non-null menu together
        // with a failed fetch status means the defaults are in place.
        TestSupport.waitFor(() -> config.getMenu() != null && remoteConfig.getInfo().getLastFetchStatus()
                == FirebaseRemoteConfig.LAST_FETCH_STATUS_FAILURE, 30);
        // the failed fetch's callback applies the configuration once more, posted just after
        long end = System.currentTimeMillis() + 500;
        // The condition turns true only once the clock passes end, so this is a fixed 500 ms pause
        // that lets the failure callback's second apply finish.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end, 5);
        return config;
    }

    @Test
    public void configurationHoldsDefaultsAfterFailedFetch() {
        HurricanesConfiguration config = configuration();
        // The fetch failed, so every value checked here comes from the bundled defaults.
        assertEquals("https://hurricanes.example/hurricane/storms.json.php", config.getmHurricanesApiUrl());
        List<String> layers = new ArrayList<>();
        for (RadarLayer layer : config.getRadarLayers()) {
            layers.add(layer.getTitle());
        }
        // The tracker layer is found by title anywhere in the list, while the first layer's map
        // layer is checked by position.
        assertTrue(layers.contains(app.getString(R.string.strom_tracker)));
        assertEquals("wsi_LayerRadar", config.getRadarLayers().get(0).getMap().getLayer());
        assertEquals("-80.19", config.getLocalRadarMap().getTropicalCords().getLon());
        assertTrue(config.getTropicalMap().getTropicalOverlayList().contains("wsi_OverlayTropicalTracks"));
        assertEquals("25.76", config.getmDefaultLat());
        List<String> menuTypes = new ArrayList<>();
        for (MENU item : config.getMenu()) {
            menuTypes.add(item.getType());
        }
        // Order matters: the More list shows the menu in this order and the other tests tap items
        // by their index in it. Index 6 is the app link, whose target package is checked next.
        assertEquals(Arrays.asList(Constants.HEADLINES, Constants.WEATHER_NEWS, Constants.RADAR,
                Constants.WATCHES_AND_WARNINGS, Constants.PLAN_ANDPREPARE, Constants.SETTINGS,
                Constants.APPLINK), menuTypes);
        assertEquals("com.belnotra.weather", config.getMenu().get(6).getPackageName());
    }

    @Test
    public void pushEngineStartsAndFirstRunSubscribesToChannels() {
        configuration();
        // A fresh Marigold reads the key the start gave the engine from the configuration.
        assertEquals("placeholder-push-sdk-key", new Marigold().getEngineKey());
        CarnivalPushManager.subscribeToChannels(app);
        // Subscribing finishes asynchronously; the wait ends once a channel list has been stored.
        TestSupport.waitFor(() -> CarnivalPushManager.getChannelsList(app) != null, 10);
        // First run sends the two default channels as the channels attribute and stores them
        // locally. The FirstRunSailthru flag, read with true as its default, is now stored as
        // false.
        assertEquals(Arrays.asList("MetsUpdates", "AllStorms"),
                new EngageBySailthru().getAttributes().getStringArray("channels"));
        assertTrue(CarnivalPushManager.getChannelsList(app).containsAll(Arrays.asList("MetsUpdates", "AllStorms")));
        assertFalse(appPrefs().getBoolean("FirstRunSailthru", true));
    }

    /** Applies config.json with one value replaced, as a remote-config answer would be applied. */
    private void applyConfigWith(String key, String value) throws Exception {
        // Builds a map from config.json, swaps one entry and sets the map as remote-config
        // defaults. setUpConfigData runs only after that task completes, since it reads its values
        // from remoteConfig.
        Map<String, Object> defaults = HurricanesApplication.jsonToMap(new JSONObject(Utils.loadJSONFromAsset(app)));
        defaults.put(key, value);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Task<Void> set = remoteConfig.setDefaultsAsync(defaults);
        TestSupport.waitFor(set::isComplete, 10);
        HurricanesConfiguration.getInstance().setUpConfigData(remoteConfig);
    }

    @Test
    public void emptyPushKeyStartsNoEngineAndStoresNothing() throws Exception {
        configuration();
        // the start has started the engine; a fresh process with an empty key:
        TestSupport.clearStatic(Marigold.class.getName(), "sEngineKey");
        // With the key emptied, the configuration gives the engine nothing to start with, so no
        // key is set.
        applyConfigWith("SERVICES_SAILTHRU_APP_KEY", "");
        assertNull(new Marigold().getEngineKey());

        CarnivalPushManager.subscribeToChannels(app);
        // Runs any main-looper work that subscribing posted, so the checks below see its outcome,
        // not just an unfinished task.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CarnivalPushManager.getChannelsList(app));
        // Without an engine nothing is written to the app's preferences, not even the first-run
        // flag.
        assertTrue(appPrefs().getAll().isEmpty());
    }

    @Test
    public void firstForegroundStartsComScoreOnce() {
        configuration();
        // Creating and resuming the first activity starts comScore with the publisher id and
        // application name from the configuration.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ShadowComScoreAnalytics.starts);
        assertEquals(Arrays.asList("1000001"), ShadowComScoreAnalytics.configuration.publisherIds);
        assertEquals("Hurricanes", ShadowComScoreAnalytics.configuration.applicationName);

        // The first activity is stopped before a second is created. The count staying at 1 shows
        // that a later foreground does not start comScore again.
        first.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ShadowComScoreAnalytics.starts);
    }

    @Test
    public void withoutPublisherIdComScoreIsNotStarted() throws Exception {
        // a fresh configuration whose comScore entry has no C2_VALUE
        ReflectionHelpers.setField(configuration(), "comScoreValue", null);
        applyConfigWith("SERVICES_COMSCORE", "{\"C4_VALUE\":\"Hurricanes\"}");
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, ShadowComScoreAnalytics.starts);
    }

    @Test
    public void issuedPushTokenIsSaved() {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The token is saved asynchronously. Once getPushToken returns something non-empty, it is
        // checked under PUSH_TOKEN in the package-named preferences and through getPushToken.
        TestSupport.waitFor(() -> !Utils.getPushToken(app).isEmpty(), 10);
        assertEquals(token, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString(Constants.PUSH_TOKEN, null));
        assertEquals(token, Utils.getPushToken(app));
    }

    private SharedPreferences appPrefs() {
        // The app's own preferences file is named by a string resource, so it is a different file
        // from the package-named one that holds the push token.
        return app.getSharedPreferences(app.getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
    }
}
