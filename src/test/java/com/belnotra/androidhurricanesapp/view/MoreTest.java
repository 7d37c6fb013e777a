/*
 * Exercises the More tab of HurricanesLandingActivity against a LocalFeedServer on port 443 that
 * serves a temporary copy of the feed, so a test can rewrite or delete headlines.json. tapMore
 * builds the landing activity on first use and reuses it for the rest of the test. tapItem turns a
 * menu type into its list position through the configured menu, and open combines the two and
 * returns the fragment the landing shows. The tests cover the listed titles and the screen each
 * item opens, the app link falling back to the store, and headlines for full, empty and missing
 * feeds. They also check that notification settings send and store channels and show the stored
 * choice again when the push SDK answers failure.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestSupport.clearAppSingletons;
import static com.belnotra.androidhurricanesapp.TestSupport.clearStatic;
import static com.belnotra.androidhurricanesapp.TestSupport.waitFor;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmefen.sdk.EngageBySailthru;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.localserver.LocalFeedServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The More tab of the landing activity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Static so the copy is made only while the field is still null; later tests reuse the same
     * directory.
     */
    private static Path feed;
    private LocalFeedServer server;
    private HurricanesLandingActivity activity;

    /** Serves a copy of the feed, so that a test can change the headlines it serves. */
    @Before
    public void startServer() throws IOException {
        if (feed == null) {
            feed = Files.createTempDirectory("feed");
            // Files.walk lists a directory before its contents, so each directory exists before
            // the files inside it are copied.
            try (Stream<Path> files = Files.walk(LocalFeedServer.FEED)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path copy = feed.resolve(LocalFeedServer.FEED.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(file, copy);
                    }
                }
            }
        }
        // Restored before every test, because the empty-feed test rewrites and then deletes this
        // file. REPLACE_EXISTING lets the copy overwrite a file left in place.
        Files.copy(LocalFeedServer.FEED.resolve("headlines.json"), feed.resolve("headlines.json"), REPLACE_EXISTING);
        // Port 443 so the app's https feed URLs on the default port reach this server.
        server = LocalFeedServer.start(feed, 443);
    }

    @After
    public void tearDown() throws IOException {
        // Each test starts its own server, so it is closed here before the next one opens the same
        // port.
        server.close();
        clearAppSingletons();
    }

    /** Taps the More tab (launching the landing activity first) and returns the menu list. */
    private ListView tapMore() {
        if (activity == null) {
            // JUnit makes a new test instance for every test, so the activity is built once per
            // test and kept for later taps.
            activity = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        }
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.more_list_view);
    }

    /** Taps More, then the menu item of the given type; returns what layout_container shows. */
    private Fragment open(String type) {
        tapItem(tapMore(), type);
        return activity.getCurrentFragment();
    }

    private static void tapItem(ListView list, String type) {
        List<MENU> menu = HurricanesConfiguration.getInstance().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.get(i).getType().equals(type)) {
                // The list follows the menu order, so the menu index is used as both position and
                // id.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertWebPage(Fragment page, String url, String header) {
        View view = page.getView();
        // Both web pages use the same layout; the URL checked is the last one the WebView was
        // asked to load.
        assertEquals(url, shadowOf((WebView) view.findViewById(R.id.weather_news_web_view)).getLastLoadedUrl());
        assertEquals(header, ((TextView) view.findViewById(R.id.weather_news_header)).getText().toString());
    }

    private void pressBack() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreListsTheMenuAndOpensEachScreen() {
        ListView list = tapMore();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter holds the item titles as plain strings, in menu order.
            shown.add((String) list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Headlines", "Weather News", "Local Radar", "Watches & Warnings",
                "Plan & Prepare", "Notification Settings", "Weather App"), shown);

        HurricanesConfiguration config = HurricanesConfiguration.getInstance();
        assertWebPage(open(Constants.WEATHER_NEWS), config.getmWeatherNewsUrl(), "Weather News");
        assertWebPage(open(Constants.PLAN_ANDPREPARE), config.getmPlanPrepareUrl(), "Plan & Prepare");
        Fragment radar = open(Constants.RADAR);
        // The local radar screen hosts a WSIMapFragment in its child fragments, told by its
        // mapType argument which map to show.
        WSIMapFragment map = (WSIMapFragment) radar.getChildFragmentManager().findFragmentById(R.id.radar_map_container);
        assertEquals("local-radar", map.getArguments().getString("mapType"));
        Fragment watches = open(Constants.WATCHES_AND_WARNINGS);
        // Watches and warnings reuses TropicsFragment, told by its PageName argument which page to
        // show.
        assertTrue(watches instanceof TropicsFragment);
        assertEquals("WatchesWarnings", watches.getArguments().getString("PageName"));

        assertTrue(open(Constants.SETTINGS) instanceof SettingsFragment);
        // Back returns to More with the chosen item marked.
        pressBack();
        // The entry that opened Settings is still the checked position once More is shown again.
        assertEquals(shown.indexOf("Notification Settings"),
                ((ListView) activity.findViewById(R.id.more_list_view)).getCheckedItemPosition());
    }

    @Test
    public void appLinkLaunchesTheInstalledAppElseTheStore() {
        ListView list = tapMore();
        String app = "com.belnotra.weather";
        tapItem(list, Constants.APPLINK);
        // No app with that package is installed yet, so the tap opens its store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app, store.getDataString());

        ComponentName main = new ComponentName(app, app + ".Main");
        // Registers a launcher activity for the package, so the next tap starts that activity
        // instead of the store.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        tapItem(list, Constants.APPLINK);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void headlinesShowTheFeedWithoutSectionsAndOpenAnArticle() {
        ListView list = open(Constants.HEADLINES).getView().findViewById(R.id.headlines_list_view);
        // The headlines load asynchronously, so the wait ends once the list has items.
        waitFor(() -> list.getAdapter().getCount() > 0, 10);
        // The served feed has three items with no section rows among them, so position 1 is the
        // second article.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tropical Storm Ana forms in the Atlantic", ((DataFeed) list.getAdapter().getItem(1)).getTitle());

        // Tapping an article opens its link in the shared web page, with Headlines as the header.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertWebPage(activity.getCurrentFragment(), "https://hurricanes.example/weather-news.html#ana", "Headlines");
    }

    @Test
    public void anEmptyOrFailedHeadlinesFeedShowsNone() throws IOException {
        // First an empty items array, then no file at all. Both must leave the list empty.
        Files.writeString(feed.resolve("headlines.json"), "{\"items\": []}");
        assertNoHeadlines();
        Files.delete(feed.resolve("headlines.json"));
        assertNoHeadlines();
    }

    private void assertNoHeadlines() {
        ListView list = tapMore();
        // Counting requests before the tap lets the wait end only once this tap has asked the
        // server. The fixed 500 ms pause after that gives the response time to be handled before
        // the list is read.
        int before = server.getRequestCount();
        tapItem(list, Constants.HEADLINES);
        waitFor(() -> server.getRequestCount() > before, 10);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end, 5);
        ListView shown = activity.getCurrentFragment().getView().findViewById(R.id.headlines_list_view);
        assertEquals(0, shown.getAdapter().getCount());
    }

    @Test
    public void settingsSendTheChosenChannelsAndKeepThemOnFailure() {
        View settings = open(Constants.SETTINGS).getView();
        Switch met = settings.findViewById(R.id.settings_met_switch);
        assertEquals("Meteorologist Updates", met.getText().toString());
        // Turning the switch on and then choosing local storms sends both channels, in that order,
        // and stores the same two as a set.
        met.performClick();
        ((RadioButton) settings.findViewById(R.id.settings_local_storms)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("MetsUpdates", "LocalStorms"), new EngageBySailthru().getAttributes().getStringArray("channels"));
        assertEquals(new HashSet<>(Arrays.asList("MetsUpdates", "LocalStorms")),
                new HashSet<>(CarnivalPushManager.getChannelsList(activity)));

        // Turning the switch off again removes MetsUpdates and keeps the storm choice.
        met.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("LocalStorms"), CarnivalPushManager.getChannelsList(activity));

        // Without an engine the SDK answers failure: nothing is stored and the screen shows the stored choice.
        clearStatic("com.belmefen.sdk.Marigold", "sEngineKey");
        ((RadioButton) settings.findViewById(R.id.settings_all_storms)).performClick();
        // With the engine key cleared, the all-storms choice fails and nothing new is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("LocalStorms"), CarnivalPushManager.getChannelsList(activity));
        // The radio group goes back to the stored local-storms choice.
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_local_storms)).isChecked());

        // None with the switch off stores an empty set: reopened, Settings shows None, and a refusal goes back to it.
        CarnivalPushManager.startEngine(HurricanesApplication.getInstance());
        ((RadioButton) settings.findViewById(R.id.settings_no_storms)).performClick();
        // None with the switch off stores an empty list rather than nothing, so the stored choice
        // can still be read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<>(), CarnivalPushManager.getChannelsList(activity));
        // Reopening Settings builds a new view from the stored choice: None, with the switch off.
        settings = open(Constants.SETTINGS).getView();
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_no_storms)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.settings_met_switch)).isChecked());
        clearStatic("com.belmefen.sdk.Marigold", "sEngineKey");
        ((RadioButton) settings.findViewById(R.id.settings_local_storms)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the engine key cleared again, the local-storms choice fails and the group returns
        // to None.
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_no_storms)).isChecked());
    }
}
