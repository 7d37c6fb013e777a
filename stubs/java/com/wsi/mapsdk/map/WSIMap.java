/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map of a WSIMapView. It draws nothing; it keeps what the app sets (type, camera, markers,
 * the raster layers and geo overlays the app adds, the active raster layer and its
 * transparency, data/time display modes, loop limits) so it can be read back, and tells its
 * delegate when the active layer or a display mode changes.
 */
package com.wsi.mapsdk.map;

import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLng;

import java.util.ArrayList;
import java.util.List;

public class WSIMap {

    private final WSIMapEventBus mEventBus = new WSIMapEventBus();
    private final List<WSIMarkerViewOptions> mMarkers = new ArrayList<>();
    private final List<WSIMapRasterLayer> mRasterLayers = new ArrayList<>();
    private final List<WSIMapGeoOverlay> mGeoOverlays = new ArrayList<>();
    private WSIMapDelegate mDelegate;
    private WSIMapType mMapType;
    private WCameraPosition mCameraPosition = WCameraPosition.newLatLngZoom(new WLatLng(0, 0), 0);
    private WSIMapRasterLayer mActiveRasterLayer;
    private WSIMapRasterLayerDataDisplayMode mDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private WSIMapRasterLayerTimeDisplayMode mTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST;
    private int mFrameLimitForLooping;
    private long[] mTimeLimitsForLooping = new long[2];

    public void setDelegate(WSIMapDelegate delegate) {
        mDelegate = delegate;
    }

    public WSIMapEventBus getEventBus() {
        return mEventBus;
    }

    public void setMapType(WSIMapType mapType) {
        mMapType = mapType;
    }

    public WSIMapType getMapType() {
        return mMapType;
    }

    public void setAttributionGravityMargins(int gravity, int left, int top, int right, int bottom) {
    }

    public void moveCamera(WCameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    public WCameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void addMarker(WSIMarkerViewOptions options) {
        mMarkers.add(options);
    }

    public void addRasterLayer(WSIMapRasterLayer rasterLayer) {
        mRasterLayers.add(rasterLayer);
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return new ArrayList<>(mRasterLayers);
    }

    /** Nothing is drawn afterwards until a raster layer is made active again. */
    public void clearRasterLayers() {
        mActiveRasterLayer = null;
    }

    /** A null layer shows none. */
    public void setActiveRasterLayer(WSIMapRasterLayer rasterLayer, WSIMapView mapView) {
        mActiveRasterLayer = rasterLayer;
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerChanged(rasterLayer);
        }
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return mActiveRasterLayer;
    }

    public void setActiveRasterLayerTransparency(WSIMapRasterLayer rasterLayer, int transparency) {
        if (rasterLayer != null) {
            rasterLayer.mTransparency = transparency;
        }
    }

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        mDataDisplayMode = mode;
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerDataDisplayModeChanged(mode);
        }
    }

    /** Read back by tests. */
    public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
        return mDataDisplayMode;
    }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        mTimeDisplayMode = mode;
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerTimeDisplayModeChanged(mode);
        }
    }

    public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() {
        return mTimeDisplayMode;
    }

    /** 0 plays every frame. */
    public void setFrameLimitForLooping(int frameLimit) {
        mFrameLimitForLooping = frameLimit;
    }

    public void setTimeLimitsForLooping(long start, long end) {
        mTimeLimitsForLooping = new long[]{start, end};
    }

    /** Read back by tests. */
    public long[] getTimeLimitsForLooping() {
        return mTimeLimitsForLooping;
    }

    public void addGeoOverlay(WSIMapGeoOverlay geoOverlay) {
        mGeoOverlays.add(geoOverlay);
    }

    public List<WSIMapGeoOverlay> getAllGeoOverlays() {
        return new ArrayList<>(mGeoOverlays);
    }

    /** Removes the geo overlays the app added. */
    public void clearOverlayLayers() {
        mGeoOverlays.clear();
    }

    /** Redraws the overlays; nothing to draw here. */
    public void updateMapOverlaysVisibility(WSIMapView mapView) {
    }
}
