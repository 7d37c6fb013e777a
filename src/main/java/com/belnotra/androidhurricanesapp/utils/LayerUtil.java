package com.belnotra.androidhurricanesapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapView;

import java.util.concurrent.TimeUnit;

/**
 * Raster layers and geo overlays of a WSI map view: the layers the map offers, looking them up
 * and switching them on by name, and the looping window of each radar layer.
 */
public class LayerUtil {

    /**
     * The raster layers the app can show: the layer names WeatherMappingConstant maps the
     * configured layer tags to.
     */
    private static final String[] RADARS = {"RadarSmooth", "Satellite", "TemperatureLand", "WindSpeed",
            "SnowFall", "RoadWeather", "TrafficFlows"};

    public static void addRadars(WSIMapView mapView) {
        WSIMap wsiMap = mapView.getWSIMap();
        for (String radar : RADARS) {
            if (findRasterLayer(mapView, radar) == null) {
                wsiMap.addRasterLayer(new WSIMapRasterLayer(radar));
            }
        }
    }

    /**
     * Returns null when the map has no raster layer of that name (case ignored).
     */
    public static WSIMapRasterLayer findRasterLayer(WSIMapView mapView, String name) {
        for (WSIMapRasterLayer rasterLayer : mapView.getWSIMap().getAvailableRasterLayers()) {
            if (rasterLayer.getName().equalsIgnoreCase(name)) {
                return rasterLayer;
            }
        }
        return null;
    }

    /**
     * A null layer leaves the map without an active raster layer.
     */
    public static void setActiveRasterLayer(Context context, WSIMapView mapView, WSIMapRasterLayer rasterLayer) {
        mapView.getWSIMap().setActiveRasterLayer(rasterLayer, mapView);
    }

    /**
     * Turns on the geo overlay of that name, adding it to the map first if it is not there yet.
     * A null name (a tag WeatherMappingConstant does not know) adds nothing.
     */
    public static void setActiveOverlayByName(Context context, WSIMapView mapView, String name) {
        if (name == null) {
            return;
        }
        WSIMap wsiMap = mapView.getWSIMap();
        for (WSIMapGeoOverlay geoOverlay : wsiMap.getAllGeoOverlays()) {
            if (geoOverlay.getName().equals(name)) {
                geoOverlay.turnOnOverlay(mapView);
                return;
            }
        }
        WSIMapGeoOverlay geoOverlay = new WSIMapGeoOverlay(name);
        wsiMap.addGeoOverlay(geoOverlay);
        geoOverlay.turnOnOverlay(mapView);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The start and end of the looping window, in milliseconds, for a radar layer's title:
     * radar loops the past hour, precipitation and satellite the past and coming hours. A layer
     * that does not loop gets {0, 0}.
     */
    public static long[] getLoopingLimit(String title) {
        if (title == null) {
            return new long[]{0, 0};
        }
        if (title.startsWith("Radar")) {
            return new long[]{0, TimeUnit.HOURS.toMillis(1)};
        }
        if (title.startsWith("Precipitation") || title.startsWith("Satellite")) {
            return new long[]{0, TimeUnit.HOURS.toMillis(6)};
        }
        return new long[]{0, 0};
    }
}
