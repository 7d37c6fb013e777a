/*
 * Opens the map screen in three ways: by hosting the map fragment directly with page-tab
 * arguments, through the landing's Tracker tab, or through the radar item in the More list. It
 * then checks what the map and its surrounding views show. Every path ends in ready(), which runs
 * the main looper until the fragment's map view reports ready and returns its map. The helpers set
 * the activity and fragment fields, which ready(), view(), header() and legend() read, so a helper
 * must run first. setUp blocks until the configuration has its radar layers, because the menu
 * search and the expected layers depend on it.
 */
package com.belnotra.androidhurricanesapp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belmefen.sdk.Marigold;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.TestSupport;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.view.Constants;
import com.belnotra.androidhurricanesapp.view.HurricanesLandingActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.mapsdk.map.WSIMapType;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Maps and location: the storm tracker (Tracker tab) and local radar (More) opened in the
 * landing as the user opens them, a page tab's map with the arguments ViewPagerAdapter gives it;
 * read back from the map stand-in once the map is ready. Expected values come from config.json.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The shared configuration singleton; the app reads it, and so does showLocalRadar to find the
     * radar menu entry.
     */
    private final HurricanesConfiguration config = HurricanesConfiguration.getInstance();
    private FragmentActivity activity;
    private WSIMapFragment fragment;

    @Before
    public void setUp() {
        // Runs the main looper for up to 30 seconds until radar layers are loaded; a test starting
        // earlier would find no layers to show.
        TestSupport.waitFor(() -> config.getRadarLayers() != null, 30);
    }

    /** Hosts the map with the arguments a page tab gives it (ViewPagerAdapter), in the layout the map writes its header to. */
    private WSIMap show(String mapType, String objectKey, java.io.Serializable object) {
        // A plain FragmentActivity given fragment_radar as content, so the container and the
        // header and legend views the map updates exist without the landing.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.fragment_radar);
        fragment = WSIMapFragment.newInstance();
        // Relies on newInstance having set an arguments bundle, or the puts would throw; mapType
        // selects the map's mode and objectKey names the page data it receives.
        Bundle bundle = fragment.getArguments();
        bundle.putString("mapType", mapType);
        bundle.putSerializable(objectKey, object);
        // commitNow attaches the fragment at once, so ready() polls a fragment already in the
        // activity.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.radar_map_container, fragment).commitNow();
        return ready();
    }

    /** Opens the storm tracker as the user does: the landing's Tracker tab. */
    private WSIMap showTracker() {
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        activity = landing;
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_tracker);
        return mapIn(landing);
    }

    /** Opens the local radar as the user does: More, then its Local Radar item. */
    private WSIMap showLocalRadar() {
        HurricanesLandingActivity landing = Robolectric.buildActivity(HurricanesLandingActivity.class).setup().get();
        activity = landing;
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_settings);
        // Lets the More page's transaction run so its list exists before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = landing.findViewById(R.id.more_list_view);
        int radar = 0;
        // Finds the first configured menu entry of type RADAR, taking the list rows to be in
        // configuration order; with no such entry the loop runs past the list and throws.
        while (!config.getMenu().get(radar).getType().equals(Constants.RADAR)) {
            radar++;
        }
        // The row's view is passed as null; only position and id, both the index, are given.
        menu.performItemClick(null, radar, radar);
        return mapIn(landing);
    }

    private WSIMap mapIn(HurricanesLandingActivity landing) {
        // Waits until the current tab's fragment has a child fragment, then takes the first child
        // as the map fragment; the cast fails if that child is anything else.
        TestSupport.waitFor(() -> landing.getCurrentFragment() != null
                && !landing.getCurrentFragment().getChildFragmentManager().getFragments().isEmpty(), 10);
        fragment = (WSIMapFragment) landing.getCurrentFragment().getChildFragmentManager().getFragments().get(0);
        return ready();
    }

    private WSIMap ready() {
        TestSupport.waitFor(() -> fragment.getWsiMapView() != null && fragment.getWsiMapView().isReady(), 10);
        return fragment.getWsiMapView().getWSIMap();
    }

    private static void assertCamera(WSIMap map, double lat, double lon, double zoom) {
        // Target and zoom are compared as doubles within 1e-6.
        WLatLng target = WCameraPosition.getTarget(map.getCameraPosition());
        assertEquals(lat, target.getLatitude(), 1e-6);
        assertEquals(lon, target.getLongitude(), 1e-6);
        assertEquals(zoom, map.getCameraPosition().getZoom(), 1e-6);
    }

    private static Set<String> overlaysOn(WSIMap map) {
        // A TreeSet keeps names sorted and without duplicates; Set equality ignores the
        // implementation, so it compares equal to Set.of.
        Set<String> names = new TreeSet<>();
        for (WSIMapGeoOverlay overlay : map.getAllGeoOverlays()) {
            if (overlay.isTurnedOn(null)) {
                names.add(overlay.getName());
            }
        }
        return names;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String header() {
        return ((TextView) view(R.id.hurricane_headeview_subheader_text)).getText().toString();
    }

    private int legend() {
        // Reads the resource id the legend background drawable was inflated from, to compare
        // against an R.drawable id.
        return shadowOf(((ImageView) view(R.id.legend_image)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void stormTrackerShowsTheConfiguredTropicalMap() {
        WSIMap map = showTracker();
        assertCamera(map, 24.0, -70.0, 2.5);
        assertEquals(WSIMapType.SATELLITE_LIGHT, map.getMapType());
        assertEquals("RadarSmooth", map.getActiveRasterLayer().getName());
        assertEquals(Set.of("TropicalTracks", "WeatherAlertsTropical"), overlaysOn(map));
        assertEquals(WSIMapRasterLayerDataDisplayMode.STATIC, map.getActiveRasterLayerDataDisplayMode());
        assertEquals(View.GONE, view(R.id.legend_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.floatingActionButton).getVisibility());
    }

    @Test
    public void watchMapShowsThePageNodesMap() throws Exception {
        // Unknown JSON properties are ignored, so only fields MapNode declares are read; lat and
        // lon arrive as strings and the zoom level is nested in its own object.
        ObjectMapper objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        MapNode node = objectMapper.readValue("{\"layer\":\"Storm Tracker\",\"zoomLevel\":{\"zoomLevel\":4},"
                + "\"initCords\":{\"lat\":\"18.5\",\"lon\":\"-66.1\"},\"tropicalTransparency\":40,"
                + "\"overlays\":[\"wsi_WeatherAlertsTropical\",\"wsi_OverlayStormTracks\"],\"tropicalLoop\":true}", MapNode.class);
        // Passed under the tropical key as the page tab does, so the map takes its camera and loop
        // from this node: zoomLevel 4 becomes zoom 4.0, and tropicalLoop true makes the layer
        // loop.
        WSIMap map = show(Constants.MAP_WATCH_TYPE, Constants.TROPICAL_OBJ, node);
        assertCamera(map, 18.5, -66.1, 4.0);
        assertEquals("RadarSmooth", map.getActiveRasterLayer().getName());
        // The map reports its own overlay names, which differ from the strings in the node's
        // overlays list.
        assertEquals(Set.of("StormTracks", "WeatherAlertsTropical"), overlaysOn(map));
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.getActiveRasterLayerDataDisplayMode());
        assertEquals(View.GONE, view(R.id.header_title).getVisibility());
        assertEquals(View.GONE, view(R.id.legend_layout).getVisibility());
    }

    @Test
    public void localRadarWithoutLocationShowsFirstLayerAtDefaultCoordinates() {
        // No location permission is granted here, so the camera uses the configured default point.
        WSIMap map = showLocalRadar();
        assertCamera(map, 25.76, -80.19, 10.5);
        assertEquals("RadarSmooth", map.getActiveRasterLayer().getName());
        assertEquals(70, map.getActiveRasterLayer().getTransparency());
        assertEquals(Set.of("Lightning", "WeatherAlertsSevere"), overlaysOn(map));
        assertEquals(R.drawable.legend_radar, legend());
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.getActiveRasterLayerDataDisplayMode());
        assertEquals(WSIMapRasterLayerTimeDisplayMode.PAST, map.getActiveRasterLayerTimeDisplayMode());
        // The past loop spans from 0 to one hour, 3,600,000 ms.
        assertArrayEquals(new long[]{0, TimeUnit.HOURS.toMillis(1)}, map.getTimeLimitsForLooping());
        assertEquals(View.VISIBLE, view(R.id.map_loop_layout).getVisibility());
        assertEquals("Radar", header());
    }

    @Test
    public void layerChooserSwitchesLayerOverlaysLegendAndHeader() {
        WSIMap map = showLocalRadar();
        // Index 3 counts configured layers from zero, after any list header rows; the temperature
        // layer is static, so the loop controls are hidden.
        pickLayer(3);
        assertEquals("TemperatureLand", map.getActiveRasterLayer().getName());
        assertEquals(50, map.getActiveRasterLayer().getTransparency());
        assertEquals(Set.of("Temperature Plot"), overlaysOn(map));
        assertEquals(R.drawable.legend_temperature, legend());
        assertEquals("Temperature", header());
        assertEquals(WSIMapRasterLayerDataDisplayMode.STATIC, map.getActiveRasterLayerDataDisplayMode());
        assertEquals(View.GONE, view(R.id.map_loop_layout).getVisibility());

        // a future loop plays the coming hours
        pickLayer(1);
        assertEquals(Set.of("WeatherAlertsFlood"), overlaysOn(map));
        assertEquals(WSIMapRasterLayerTimeDisplayMode.FUTURE, map.getActiveRasterLayerTimeDisplayMode());
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.getActiveRasterLayerDataDisplayMode());
        assertEquals("Precipitation Forecast", header());

        // a tap on the chooser's header closes it
        view(R.id.floatingActionButton).performClick();
        // The chooser counts as open once a shown ListView appears under the decor view, and as
        // closed once none does.
        TestSupport.waitFor(() -> findList(activity.getWindow().getDecorView()) != null, 5);
        view(R.id.radar_list_header).performClick();
        TestSupport.waitFor(() -> findList(activity.getWindow().getDecorView()) == null, 5);
    }

    /** Opens the chooser with the layer button and taps the row of the configured layer. */
    private void pickLayer(int layerIndex) {
        assertTrue(view(R.id.floatingActionButton).isShown());
        view(R.id.floatingActionButton).performClick();
        TestSupport.waitFor(() -> findList(activity.getWindow().getDecorView()) != null, 5);
        ListView list = findList(activity.getWindow().getDecorView());
        // A ListView puts its header rows first, so the layer's row is offset by their count: with
        // one header, layer 3 is position 4.
        int position = list.getHeaderViewsCount() + layerIndex;
        // A row view is built from the adapter so the click listener receives a real view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waiting for the list to disappear confirms the pick also closed the chooser.
        TestSupport.waitFor(() -> findList(activity.getWindow().getDecorView()) == null, 5);
    }

    private static ListView findList(View view) {
        // Depth-first search in child order; isShown needs the view and every ancestor to be
        // visible, so a hidden list is skipped.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void localRadarCentresOnDeviceLocationAndSendsLocationsToPushSdk() {
        // The permission and a first fix are set before the screen opens, so the radar centres on
        // that fix at the same 10.5 zoom as the default view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(27.95, -82.46));

        WSIMap map = showLocalRadar();
        assertCamera(map, 27.95, -82.46, 10.5);

        // A later fix must reach the push SDK; a fresh client is polled until it reports the new
        // latitude, compared exactly because both sides come from the same literal.
        shadowOf(locationManager).simulateLocation(location(28.54, -81.38));
        TestSupport.waitFor(() -> new Marigold().getLocation() != null
                && new Marigold().getLocation().getLatitude() == 28.54, 5);
        assertEquals(-81.38, new Marigold().getLocation().getLongitude(), 1e-9);
    }

    private static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
