/*
 * Hosts a WSI map view and sets it up for one of three modes named by the "mapType" argument:
 * "local-radar", "storm-tracker" or "watch-tropicsWatch". onCreateView reads the arguments, parses
 * start coordinates, picks a RadarLayer from HurricanesConfiguration and creates the map view.
 * When the SDK reports the map ready, onMapReady places the camera, looks up legend and callout
 * views and applies the layer through changeLayerAndOverlay; the layer dialog re-enters that
 * method through onRadarLayerChanged. Lifecycle calls are forwarded to the map view while it is
 * non-null, and camera, layer and overlay state goes to shared preferences on stop and save.
 */
package com.belnotra.androidhurricanesapp.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.orhanobut.dialogplus.DialogPlus;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.adapters.RadarLayerAdapter;
import com.belnotra.androidhurricanesapp.model.response.MapNode;
import com.belnotra.androidhurricanesapp.model.response.RadarLayer;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.model.response.ZoomLevel;
import com.belnotra.androidhurricanesapp.presenter.location.CustomLocationManager;
import com.belnotra.androidhurricanesapp.utils.LayerUtil;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;
import com.weather.pangea.model.overlay.Icon;
import com.wsi.mapcalloutsbasic.WSIMapGeoCalloutView;
import com.wsi.mapsdk.map.OnWSIMapViewReadyCallback;
import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapCalloutDetailProvider;
import com.wsi.mapsdk.map.WSIMapCalloutInfoList;
import com.wsi.mapsdk.map.WSIMapDelegate;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.mapsdk.map.WSIMapType;
import com.wsi.mapsdk.map.WSIMapView;
import com.wsi.mapsdk.map.WSIMapViewDelegate;
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.DrawUtils;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLng;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class WSIMapFragment extends Fragment implements WSIMapDelegate, WSIMapViewDelegate, LocationListener, OnWSIMapViewReadyCallback, WSIMapCalloutDetailProvider.ChangeListener, RadarLayerAdapter.OnRadarLayerChangedListener {
    /**
     * Request code for the location-settings result handled in onActivityResult; any other request
     * code is ignored there.
     */
    public static final int REQUEST_CHECK_SETTINGS = 12134;

    /**
     * Bundle keys written in onSaveInstanceState for the time and legend flags; the startup path
     * reads the flags from the PREF_ keys instead.
     */
    private static final String KEY_IS_CURRENT_LAYER_TIME_VISIBLE = "current_layer_time_visible";
    private static final String KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE = "current_layer_legend_visible";

    /**
     * Preference keys in the "Demob" file; saveMapViewState writes the camera, map type, raster
     * layer and overlay keys, and restoreMapViewState reads the raster layer, time and legend
     * keys.
     */
    private static final String PREF_CAMERA_LAT = "cameraLat";
    private static final String PREF_CAMERA_LNG = "cameraLng";
    private static final String PREF_CAMERA_ZOOM = "cameraZoom";
    private static final String PREF_MAP_TYPE = "mapType";
    private static final String PREF_RASTER_LAYER_ID = "rasterLayer";
    private static final String PREF_OVERLAYS_ON = "overlaysOn";
    private static final String PREF_UNITS = "units";
    private static final String PREF_TIME_VISIBLE = "time_visible";
    private static final String PREF_LEGEND_VISIBLE = "legend_visible";

    /**
     * Zoom ceiling for the first camera move: restoreMapViewState uses this value whenever the
     * mode's zoom is at or above it.
     */
    private static final float START_ZOOM = 10.5f;
    /**
     * Title of the marker placed at START_POS in local-radar mode.
     */
    private static final String START_NAME = "Andover MA";
    /**
     * Static, so the start position set by getStartPosition or setCurrentLocationFromSetting is
     * shared by every instance of this fragment.
     */
    private static WLatLng START_POS;
    private static WLatLng LAST_POS;

    /**
     * Static flag shared by all instances: set true in onCreateView and false in onDestroyView.
     */
    public static boolean isVisibleToUser;
    /**
     * Static zoom overwritten by restoreMapViewState and setCurrentLocationFromSetting from the
     * mode's zoom string, so it holds the zoom of whichever instance ran last.
     */
    public static double MAP_ZOOM = 10.5;
    private static final String TAG = "WSIMapFragment";
    /**
     * Null until initWSIMapView or initMap finds it, and set back to null by onDestroyView or when
     * initMap fails; every lifecycle forwarder checks it first.
     */
    private WSIMapView mMapView;
    private Context context;

    private WSIMapType wsiMapType;

    private SharedPreferences pref;

    private boolean isLayerTimeShown = true;
    private boolean isLayerLegendShown = true;

    private DialogPlus dialogPlus;
    private TextView header;
    private RadarLayer radarlayer;
    private Button floatingActionButton;
    private RelativeLayout mapLoopLayout;
    private RelativeLayout seekbarLayout;
    private String nodeText;
    private String mapType;
    private TimeZone timeZone;
    /**
     * Replaced by the device location in onActivityResult and onLocationChanged.
     */
    private LatLng DEFAULT_LAT_LONG = new LatLng(29.422,-98.497);
    private TextView currentLayerTime = null;
    private ImageView currentLayerLegend = null;
    private LinearLayout legendLayout;
    private FrameLayout calloutHolder = null;
    /**
     * Zoom levels per mode kept as strings and parsed with Double.parseDouble wherever used: local
     * radar 10.5, storm tracker 2.5, watch 4.0.
     */
    private String LOCAL_RADAR_ZOOM_LEVEL = "10.5";
    private String TROPICAL_ZOOM_LEVEL = "2.5";
    private String WATCH_ZOOM_LEVEL = "4.0";

    /**
     * Read from the "isTropical" argument, default false.
     */
    private boolean isTropical = false;

    /**
     * Argument objects cast on use: storm tracker data to TropicalMap, watch data to MapNode, so
     * the cast must match the mapType.
     */
    private Object stormTrackerObject;
    private Object localRadarObject;
    private Object watchObject;
    /**
     * Start coordinates parsed in initHurricaneConfiguration; any that are never parsed stay 0.0.
     */
    private double mWatchLat;
    private double mWatchLong;
    private double mTropicalLat;
    private double mTropicalLong;
    private double mDefaultLat;
    private double mDefaultLong;
    HurricanesApplication hurricanesApplication;
    private static CustomLocationManager mCustomLocationManager;
    private CustomLocationManager mViewLocationManager;
    private final HurricanesConfiguration hurricanesConfiguration = HurricanesConfiguration.getInstance();


    /**
     * The arguments bundle is empty here, so callers must add "mapType" and the mode's other
     * arguments before the fragment creates its view.
     */
    public static WSIMapFragment newInstance() {
        Bundle args = new Bundle();
        WSIMapFragment fragment = new WSIMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for preference, resource and SDK calls that run after this point.
        this.context = context;
        hurricanesApplication = HurricanesApplication.getInstance();
        // "Satellite" maps to WSIMapType.SATELLITE_LIGHT in getWSIMapType.
        wsiMapType = getWSIMapType("Satellite"); //set the maptype here
    }


    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                       final Bundle savedInstanceState) {
        pref = context.getSharedPreferences("Demob", Context.MODE_PRIVATE);
        Bundle bundle = getArguments();
        isVisibleToUser = true;
        // mapType must be non-null: the switch below on a null String throws NullPointerException.
        mapType = bundle.getString("mapType");
        nodeText = bundle.getString("nodeText");
        isTropical = bundle.getBoolean("isTropical",false);
        stormTrackerObject = bundle.getSerializable("TROPICAL_OBJ");
        localRadarObject = bundle.getSerializable("LOCAL_RADAR_OBJ");
        watchObject = bundle.getSerializable("TROPICAL_OBJ");



        // The field is static, so every instance reads the manager created by the most recent
        // onCreateView. This view's own manager is kept too, and disabled with the view.
        mCustomLocationManager = new CustomLocationManager(getActivity());
        mCustomLocationManager.enable();
        mViewLocationManager = mCustomLocationManager;

        // Runs after the arguments are read because it branches on mapType and casts the argument
        // objects.
        initHurricaneConfiguration();


        final String key = context.getString(R.string.twc_sdk_type_key);
        // The API key and initBeforeCreate are set before the layout holding the map view is
        // inflated.
        WSIMapView.setApiKey(context, key);

        WSIMapView.initBeforeCreate(context);

        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // The header lives in the hosting activity's layout, not this view, so it may be null and
        // is checked before each use.
        header = getActivity().findViewById(R.id.hurricane_headeview_subheader_text);
        mapLoopLayout = viewById(view, R.id.map_loop_layout);
        TextView header_title = viewById(view, R.id.header_title);
        floatingActionButton = viewById(view, R.id.floatingActionButton);
        seekbarLayout = viewById(view, R.id.seekbarLayout);
        // Each mode picks its RadarLayer: storm tracker by the title string, watch by the
        // MapNode's layer name (both via getPositionOfLayer, which yields 0 when nothing matches),
        // and local radar takes the first configured layer and is the only mode that wires the
        // layer button.
        switch (mapType) {
            case "storm-tracker":
                if (header != null) {
                    header.setText(R.string.strom_tracker);
                    header.setVisibility(View.GONE);
                }
                floatingActionButton.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
                radarlayer = hurricanesConfiguration.getRadarLayers().get(getPositionOfLayer(getString(R.string.strom_tracker)));
                mapLoopLayout.setVisibility(View.GONE);
                break;
            case "watch-tropicsWatch":
                radarlayer = hurricanesConfiguration.getRadarLayers().get(getPositionOfLayer(((MapNode)(watchObject)).getLayer()));
                floatingActionButton.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);

                if (header != null) header.setVisibility(View.GONE);

                header_title.setVisibility(View.GONE);
                mapLoopLayout.setVisibility(View.GONE);
                break;
            case "local-radar":
                if (header != null) header.setText(R.string.live_map);
                floatingActionButton.setVisibility(View.VISIBLE);
                floatingActionButton.setOnClickListener((View view2) -> showLayerControls());
                radarlayer = hurricanesConfiguration.getRadarLayers().get(0);
                break;
        }

        // Exceptions from the first map view setup are swallowed; initMap runs outside the try, so
        // the lookup and callback registration are attempted either way.
        try {
            initWSIMapView(savedInstanceState, view);
            onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {}
        initMap(savedInstanceState,view);
        return view;
    }

    /**
     * Looks the map view up again and registers this fragment as delegate and ready callback; if
     * any step throws, mMapView becomes null and every lifecycle forwarder skips the map.
     */
    private void initMap(Bundle savedInstanceState,View view) {

        Log.d(TAG, "initWSIMapView");
        mMapView = view.findViewById(R.id.map_view);

        try {
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);
            mMapView.onCreate(savedInstanceState);
        } catch (Exception ignored) {
            mMapView = null;
        }
    }


    /**
     * Updates the default position from the current location once the location settings were enabled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Without either location permission the result is ignored and
                        // DEFAULT_LAT_LONG keeps its value.
                        if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Location location = mCustomLocationManager.getLocation();
                        if (location != null) {
                            DEFAULT_LAT_LONG = new LatLng(location.getLatitude(), location.getLongitude());
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
        }

    }



    @Override public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        // The map view's own state goes into the bundle, while camera, layer and overlays go into
        // shared preferences.
        saveMapViewState();
        outState.putBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE, isLayerTimeShown);
        outState.putBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE, isLayerLegendShown);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onStop() {
        // Saved before super.onStop and mMapView.onStop, while the map can still report camera and
        // layers.
        saveMapViewState();
        Log.d(TAG, "onStop");
        super.onStop();
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        isVisibleToUser = false;
        // Disables this view's own manager; the static mCustomLocationManager may already belong
        // to a newer instance.
        mViewLocationManager.disable();
        super.onDestroyView();
        if (mMapView != null) {
            // Delegate and callout presentation are cleared before onDestroy so no map callback
            // reaches this fragment afterwards, and mMapView is nulled so the forwarders skip it.
            mMapView.setDelegate(null);
            mMapView.setCalloutPresentation(null);
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onMapReady(final WSIMapView wsiMapView) {
        // only set the map up once it is ready and the SDK is authorized
        if (wsiMapView.isReady() && WSIMapView.isAuthorized()) {
            // Order matters: initWSIMap computes START_POS and places the camera, syncUI looks up
            // the legend and callout views that showActiveLegend needs, and changeLayerAndOverlay
            // then applies the layer.
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override public void run() {
                    initWSIMap();
                    syncUI();
                    changeLayerAndOverlay(radarlayer);
                }
            });
        }
    }


    /**
     * Does nothing before the map view exists; getStartPosition must run first because the
     * lightning location and restoreMapViewState read START_POS.
     */
    private void initWSIMap() {
        if (mMapView != null) {
            final WSIMap wsiMap = mMapView.getWSIMap();

            getStartPosition();

            // Only local radar gets a position marker at START_POS.
            if (mapType.equalsIgnoreCase("local-radar") && START_POS != null) {

                final Icon icon = DrawUtils.getMarkerIconFromDrawableSized(context, R.drawable.ic_maps_indicator_current_position_anim1, null);

                wsiMap.addMarker(new WSIMarkerViewOptions().position(START_POS)
                        .icon(icon)
                        .title(START_NAME));     // add to map
            }
            //set start map color
            setMapViewType(wsiMapType);


            WSIMapView.setLightningLocation(START_POS.getLatitude(), START_POS.getLongitude());

            // Moves the camera and selects the saved raster layer; the layer is replaced later by
            // changeLayerAndOverlay.
            restoreMapViewState();

            final float logoPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.f, getResources().getDisplayMetrics());

            // move the attribution out of the way
            int orientation = getResources().getConfiguration().orientation;

            switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                wsiMap.setAttributionGravityMargins(Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                wsiMap.setAttributionGravityMargins(Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0);
                break;
            }

            wsiMap.setDelegate(this);

            // Values are passed in milliseconds: 300000, 8000, 2000 and 2000.
            mMapView.getWSIMapViewController().setRasterLayerFrameLoopingSpeed(TimeUnit.MINUTES.toMillis(5), TimeUnit.SECONDS.toMillis(8), TimeUnit.SECONDS.toMillis(2), TimeUnit.SECONDS.toMillis(2));

        }
    }

    /**
     * Sets START_POS. The fallback is the watch or tropical coordinates for those modes and the
     * configured default otherwise; only local radar with a current device fix uses the device
     * location. initMapLocation may also move the camera here when a fix exists.
     */
    private void getStartPosition() {
        LatLng latLng;
        if (mapType.equalsIgnoreCase("watch-tropicsWatch")){
            latLng = new LatLng(mWatchLat,mWatchLong);
        }else if (mapType.equalsIgnoreCase("storm-tracker")){
            latLng = new LatLng(mTropicalLat,mTropicalLong);
        }else {
            latLng = new LatLng(mDefaultLat,mDefaultLong);
        }

        if (HurricaneUtility.isLocationProvidersAvailable(getActivity())) {
            initMapLocation();
            Location location = mCustomLocationManager.getLocation();
            if (location != null && mapType.equalsIgnoreCase("local-radar")) {
                START_POS = new WLatLng(location.getLatitude(), location.getLongitude());
            } else {
                START_POS = new WLatLng(latLng.latitude, latLng.longitude);
            }
        } else {
            START_POS = new WLatLng(latLng.latitude, latLng.longitude);
        }
    }


    @Override public void onActiveRasterLayerChanged(final WSIMapRasterLayer wsiMapRasterLayer) {
    }

    @Override public void onActiveRasterLayerDataDisplayModeChanged(final WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode) {
        // Refreshes which overlays are visible after the raster layer switches between static and
        // looping.
        mMapView.getWSIMap().updateMapOverlaysVisibility(mMapView);
    }

    @Override public void onDataStartLoading() {
    }

    @Override public void onDataCompleted() {
    }

    @Override public void onDataFailed(final String s) {
    }

    @Override public void onTimeChanged(final String s, final long l) {
    }

    @Override public void onActiveRasterLayerTimeDisplayModeChanged(final WSIMapRasterLayerTimeDisplayMode wsiMapRasterLayerTimeDisplayMode) {
    }

    @Override public void onActveRasterLayerLoopTimesChanged(final WSIRasterLayerLoopTimes wsiRasterLayerLoopTimes) {
    }

    @Override public void onGeoOverlayUpdated(final WSIMapGeoOverlay wsiMapGeoOverlay) {
    }

    @Override public void onGeoOverlayUpdateFailed(final WSIMapGeoOverlay wsiMapGeoOverlay) {
    }

    @Override public void onActiveRasterLayerTilesUpdateFailed(final String errorInfo) {
    }

    @Override public void onActiveRasterLayerTilesFrameChanged(final int frameIndex, final int framesCount, final long timestamp, final long mostRecentTimestamp, final WSIRasterLayerLoopTimes models) {
        // Called on each loop frame, so overlay visibility is re-evaluated as the frame time
        // changes.
        mMapView.getWSIMap().updateMapOverlaysVisibility(mMapView);
    }

    /**
     * Called by the detail provider started in onOpenGeoCalloutView; it rebuilds the callout from
     * the stored info list and time zone, which that method must have set first.
     */
    @Override
    public void detailsUpdated() {
        try{
            final WSIMapGeoCalloutView detailCalloutView = new WSIMapGeoCalloutView(mMapView, calloutInfoList, timeZone);
            if (detailCalloutView.getChildCount() != 0) {
                if (calloutHolder != null) {
                    calloutView = detailCalloutView;
                    // The swap is posted to the holder so the view change runs on the holder's UI
                    // thread.
                    calloutHolder.post(new Runnable() {
                        @Override
                        public void run() {
                            calloutHolder.removeAllViews();
                            calloutHolder.addView(detailCalloutView);
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs getView() to be non-null, so it only runs after onCreateView returned.
     */
    private void syncUI() {
        setDefaultRasterLayer();

        legendLayout = viewById(getView(), R.id.legend_layout);
        mapLoopLayout = viewById(getView(), R.id.map_loop_layout);
        currentLayerTime = viewById(getView(), R.id.current_layer_time);
        currentLayerTime.setVisibility(View.GONE); // hidden
        currentLayerLegend = viewById(getView(), R.id.legend_image);
        // Overwritten by getUiComponents on the next line, so the callout holder ends up as
        // map_fragment_geo_callout_holder.
        calloutHolder = viewById(getView(), R.id.callout_content_container);

        getUiComponents(getView());
    }

    /**
     * When no raster layer is active, picks the first available one; with an empty list the chosen
     * layer stays null and is still passed to LayerUtil.
     */
    private void setDefaultRasterLayer(){
        if (mMapView.isReady()) {
            final WSIMap wsiMap = mMapView.getWSIMap();
            WSIMapRasterLayer activeRasterLayer = wsiMap.getActiveRasterLayer();
            if (activeRasterLayer == null) {
                final List<WSIMapRasterLayer> availableRasterLayers = wsiMap.getAvailableRasterLayers();
                activeRasterLayer = !availableRasterLayers.isEmpty() ? availableRasterLayers.get(0) : activeRasterLayer;
                LayerUtil.setActiveRasterLayer(getContext(),mMapView,activeRasterLayer);
            }
        }
    }


    private void restoreMapViewState() {
        if (mMapView != null && mMapView.isReady()) {
            final WSIMap wsiMap = mMapView.getWSIMap();

            // Example: storm-tracker parses 2.5, below START_ZOOM, so the camera uses 2.5;
            // local-radar parses 10.5, equal to START_ZOOM, so 10.5 is used.
            if (mapType.equalsIgnoreCase("watch-tropicsWatch")){
                MAP_ZOOM = Double.parseDouble(WATCH_ZOOM_LEVEL);
            }else if (mapType.equalsIgnoreCase("storm-tracker")){
                MAP_ZOOM = Double.parseDouble(TROPICAL_ZOOM_LEVEL);
            }else {
                MAP_ZOOM = Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL);
            }

            if (MAP_ZOOM >= START_ZOOM) {
                wsiMap.moveCamera(WCameraPosition.newLatLngZoom(START_POS, START_ZOOM));
            }else {
                wsiMap.moveCamera(WCameraPosition.newLatLngZoom(START_POS, MAP_ZOOM));
            }

            setMapViewType(wsiMapType);

            // The layer name saved by saveMapViewState is looked up again; "" is the default when
            // nothing was saved.
            LayerUtil.setActiveRasterLayer(context, mMapView, LayerUtil.findRasterLayer(mMapView, pref.getString(PREF_RASTER_LAYER_ID, "")));
        }

        // Both flags default to true when no preference exists, and are read even when the map is
        // not ready.
        isLayerLegendShown = pref.getBoolean(PREF_LEGEND_VISIBLE, true);
        isLayerTimeShown = pref.getBoolean(PREF_TIME_VISIBLE, true);
    }


    /**
     * Runs from onStop and onSaveInstanceState and only while the map is ready; any exception is
     * only logged, so a failed save leaves the previous preferences in place.
     */
    private void saveMapViewState() {
        try {
            if (mMapView != null && mMapView.isReady()) {
                final WLatLng cameraTarget = WCameraPosition.getTarget(mMapView.getWSIMap().getCameraPosition());
                final double zoom = mMapView.getWSIMap().getCameraPosition().getZoom();
                final String mapId = mMapView.getWSIMap().getMapType().name();
                // Stays "" when no raster layer is active, which restoreMapViewState then looks
                // up.
                String rasterLayerId = "";


                if (mMapView.getWSIMap().getActiveRasterLayer()!= null) {
                    rasterLayerId = mMapView.getWSIMap().getActiveRasterLayer().getName();
                }

                pref.edit()
                        .putFloat(PREF_CAMERA_LAT, (float) cameraTarget.getLatitude())
                        .putFloat(PREF_CAMERA_LNG, (float) cameraTarget.getLongitude())
                        .putFloat(PREF_CAMERA_ZOOM, (float) zoom)
                        .putString(PREF_MAP_TYPE, mapId)
                        .putString(PREF_RASTER_LAYER_ID, rasterLayerId)
                        .apply();

                // Stores the names of overlays that are switched on; a name shared by several
                // overlays is kept once in the set.
                final Set<String> overlaysOnSet = new HashSet<>();
                final List<WSIMapGeoOverlay> allOverlays = mMapView.getWSIMap().getAllGeoOverlays();
                for (WSIMapGeoOverlay geoOverlay : allOverlays) {
                    if (geoOverlay.isTurnedOn(mMapView)) {
                        overlaysOnSet.add(geoOverlay.getName());
                    }
                }
                pref.edit()
                        .putStringSet(PREF_OVERLAYS_ON, overlaysOnSet)
                        .apply();
            }
        } catch (Exception e) {
            Log.d(TAG, "saveMapViewState: Error while caching map state");
        }
    }

    /**
     * Maps a display name to a map type; an unknown name returns null.
     */
    private WSIMapType getWSIMapType(String type) {
        switch (type) {
            case "Satellite":
                return WSIMapType.SATELLITE_LIGHT;
            case "Satellite (Dark)":
                return WSIMapType.SATELLITE_DARK;
            case "Simple":
                return WSIMapType.LIGHT;
            case "Simple (Dark)":
                return WSIMapType.DARK;
            default:
                return null;
        }
    }

    /**
     * Returns null before the map view is set up and after onDestroyView.
     */
    public WSIMapView getWsiMapView(){
        return this.mMapView;
    }


    private void initWSIMapView(Bundle savedInstanceState, View view) {
        // Now, initialize MapView
        mMapView = viewById(view, R.id.map_view);
        setMapViewType(wsiMapType);
        if (null == mMapView) {
            throw new IllegalStateException("initWSIMapView null WSIMapView");
        }
        try {
            mMapView.onCreate(savedInstanceState);
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);

            // Radar layers are added before changeLayerAndOverlay looks them up by name.
            LayerUtil.addRadars(mMapView);
            // Subscribe on it's bus events
            mMapView.getWSIMap().getEventBus().register(this);
        } catch (Exception e) {
        }

    }

    /**
     * The lookup is unchecked, so a view of the wrong type fails with ClassCastException at the
     * caller's assignment.
     */
    public static <E extends View> E viewById(final View view, final int resId) {
        return view.findViewById(resId);
    }

    private void setMapViewType(final WSIMapType wsiMapType) {
        mMapView.getWSIMap().setMapType(wsiMapType);
    }

    /**
     * Sets the display mode by mode: watch and storm tracker loop only when their argument object
     * has tropical looping on, while local radar sets frame and one-hour time limits but stays
     * STATIC; callers that want looping set LOOPING afterwards.
     */
    private void startLooping() {

        try{
            if (mMapView.isReady()) {
                WSIMap wsiMap = mMapView.getWSIMap();

                if (mapType.equalsIgnoreCase("watch-tropicsWatch")){
                    if (((MapNode)watchObject).isTropicalLoop()) {
                        wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
                    }
                }else if (mapType.equalsIgnoreCase("storm-tracker")){
                    if (((TropicalMap)stormTrackerObject).isTropicalLoop()) {
                        wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
                    }
                }else if (mapType.equalsIgnoreCase("local-radar")) {
                    if(mMapView.isReady()){
                        // A frame limit of 0 is passed on Wi-Fi.
                        wsiMap.setFrameLimitForLooping(LayerUtil.isWifi(context) ? 0 : 20); // play max 20 frames if not on wifi
                        wsiMap.setTimeLimitsForLooping(0, TimeUnit.HOURS.toMillis(1));
                        wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Runs last in changeLayerAndOverlay, so a layer with a zoom level moves the camera to its
     * initial coordinates at that zoom, replacing earlier positioning; the layer button is made
     * invisible but keeps its space.
     */
    private void setInitialCords(){
        MapNode map = radarlayer.getMap();
        ZoomLevel zoomlevel = map.getZoomLevel();
        if (zoomlevel != null){
            floatingActionButton.setVisibility(View.INVISIBLE);
            String zoom = String.valueOf(zoomlevel.getZoomLevel());
            if (!zoom.equalsIgnoreCase("")){
                WLatLng latLng = new WLatLng(Double.parseDouble(map.getInitCords().getLat()),Double.parseDouble(map.getInitCords().getLon()));
                mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(latLng, Double.parseDouble(zoom)));
            }
        }
    }

    /**
     * Clears the previous layer's state before a new one is applied: raster and overlay layers are
     * removed, the layer named "None" is selected (null when absent), the mode is set to STATIC
     * and every overlay is switched off.
     */
    private void resetMapConfiguration(){
        WSIMap wsiMap = mMapView.getWSIMap();
        try {
            wsiMap.clearRasterLayers();
            wsiMap.clearOverlayLayers();

            wsiMap.setActiveRasterLayer(convertLayerNameToWSIRasterLayer("None"), mMapView);
            wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);

            List<WSIMapGeoOverlay> allOverlays = wsiMap.getAllGeoOverlays();
            for (WSIMapGeoOverlay overlay : allOverlays) {
                overlay.turnOffOverlay(mMapView);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Local radar maps the layer's name through WeatherMappingConstant, using "wsi_LayerRadar"
     * when the name is null, and applies its transparency; both tropical modes use "RadarSmooth".
     */
    private void setActiveLayers(RadarLayer radarLayer){
        Log.d(TAG, "changeLayerAndOverlay: drawing layer: " + radarLayer);
        if (mapType.equalsIgnoreCase("local-radar")) {
            String layer = radarLayer.getMap().getLayer();
            String configValue = WeatherMappingConstant.getWeatherConfigValue(layer != null ? layer : "wsi_LayerRadar");

            WSIMapRasterLayer rasterLayer = LayerUtil.findRasterLayer(mMapView, configValue);

            LayerUtil.setActiveRasterLayer(context, mMapView, rasterLayer);

            setTransparencyOnMap(radarLayer, rasterLayer);
            Log.d(TAG, "changeLayerAndOverlay: drawing layer: " + layer + ".... " + rasterLayer);

        } else if (mapType.equalsIgnoreCase("storm-tracker") || mapType.equalsIgnoreCase("watch-tropicsWatch")) {
             LayerUtil.setActiveRasterLayer(context, mMapView, LayerUtil.findRasterLayer(mMapView, "RadarSmooth"));
        }
    }

    private void setTransparencyOnMap(RadarLayer radarlayer, WSIMapRasterLayer rasterLayer){
        if (radarlayer != null){
            // The transparency value comes from the map node's tropical transparency setting.
            int transparency = radarlayer.getMap().getTropicalTransparency();
            mMapView.getWSIMap().setActiveRasterLayerTransparency(rasterLayer,transparency);
        }
    }

    /**
     * The overlay names come from the watch MapNode, the TropicalMap overlay list, or the selected
     * layer for local radar; each name is mapped through WeatherMappingConstant and switched on by
     * name. layer.getMap() is read first in every mode, so it must be non-null.
     */
    private void setActiveOverlays(RadarLayer layer){
        List<String> overlays = layer.getMap().getOverlays();
        Log.d(TAG, "changeLayerAndOverlay: drawing overlay: " + mapType + "...." + overlays);

        if (mapType.equalsIgnoreCase("watch-tropicsWatch")){
            List<String> overlayList = ((MapNode)watchObject).getOverlays();
            if (overlayList != null && overlayList.size() > 0) {
                for (String overlay : overlayList) {
                    overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);
                        LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                }
            }
        }else if (mapType.equalsIgnoreCase("storm-tracker")){
            List<String> overlayList = ((TropicalMap)stormTrackerObject).getTropicalOverlayList();
            if (overlayList != null && overlayList.size() > 0) {
                for (String overlay : overlayList) {
                    overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);
                        LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                }
            }
        }else {
            if (overlays != null && overlays.size() > 0) {
                for (String overlay : overlays) {
                    overlay = WeatherMappingConstant.getWeatherConfigValue(overlay);
                    LayerUtil.setActiveOverlayByName(context, mMapView, overlay);
                    Log.d(TAG, "changeLayerAndOverlay: drawing overlay: " + overlay);
                }
            }
        }
    }


    @Override
    public void onDismissGeoCalloutView(final View v, final Object object) {
        if (calloutHolder != null) {

            calloutHolder.removeAllViews();
        }
    }

    private WSIMapGeoCalloutView calloutView;
    private WSIMapCalloutInfoList calloutInfoList;
    private WSIMapCalloutDetailProvider detailProvider;

    /**
     * Cancels any detail fetch from an earlier tap so its late result cannot replace this callout,
     * starts a new fetch that reports to detailsUpdated, and stores the info list and default time
     * zone that detailsUpdated rebuilds from.
     */
    @Override
    public View onOpenGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList infoList, Object object) {
        try {
            if (infoList != null && !infoList.isEmpty()) {
                WSIMapGeoCalloutView result = null;
                if (calloutHolder != null) {
                    calloutInfoList = infoList;
                    if (detailProvider != null) {
                        detailProvider.cancel();
                    }
                    detailProvider = new WSIMapCalloutDetailProvider();
                    detailProvider.fetchDetailsFor(infoList, this);
                    timeZone = TimeZone.getDefault();
                    calloutView = new WSIMapGeoCalloutView(mMapView, infoList, timeZone);
                    if (calloutView.getChildCount() != 0) {
                        if (calloutHolder != null) {
                            calloutHolder.addView(calloutView);
                            calloutView = null;
                        }
                        result = calloutView;
                    }
                }
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void getUiComponents(View view) {
        calloutHolder = viewById(view, R.id.map_fragment_geo_callout_holder);
    }

    /**
     * Moves the camera for the mode: watch and storm tracker use their parsed coordinates at 4.0
     * and 2.5, and local radar uses the given location or the configured default at 10.5, also
     * storing it as START_POS.
     */
    public void setCurrentLocationFromSetting(Location currentLocation){
        if (mMapView != null){
         WLatLng latLng = null;
            if (mapType.equalsIgnoreCase("watch-tropicsWatch")){
                MAP_ZOOM = Double.parseDouble(WATCH_ZOOM_LEVEL);
                latLng = new WLatLng(mWatchLat,mWatchLong);

            }else if (mapType.equalsIgnoreCase("storm-tracker")){
                MAP_ZOOM = Double.parseDouble(TROPICAL_ZOOM_LEVEL);
                latLng = new WLatLng(mTropicalLat,mTropicalLong);
            }else {
                MAP_ZOOM = Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL);

                if (currentLocation != null){
                    latLng = new WLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                }else {
                    latLng = new WLatLng(mDefaultLat,mDefaultLong);
                }
                START_POS = latLng;
            }
            mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(latLng, MAP_ZOOM));
        }
    }
    /**
     * Only acts when location providers are available and a fix exists; failures are only printed.
     */
    private void initMapLocation(){

        if (HurricaneUtility.isLocationProvidersAvailable(getActivity())) {
            try {
                Location currentLocation = mCustomLocationManager.getLocation();
                if (currentLocation != null) {
                    getCurrentMapLocation(currentLocation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Only local radar follows the device location, at the local radar zoom of 10.5.
     */
    public void getCurrentMapLocation(Location currentLocation){
        if (mapType.equalsIgnoreCase("local-radar")){
            try{
                if (mMapView != null){
                    WLatLng latLng = new WLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    mMapView.getWSIMap().moveCamera(WCameraPosition.newLatLngZoom(latLng, Double.parseDouble(LOCAL_RADAR_ZOOM_LEVEL)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the layer list: a visible dialog is dismissed, otherwise a new one opens with the
     * current layer preselected and this fragment as the listener that receives
     * onRadarLayerChanged.
     */
    private void showRadarLayers() {

        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
            dialogPlus = null;
        } else {
            RadarLayerAdapter radarSettingAdapter = new RadarLayerAdapter(context, getPositionOfLayer(radarlayer.getTitle()), this);
            dialogPlus = DialogPlus.newDialog(getContext())
                    .setAdapter(radarSettingAdapter)
                    .setExpanded(false)
                    .setCancelable(true)
                    .setGravity(Gravity.BOTTOM)
                    .setMargin(170, 0, 170, 0)
                    .setOnItemClickListener(radarSettingAdapter)
                    .setOnClickListener(radarSettingAdapter)
                    .setHeader(R.layout.radar_list_header)
                    .create();
            dialogPlus.show();
        }
    }

    /**
     * Linear scan where the last match wins and 0 is returned when none matches. Example: titles
     * "Radar", "Snow", "Radar" with "Radar" give 2.
     */
    private int getPositionOfLayer(String title) {
        int position = 0;
        List<RadarLayer> radarLayersList = hurricanesConfiguration.getRadarLayers();
        for (int i = 0; i < radarLayersList.size(); i++) {
            if (TextUtils.equals(radarLayersList.get(i).getTitle(), title)) {
                position = i;
            }
        }
        return position;
    }

    private void showLayerControls() {
        showRadarLayers();
    }

    @Override public void onRadarLayerChanged(RadarLayer radarLayer) {
        changeLayerAndOverlay(radarLayer);
    }


    /**
     * Applies a layer from scratch: reset, raster layer, overlays, legend, looping and time mode,
     * then initial camera. Any exception stops the remaining steps and is only printed.
     */
    public void changeLayerAndOverlay(RadarLayer radarLayer){
        try{
            radarlayer = radarLayer;
            String initialTitle = radarlayer.getTitle();
            // Titles containing "Default" are cut at the first space for the header; example:
            // "Radar Default" shows "Radar".
            if (initialTitle.contains("Default")) {
                initialTitle = initialTitle.substring(0, initialTitle.indexOf(" "));
            }
            if (header != null) header.setText(initialTitle);

            resetMapConfiguration();
            setActiveLayers(radarLayer);
            setActiveOverlays(radarLayer);
            showActiveLegend(radarLayer);
            setLoopingAndPastFutureMode(radarLayer);
            setInitialCords();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only local radar uses the layer's flags. getLoopingLimit returns the two time limits passed
     * to setTimeLimitsForLooping.
     */
    private void setLoopingAndPastFutureMode(RadarLayer radarLayer) {
        if (mapType.equals("local-radar")){
            boolean tropicalLoop = radarLayer.getMap().isTropicalLoop();
            long[] timeArray = LayerUtil.getLoopingLimit(radarLayer.getTitle());
            boolean futureLoop = radarLayer.getMap().isFutureLoop();
            // For future loops, startLooping first sets STATIC with limits, then FUTURE time mode,
            // the layer's limits and LOOPING override it.
            if (futureLoop){
                startLooping();
                setPastFutureMode(false, futureLoop);
                mMapView.getWSIMap().setTimeLimitsForLooping(timeArray[0], timeArray[1]);
                mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
            }else {
                if (radarLayer.getMap().isTropicalLoop()){
                    startLooping();
                }

                // Limits of 0 and 0 hide the loop controls; otherwise they show only when tropical
                // looping is on.
                if (timeArray[0] == 0 && timeArray[1] == 0){
                    mapLoopLayout.setVisibility(View.GONE);
                }else {
                    mapLoopLayout.setVisibility(radarLayer.getMap().isTropicalLoop()? View.VISIBLE:View.GONE);
                }
                setPastFutureMode(false,futureLoop);

                // The FUTURE mode set just above is replaced: titles starting with "Precipitation"
                // get PAST_FUTURE, all others PAST.
                if (radarLayer.getTitle().startsWith("Precipitation")) {
                    setPastFutureMode(true, true);
                }else {
                    setPastFutureMode(true, false);
                }

                mMapView.getWSIMap().setTimeLimitsForLooping(timeArray[0], timeArray[1]);
                WSIMapRasterLayerDataDisplayMode mode = tropicalLoop ? WSIMapRasterLayerDataDisplayMode.LOOPING : WSIMapRasterLayerDataDisplayMode.STATIC;
                mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(mode);
            }
        }else {
            startLooping();
        }

    }

    /**
     * Both true gives PAST_FUTURE, only past gives PAST, and a false past gives FUTURE whatever
     * the second flag is.
     */
    private void setPastFutureMode(boolean showPastTime, boolean showFuture) {
        setActiveRasterLayerTimeDisplayMode(showPastTime && showFuture ?
                WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE : showPastTime ?
                WSIMapRasterLayerTimeDisplayMode.PAST : WSIMapRasterLayerTimeDisplayMode.FUTURE);
    }

    private void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode displayMode) {
        // The mode is only set when it differs from the current one and the map is ready.
        if (mMapView.isReady() && !mMapView.getWSIMap().getActiveRasterLayerTimeDisplayMode().equals(displayMode)) {
            mMapView.getWSIMap().setActiveRasterLayerTimeDisplayMode(displayMode);
        }
    }

    /**
     * Only local radar with a legend name shows the legend; legendLayout and currentLayerLegend
     * must already be set by syncUI.
     */
    private void showActiveLegend(RadarLayer radarLayer){
        if (mapType.equals("local-radar")){
            if (radarLayer != null){
                String legendName = radarLayer.getMap().getLegendName();
                Log.d(TAG, "showActiveLegend: " + legendName);
                if (legendName != null) {
                    legendLayout.setVisibility(View.VISIBLE);
                    currentLayerLegend.setVisibility(View.VISIBLE);
                    currentLayerLegend.setBackgroundResource(getImageID(legendName));
                }else {
                    legendLayout.setVisibility(View.GONE);
                    currentLayerLegend.setVisibility(View.GONE);
                }
            }
        }else {
            legendLayout.setVisibility(View.GONE);
            currentLayerLegend.setVisibility(View.GONE);
        }

    }

    /**
     * The key is the part before the first dot, e.g. "legend_snow.png" gives "legend_snow". An
     * unknown key returns null, whose unboxing throws, and the catch then returns legend_radar.
     */
    private int getImageID(String legendName) {
        try {
            Map<String, Integer> imageMap = new HashMap<>();
            imageMap.put("legend_radar", R.drawable.legend_radar);
            imageMap.put("legend_snow", R.drawable.legend_snow);
            imageMap.put("legend_temperature", R.drawable.legend_temperature);
            imageMap.put("legend_roadWeather", R.drawable.legend_roadweather);
            imageMap.put("legend_windSpeed", R.drawable.legend_windspeed);
            imageMap.put("legend_traffic", R.drawable.legend_traffic);
            return imageMap.get(legendName.split(Pattern.quote("."))[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return R.drawable.legend_radar;
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Case-insensitive name match over the available raster layers, returning the first hit or
     * null.
     */
    private WSIMapRasterLayer convertLayerNameToWSIRasterLayer(String layerName) {
        List<WSIMapRasterLayer> availableRasterLayers = mMapView.getWSIMap().getAvailableRasterLayers();
        for (WSIMapRasterLayer availableRasterLayer : availableRasterLayers){
            if (availableRasterLayer.getName().equalsIgnoreCase(layerName)){
                return availableRasterLayer;
            }
        }
        return null;
    }

    /**
     * All parsing shares one try, so a missing or unparsable coordinate skips every assignment
     * after it, leaving those fields at 0.0.
     */
    private void initHurricaneConfiguration() {
        try {
            if (mapType.equalsIgnoreCase("storm-tracker")) {
                mTropicalLat = Double.parseDouble(((TropicalMap)stormTrackerObject).getTropicalCords().getLat());
                mTropicalLong = Double.parseDouble(((TropicalMap)stormTrackerObject).getTropicalCords().getLon());
            }

            if (mapType.equalsIgnoreCase("watch-tropicsWatch")) {
                mWatchLat = Double.parseDouble(((MapNode)watchObject).getInitCords().getLat());
                mWatchLong = Double.parseDouble(((MapNode)watchObject).getInitCords().getLon());
            }

            if(hurricanesConfiguration.getmDefaultLat() != null) {
                mDefaultLat = Double.parseDouble(hurricanesConfiguration.getmDefaultLat());
            }

            if(hurricanesConfiguration.getmDefaultLong() != null) {
                mDefaultLong = Double.parseDouble(hurricanesConfiguration.getmDefaultLong());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (ActivityCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Reads the manager's current fix rather than the passed location; a null fix throws
            // inside the try and is only printed.
            Location currentLocation = mCustomLocationManager.getLocation();
            DEFAULT_LAT_LONG = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
