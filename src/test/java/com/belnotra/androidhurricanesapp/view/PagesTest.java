/*
 * Robolectric tests drive the landing activity through its pages against a local feed server,
 * checking headers, tab names, the HTML each page-tab row loads into its WebView, the row map
 * images and the magnifier activity a row's zoom button opens. The helpers chain together:
 * launchLanding waits for the first tropics response, page and row select a pager position and
 * wait for its list row, and clickZoom waits for the row's image and returns the recorded intent,
 * which a test replays into a new MagnifierActivity. All tests share one server, and after each
 * test the default time zone and app singletons are reset so Presenter state does not leak between
 * tests.
 */
package com.belnotra.androidhurricanesapp.view;

import static com.belnotra.androidhurricanesapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestSupport;
import com.belnotra.androidhurricanesapp.common.WSIMapFragment;
import com.belnotra.androidhurricanesapp.presenter.Presenter;
import com.belnotra.localserver.LocalFeedServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Tropics, storm and watches pages, page-tab rows, magnifier with loop. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Base of every image URL the tests expect in the magnifier intent's BitmapKey extra;
     * clickZoom appends an image file name to it.
     */
    private static final String IMAGES = "https://hurricanes.example/images/";
    /**
     * Expected prefix of every HTML string a page-tab WebView loads; assertions use equality or
     * startsWith, so the exact markup matters.
     */
    private static final String STYLESHEET = "<link rel=\"stylesheet\" type=\"text/css\" href=\"HTMLstyling.css\" />";

    /**
     * Started once before the first test and closed after the last, so every test reads the same
     * feeds.
     */
    private static LocalFeedServer sServer;
    /**
     * Captured per test instance, so clearSingletons can restore whatever zone a test changed.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = LocalFeedServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sServer.close();
    }

    @After
    public void clearSingletons() {
        // Without this, a later test would format times in the zone the storm-page test left
        // behind.
        TimeZone.setDefault(mTimeZone);
        // Clears shared app state such as the Presenter the tests query, so each test starts from
        // a fresh fetch.
        TestSupport.clearAppSingletons();
    }

    private static HurricanesLandingActivity launchLanding() {
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        // The home screen counts as ready only when the spinner is gone and the presenter holds a
        // tropics response, so lists are not read before the data arrives.
        waitFor(() -> landing.findViewById(R.id.progressBarHome).getVisibility() == View.GONE
                && Presenter.getInstance(landing).getTropicsResponse() != null, 30);
        return landing;
    }

    /** Opens a storm's page with the view button of its row in the home list. */
    private static HurricanesLandingActivity openStorm(int row) {
        HurricanesLandingActivity landing = launchLanding();
        RecyclerView storms = landing.findViewById(R.id.active_storm_list);
        // Rows are laid out asynchronously, so the requested index must exist among the children
        // before its button is clicked.
        waitFor(() -> storms.getChildCount() > row, 5);
        storms.getChildAt(row).findViewById(R.id.view_btn).performClick();
        // The click switches fragments, and the switch is waited for rather than assumed to be
        // immediate.
        waitFor(() -> landing.getCurrentFragment() instanceof TropicsFragment, 5);
        return landing;
    }

    private static List<String> tabNames(HurricanesLandingActivity landing) {
        TabLayout tabs = landing.findViewById(R.id.hurricane_tab_layout);
        List<String> names = new ArrayList<>();
        // Order matters, because callers compare the whole list with List.of.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static String text(HurricanesLandingActivity landing, int id) {
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    /** Shows a page of the pager and gives its fragment once its view exists. */
    private static Fragment page(HurricanesLandingActivity landing, int position) {
        ((ViewPager2) landing.findViewById(R.id.hurricane_view_pager)).setCurrentItem(position, false);
        waitFor(() -> {
            // The lookup relies on the pager's fragments being tagged "f" followed by the
            // position, and it also needs the view to exist because callers use requireView.
            Fragment page = landing.getSupportFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.getView() != null;
        }, 5);
        // Looked up again, since the fragment found inside the lambda is not visible here.
        return landing.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** The one list row of a page-tab page. */
    private static ViewGroup row(HurricanesLandingActivity landing, int position) {
        ListView list = page(landing, position).requireView().findViewById(R.id.page_tab_listView);
        // Each page-tab page holds exactly one row, and waiting for a count of 1 also keeps the
        // test from reading the list before the adapter binds it.
        waitFor(() -> list.getChildCount() == 1, 5);
        return (ViewGroup) list.getChildAt(0);
    }

    /** The row's map image and zoom button (their ids become the row position when bound). */
    private static View mapPart(ViewGroup row, int index) {
        // Index 0 of the row's first child is the map image and index 1 is the zoom button; they
        // are found by position because binding changes their ids.
        return ((ViewGroup) row.getChildAt(0)).getChildAt(index);
    }

    private static String html(ViewGroup row) {
        WebView webView = row.findViewById(R.id.hurricane_tab_web_view);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The base URL points at the app's assets, so the relative stylesheet link in STYLESHEET
        // can resolve.
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The colour in the middle of the shown image (each feed image has its own). */
    private static int centreColour(View image) {
        // Returns 0 while no bitmap is shown. That never equals the colours the tests wait for,
        // all of which have full alpha, so polling continues.
        if (!(((ImageView) image).getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Waits for the row's image, then taps its zoom button and gives the magnifier's intent. */
    private static Intent clickZoom(HurricanesLandingActivity landing, ViewGroup row, String image, int colour) {
        // Waits until the expected image is actually displayed, so the zoom is tied to that image.
        waitFor(() -> centreColour(mapPart(row, 0)) == colour, 10);
        View zoom = mapPart(row, 1);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        zoom.performClick();
        // Robolectric records the intent instead of starting the activity; callers replay it with
        // buildActivity.
        Intent zoomIntent = shadowOf(landing).getNextStartedActivity();
        assertEquals(MagnifierActivity.class.getName(), zoomIntent.getComponent().getClassName());
        assertEquals(IMAGES + image, zoomIntent.getStringExtra("BitmapKey"));
        return zoomIntent;
    }

    private static float scale(ImageView image) {
        // An Android Matrix holds nine values, and only the horizontal scale is read.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        // Two down/up pairs 100 ms apart at the same point, each up 50 ms after its down, form a
        // double tap.
        for (long down : new long[] {start, start + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // Advances the main looper's clock so delayed gesture callbacks run before the scale is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tropicsTabShowsTextImageAndMapTabs() {
        HurricanesLandingActivity landing = launchLanding();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_tropics);
        waitFor(() -> landing.getCurrentFragment() instanceof TropicsFragment, 5);
        assertEquals("Tropics", text(landing, R.id.hurricane_headeview_header_text));
        assertEquals("Atlantic Basin", text(landing, R.id.hurricane_headeview_subheader_text));
        assertEquals(List.of("Outlook", "Satellite", "Tracker"), tabNames(landing));

        assertTrue(html(row(landing, 0)).startsWith(STYLESHEET + "<h3>Tropical Weather Outlook</h3>"));

        ViewGroup satellite = row(landing, 1);
        assertEquals(STYLESHEET + "<p>Atlantic satellite view.</p>", html(satellite));
        // The intent is kept and replayed at the end of the test, after the map page checks.
        Intent zoomIntent = clickZoom(landing, satellite, "tropics-outlook.png", 0xff558b2f);

        Fragment map = page(landing, 2);
        assertTrue(map instanceof WSIMapFragment);
        // The map fragment receives its map type and label as arguments.
        assertEquals("watch-tropicsWatch", map.requireArguments().getString("mapType"));
        assertEquals("Active storm tracks", map.requireArguments().getString("nodeText"));
        // the map hides the page's sub-header
        assertEquals(View.GONE, landing.findViewById(R.id.hurricane_headeview_subheader_text).getVisibility());

        // the zoom button's magnifier shows the downloaded image; its close button ends it
        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class, zoomIntent).setup().get();
        // Building the magnifier sets the presenter's visibility flag, and closing it clears the
        // flag again below.
        assertTrue(Presenter.getInstance(magnifier).isZoomInActivityVisible());
        ZoomableImageView image = magnifier.findViewById(R.id.magnifier_activty_image);
        assertEquals(0xff558b2f, centreColour(image));
        // a double tap zooms the fitted image to the largest zoom (3x), a second one fits it again
        float fitted = scale(image);
        doubleTap(image);
        // The 0.01 tolerance absorbs float rounding; for example, a fitted scale of 0.5 must
        // become 1.5.
        assertEquals(3 * fitted, scale(image), 0.01);
        doubleTap(image);
        assertEquals(fitted, scale(image), 0.01);
        magnifier.findViewById(R.id.closeBtn).performClick();
        assertTrue(magnifier.isFinishing());
        assertFalse(Presenter.getInstance(magnifier).isZoomInActivityVisible());
    }

    @Test
    public void moreMenuWatchesItemOpensTheWatchesPage() {
        HurricanesLandingActivity landing = launchLanding();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_settings);
        // Lets the fragment switch and list setup run before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = landing.findViewById(R.id.more_list_view);
        int watches = 0;
        // Finds the menu position by label instead of a fixed index; the loop has no bound and
        // assumes the label is present.
        while (!"Watches & Warnings".equals(menu.getAdapter().getItem(watches))) {
            watches++;
        }
        menu.performItemClick(menu.getChildAt(watches), watches, watches);
        waitFor(() -> landing.getCurrentFragment() instanceof TropicsFragment, 5);
        assertEquals("Watches & Warnings", text(landing, R.id.hurricane_headeview_header_text));
        assertEquals(List.of("Map", "Details"), tabNames(landing));
        ViewGroup map = row(landing, 0);
        // The map row shows its image only once the image with the expected colour has loaded.
        waitFor(() -> centreColour(mapPart(map, 0)) == 0xffad1457, 10);
        assertTrue(html(row(landing, 1)).contains("<h3>Warnings</h3>"));
    }

    @Test
    public void stormPageShowsSurgeOnTheConeAndLocalTimes() {
        // Set before launch so issued times in the fetched text are formatted in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        HurricanesLandingActivity landing = openStorm(0);
        assertEquals("Tropical Storm Amara", text(landing, R.id.hurricane_headeview_header_text));
        assertEquals(List.of("Forecast Cone", "Discussion", "Models"), tabNames(landing));

        ViewGroup cone = row(landing, 0);
        ImageView surge = cone.findViewById(R.id.hurricane_storm_surge);
        // the surge image arrives through Glide
        waitFor(() -> surge.getDrawable() != null, 10);
        assertEquals(View.VISIBLE, surge.getVisibility());
        // The cone row's HTML ends with the surge heading, and the surge image view is shown with
        // it.
        assertTrue(html(cone).endsWith("north.</p><h1>Storm Surge Forecast</h1>"));

        ViewGroup discussion = row(landing, 1);
        // The same row layout serves every tab, and here the surge view is hidden.
        assertEquals(View.GONE, discussion.findViewById(R.id.hurricane_storm_surge).getVisibility());
        // DT:1790000000 is 2026-09-21 14:13:20 UTC, in Chicago's daylight time
        assertTrue(html(discussion).contains("<p>Issued 9:13 AM CDT. Tropical"));
    }

    @Test
    public void magnifierDownloadsTheLoopFramesAndCyclesThem() throws Exception {
        // Home row 1 is a second storm whose second tab is a satellite loop.
        HurricanesLandingActivity landing = openStorm(1);
        assertEquals("Satellite Loop", tabNames(landing).get(1));
        Intent zoomIntent = clickZoom(landing, row(landing, 1), "basil-loop-3.png", 0xffd84315);

        MagnifierActivity magnifier = Robolectric.buildActivity(MagnifierActivity.class, zoomIntent).setup().get();
        ImageView image = magnifier.findViewById(R.id.magnifier_activty_image);
        // frames run from the feed's last loop image to its first: loop-3, loop-2, loop-1, ...
        waitFor(() -> {
            // Each poll advances the clock by half a second so the frame timer runs, and repeated
            // polling also allows time for the downloads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return centreColour(image) == 0xfff9a825;
        }, 10);
        Presenter presenter = Presenter.getInstance(magnifier);
        // The cache holds loop-1 as well, so the frames were downloaded, not only the one first
        // shown.
        assertTrue(presenter.getBitmapFromVolleyCache(IMAGES + "basil-loop-1.png").isValid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One 500 ms step moves one frame. After the colour waited for come two more steps, and
        // the second returns to loop-3's colour, so three frames cycle.
        assertEquals(0xffef6c00, centreColour(image));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0xffd84315, centreColour(image));

        // Back finishes the activity and clears the visibility flag, just as the close button
        // does.
        magnifier.onBackPressed();
        assertTrue(magnifier.isFinishing());
        assertFalse(presenter.isZoomInActivityVisible());
        // A further second passes with the image unchanged, so cycling stops with the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0xffd84315, centreColour(image));

        // a surge image that can't be fetched leaves the app running
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = new ArrayList<>();
        // Uncaught exceptions from background threads are collected instead of failing the run;
        // the earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // A URL the server has no image for, sent as a surge image.
            Intent surge = new Intent(landing, MagnifierActivity.class)
                    .putExtra("BitmapKey", IMAGES + "no-such-surge.png").putExtra("isSurgeImage", true);
            MagnifierActivity surgeZoom = Robolectric.buildActivity(MagnifierActivity.class, surge).setup().get();
            // the executor runs one task at a time: this one follows the fetch
            surgeZoom.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            // Gives any exception thrown just after the fetch time to reach the handler.
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list means the failed fetch threw nothing uncaught.
        assertEquals(List.of(), uncaught);
    }
}
