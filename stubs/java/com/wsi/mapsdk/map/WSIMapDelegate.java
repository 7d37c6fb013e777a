/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map's callbacks the app implements.
 */
package com.wsi.mapsdk.map;

public interface WSIMapDelegate {
    void onActiveRasterLayerChanged(WSIMapRasterLayer wsiMapRasterLayer);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode);

    void onDataStartLoading();

    void onDataCompleted();

    void onDataFailed(String s);

    void onTimeChanged(String s, long l);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode wsiMapRasterLayerTimeDisplayMode);

    void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes wsiRasterLayerLoopTimes);

    void onGeoOverlayUpdated(WSIMapGeoOverlay wsiMapGeoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay wsiMapGeoOverlay);

    void onActiveRasterLayerTilesUpdateFailed(String errorInfo);

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int framesCount, long timestamp, long mostRecentTimestamp, WSIRasterLayerLoopTimes models);
}
