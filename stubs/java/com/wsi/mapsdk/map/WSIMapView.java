/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map view, usable from a layout. It holds a WSIMap, is authorized once an API key has been
 * set, and after onCreate posts its ready callback on the main thread.
 */
package com.wsi.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class WSIMapView extends View {

    private static String sApiKey;

    private final WSIMap mWSIMap = new WSIMap();
    private final WSIMapViewController mController = new WSIMapViewController();
    private WSIMapViewDelegate mDelegate;
    private Object mCalloutPresentation;
    private OnWSIMapViewReadyCallback mReadyCallback;
    private boolean mCreated;
    private boolean mReady;

    public WSIMapView(Context context) {
        super(context);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setApiKey(Context context, String key) {
        sApiKey = key;
    }

    public static boolean isAuthorized() {
        return sApiKey != null && !sApiKey.isEmpty();
    }

    public static void initBeforeCreate(Context context) {
    }

    public static void setLightningLocation(double latitude, double longitude) {
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setCalloutPresentation(Object calloutPresentation) {
        mCalloutPresentation = calloutPresentation;
    }

    public void setOnMapReadyCallback(OnWSIMapViewReadyCallback callback) {
        mReadyCallback = callback;
    }

    public WSIMap getWSIMap() {
        return mWSIMap;
    }

    public WSIMapViewController getWSIMapViewController() {
        return mController;
    }

    public boolean isReady() {
        return mReady;
    }

    /** The first call makes the map; it is ready, and the callback told, on the main thread. */
    public void onCreate(Bundle savedInstanceState) {
        if (mCreated) {
            return;
        }
        mCreated = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mCreated) {
                return;
            }
            mReady = true;
            if (mReadyCallback != null) {
                mReadyCallback.onMapReady(this);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        mCreated = false;
        mReady = false;
        mReadyCallback = null;
    }
}
