/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map view's frame-animation controls (this map draws no frames).
 */
package com.wsi.mapsdk.map;

public class WSIMapViewController {

    public void setRasterLayerFrameLoopingSpeed(long loopDuration, long pauseOnLast, long minFrameDelay, long maxFrameDelay) {
    }
}
