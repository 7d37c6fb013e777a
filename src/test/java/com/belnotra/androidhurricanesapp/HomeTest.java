/*
 * Robolectric tests that start a local feed server once for the class and launch the landing
 * activity to check several things: home's storm list, opening a storm from a uri or the widget,
 * live stream playback with picture-in-picture controls, and the video player's PiP entry. Loading
 * is asynchronous, so every check waits on a condition through waitFor instead of a fixed sleep.
 * After each test, the app singletons and Firebase instances are cleared, so the next launch
 * parses its configuration again and no navigation source or storm id carries over.
 */
package com.belnotra.androidhurricanesapp;

import static com.belnotra.androidhurricanesapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.adapters.StormItemListAdapter;
import com.belnotra.androidhurricanesapp.model.response.StormResponse;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.androidhurricanesapp.view.HomeFragment;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.belnotra.androidhurricanesapp.view.TropicsFragment;
import com.belnotra.androidhurricanesapp.view.VideoPlayerActivity;
import com.belnotra.localserver.LocalFeedServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Home (storm list, deep link and widget storm, live stream and PiP controls), video player PiP. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared by all tests: started once before the first test and closed once after the last.
     */
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFeedServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @After
    public void clearSingletons() {
        TestSupport.clearAppSingletons();
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Blocks until the configuration's menu is non-null, then runs the activity through create,
     * start, resume and visible with setup. A null uri sends no "uri" extra, which is an ordinary
     * start.
     */
    private static ActivityController<HurricanesLandingActivity> launch(String uri) {
        // the app start applies its configuration (parsed last: the menu) before the landing runs
        waitFor(() -> HurricanesConfiguration.getInstance().getMenu() != null, 30);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null)
            intent.putExtra("uri", uri);
        return Robolectric.buildActivity(HurricanesLandingActivity.class, intent).setup();
    }

    /**
     * True only when three things hold: the current page is a TropicsFragment in "Storms" mode,
     * its StormId matches, and the second bottom tab (index 1) is checked. This also proves the
     * bottom navigation moved to the storms tab.
     */
    private static boolean stormPageShown(HurricanesLandingActivity activity, String stormId) {
        Fragment page = activity.getCurrentFragment();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        return page instanceof TropicsFragment && stormId.equals(page.requireArguments().getString("StormId"))
                && "Storms".equals(page.requireArguments().getString("PageName"))
                && navigation.getMenu().getItem(1).isChecked();
    }

    @Test
    public void homeListsStormsAndViewOpensStormPage() throws Exception {
        HurricanesLandingActivity activity = launch(null).get();
        RecyclerView list = activity.findViewById(R.id.active_storm_list);
        // The feed gives two active storms. Row 1 is expected to be Basil with text "3", while row
        // 0 shows no image text.
        waitFor(() -> list.getChildCount() == 2, 30);
        View row = list.getChildAt(1);
        assertEquals("Hurricane Basil", ((TextView) row.findViewById(R.id.storm_title_text)).getText().toString());
        assertEquals("Max winds 120 mph, moving W at 9 mph", ((TextView) row.findViewById(R.id.storm_desc_text)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.storm_image_txt)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.storm_image_txt)).getText().toString());

        // Basil's card, bound again to a storm of an unlisted type and with no tabs, keeps none of Basil's
        Presenter.getInstance(activity).getStormResponses().add(new ObjectMapper().readValue(
                "{\"id\": \"AL072026\", \"storm_Name\": \"Seven\", \"stormType\": \"Potential Tropical Cyclone\"}",
                StormResponse.class));
        ((StormItemListAdapter) list.getAdapter()).onBindViewHolder(
                (StormItemListAdapter.viewHolder) list.getChildViewHolder(row), 2);
        // After position 2, the added storm of an unlisted type with no tabs, is bound into
        // Basil's row, every field is empty and the image is cleared. This proves the adapter
        // resets each view instead of keeping Basil's values.
        assertEquals("", ((TextView) row.findViewById(R.id.storm_title_text)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.storm_desc_text)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.storm_image_txt)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.storm_type_image)).getDrawable());
        ((StormItemListAdapter) list.getAdapter()).onBindViewHolder(
                (StormItemListAdapter.viewHolder) list.getChildViewHolder(row), 1);
        // With Basil bound back into the row, the extra storm is removed from the Presenter's
        // shared list, so the list again holds the feed's two storms.
        Presenter.getInstance(activity).getStormResponses().remove(2);

        // Clicking view on Basil's row must open storm AL062026.
        row.findViewById(R.id.view_btn).performClick();
        waitFor(() -> stormPageShown(activity, "AL062026"), 5);
    }

    @Test
    public void landingUriOrWidgetOpensLoadedStormOnly() {
        // A uri naming a storm in the feed opens that storm's page.
        HurricanesLandingActivity byUri = launch("AL052026").get();
        waitFor(() -> stormPageShown(byUri, "AL052026"), 30);

        // An id the feed does not contain must not open a page: home stays current.
        HurricanesLandingActivity unknown = launch("AL992026").get();
        // the landing hides its progress bar once home has had the feed
        waitFor(() -> unknown.findViewById(R.id.progressBarHome).getVisibility() == View.GONE, 30);
        assertTrue(unknown.getCurrentFragment() instanceof HomeFragment);

        // Widget path: the source and storm id are set on the application before a launch with no
        // uri, and the landing opens that storm.
        HurricanesApplication.getInstance().setNavigationSource("from-widget-app");
        HurricanesApplication.getInstance().setStormId("AL062026");
        HurricanesLandingActivity byWidget = launch(null).get();
        waitFor(() -> stormPageShown(byWidget, "AL062026"), 30);
    }

    @Test
    public void liveStreamPlaysAndPipControlsPauseAndResumeIt() {
        // The controller is kept so the test can later drive userLeaving, pause and stop on the
        // same activity.
        ActivityController<HurricanesLandingActivity> controller = launch(null);
        HurricanesLandingActivity activity = controller.get();
        HomeFragment home = (HomeFragment) activity.getCurrentFragment();
        // autoplay comes 100 ms after the feed: the main looper's clock moves on while waiting
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return home.hlsPlayerFragment != null && home.hlsPlayerFragment.getmVideoView() != null;
        }, 30);
        Player player = home.hlsPlayerFragment.getmVideoView().getPlayer();
        // The stream URL comes from the local feed, and autoplay must have set playWhenReady.
        assertEquals("https://hurricanes.example/live/stream.m3u8",
                player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());

        // userLeaving puts the activity into PiP. The mode-change callback is then delivered by
        // hand before the control broadcasts are sent.
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, new Configuration());

        // A pause broadcast must clear playWhenReady, and a play broadcast must set it again.
        activity.sendBroadcast(new Intent(HurricanesLandingActivity.ACTION_MEDIA_CONTROL)
                .putExtra(HurricanesLandingActivity.EXTRA_CONTROL_TYPE, HurricanesLandingActivity.CONTROL_TYPE_PAUSE));
        waitFor(() -> !player.getPlayWhenReady(), 5);
        activity.sendBroadcast(new Intent(HurricanesLandingActivity.ACTION_MEDIA_CONTROL)
                .putExtra(HurricanesLandingActivity.EXTRA_CONTROL_TYPE, HurricanesLandingActivity.CONTROL_TYPE_PLAY));
        waitFor(player::getPlayWhenReady, 5);

        // the PiP window is closed: Android stops the activity, then tells it PiP ended
        controller.pause().stop();
        activity.onPictureInPictureModeChanged(false, new Configuration());
        // Ending PiP after the stop must release the stream, leaving the player idle.
        waitFor(() -> player.getPlaybackState() == Player.STATE_IDLE, 5);
    }

    @Test
    public void videoPlayerActivityEntersPipWithAudioFocus() {
        // Only create is run, so entering PiP and requesting audio focus must both happen during
        // creation.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class).create().get();
        assertTrue(activity.isInPictureInPictureMode());
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The shadow records the last audio focus request, so a non-null value means one was made.
        assertNotNull(shadowOf(audioManager).getLastAudioFocusRequest());
    }
}
