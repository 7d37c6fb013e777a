/*
 * Translates weather layer and overlay tag strings into shorter config names through one static
 * lookup table. The table is filled once by the static block when the class loads, and
 * getWeatherConfigValue only reads it. Several tags share one value, so a name cannot be traced
 * back to a single tag.
 */
package com.belnotra.androidhurricanesapp.common;

import java.util.HashMap;

public class WeatherMappingConstant {

    /**
     * Only the static block below writes to this map, and no shown method adds or removes entries.
     */
    private static HashMap<String, String> hashMapOfWeatherConfig = new HashMap<>();

    static {
        // Keys must match exactly, including case. For example, "wsi_LayerSatellite",
        // "wsi_LayerHDSatelliteNAmerica" and "wsi_LayerHDSatelliteTropics" all resolve to
        // "Satellite".
        hashMapOfWeatherConfig.put("wsi_LayerRadar", "RadarSmooth");
        hashMapOfWeatherConfig.put("wsi_LayerRoadWeather", "RoadWeather");
        hashMapOfWeatherConfig.put("wsi_LayerHDSatelliteNAmerica", "Satellite");
        hashMapOfWeatherConfig.put("wsi_LayerSatellite", "Satellite");
        hashMapOfWeatherConfig.put("wsi_LayerTemperatureConus", "TemperatureLand");
        hashMapOfWeatherConfig.put("wsi_LayerSurfaceTemperatureLand", "TemperatureLand");
        hashMapOfWeatherConfig.put("wsi_LayerWindSpeedLegacy", "WindSpeed");
        hashMapOfWeatherConfig.put("wsi_LayerWindSpeed", "WindSpeed");
        hashMapOfWeatherConfig.put("wsi_LayerSnowCoverConus", "SnowFall");
        hashMapOfWeatherConfig.put("wsi_LayerSnowfall", "SnowFall");
        hashMapOfWeatherConfig.put("wsi_OverlayEarthquakes", "Earthquakes");
        hashMapOfWeatherConfig.put("wsi_OverlayStormTracks", "StormTracks");
        hashMapOfWeatherConfig.put("wsi_OverlayLightning", "Lightning");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsFlood", "WeatherAlertsFlood");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsMarine", "WeatherAlertsMarine");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsSevere", "WeatherAlertsSevere");
        hashMapOfWeatherConfig.put("wsi_OverlayTropicalTracks", "TropicalTracks");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsTropical", "WeatherAlertsTropical");
        hashMapOfWeatherConfig.put("wsi_LayerHDSatelliteTropics", "Satellite");
        hashMapOfWeatherConfig.put("wsi_OverlayTrafficIncidents", "TrafficIncidents");
        // This is the only key with the "wsisdk_" prefix, and it gives the same value as
        // "wsi_OverlayTrafficFlow" below.
        hashMapOfWeatherConfig.put("wsisdk_LayerTrafficFlowAndRadar", "TrafficFlows");
        // This value and "Current Conditions" contain a space, unlike every other value here.
        hashMapOfWeatherConfig.put("wsi_OverlayTemperaturePlot", "Temperature Plot");
        hashMapOfWeatherConfig.put("wsi_OverlayTrafficFlow", "TrafficFlows");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsWinter", "WeatherAlertsWinter");
        hashMapOfWeatherConfig.put("wsi_WeatherAlertsOther", "WeatherAlertsOther");
        hashMapOfWeatherConfig.put("wsi_OverlayCurrentConditions", "Current Conditions");
    }

    /**
     * Returns null for any tag not in the table, including a null tag, because HashMap.get allows
     * a null key. Callers must handle that null result.
     */
    public static String getWeatherConfigValue(String tag) {
        return hashMapOfWeatherConfig.get(tag);
    }

}
