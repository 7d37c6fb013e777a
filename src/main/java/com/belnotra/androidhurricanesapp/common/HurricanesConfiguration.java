/*
 * Holds the app-wide settings read from Firebase Remote Config in one lazily created instance.
 * setUpConfigData parses JSON and plain-string values into fields, some through Gson, and starts
 * the push SDK once its key is known. Other classes read the values through the getters. The
 * alert, live-stream response and forecast data are set by callers, not by remote config. Until
 * setUpConfigData runs, every remote-config field is null and adFREQUENCYMAXENGAGE is 0.
 */
package com.belnotra.androidhurricanesapp.common;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnotra.androidhurricanesapp.model.Alert;
import com.belnotra.androidhurricanesapp.model.ComScoreValue;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.androidhurricanesapp.model.response.RadarLayer;
import com.belnotra.androidhurricanesapp.model.response.TropicalMap;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HurricanesConfiguration {

    /**
     * Shared instance, created on the first getInstance call and never replaced afterwards.
     */
    private static HurricanesConfiguration mHurricanesConfiguration = null;
    private TropicalMap tropicalMap;
    private TropicalMap localRadarMap;
    private List<RadarLayer> radarLayers;
    private ComScoreValue comScoreValue;
    private String carnivalSDKKey;
    private Alert alert;
    private String weatherHeadlinesURL;
    private List<DataFeed> weatherForecastData;
    private String mHurricanesApiUrl;
    private String mSettingsMetHeader;
    private String mDefaultLat;
    private String mDefaultLong;
    private String mPlanPrepareUrl;
    private String mWeatherNewsUrl;
    private String adIMAURL;
    private String mAdTag;
    private String mLiveStreamUrl;

    public String getmLiveStreamUrl() {
        return mLiveStreamUrl;
    }

    public void setmLiveStreamUrl(String mLiveStreamUrl) {
        this.mLiveStreamUrl = mLiveStreamUrl;
    }

    private int adFREQUENCYMAXENGAGE;
    private String liveStreamResponse;
    private List<MENU> menu;

    public String getWeatherHeadlinesURL() {
        return weatherHeadlinesURL;
    }

    public int getAdFREQUENCYMAXENGAGE() {
        return adFREQUENCYMAXENGAGE;
    }

    private HurricanesConfiguration() {
        HurricanesApplication.getInstance().getApplicationContext();

    }

    /**
     * Double-checked locking: the unlocked check avoids taking the lock on the common path, and
     * the second check inside the lock stops two threads from each creating an instance.
     */
    public static HurricanesConfiguration getInstance() {

        if (mHurricanesConfiguration == null) {
            synchronized (HurricanesConfiguration.class) {
                if (mHurricanesConfiguration == null) {
                    mHurricanesConfiguration = new HurricanesConfiguration();
                }
            }
        }
        return mHurricanesConfiguration;
    }

    public String getmDefaultLat() {
        return mDefaultLat;
    }

    public void setmDefaultLat(String mDefaultLat) {
        this.mDefaultLat = mDefaultLat;
    }

    public String getmDefaultLong() {
        return mDefaultLong;
    }

    public void setmDefaultLong(String mDefaultLong) {
        this.mDefaultLong = mDefaultLong;
    }

    public String getmWeatherNewsUrl() {
        return mWeatherNewsUrl;
    }

    public String getmPlanPrepareUrl() {
        return mPlanPrepareUrl;
    }

    public String getmAdTag() {
        return mAdTag;
    }

    public String getAdIMAURL() {
        return adIMAURL;
    }

    public String getmSettingsMetHeader() {
        return mSettingsMetHeader;
    }

    public String getmHurricanesApiUrl() {
        return mHurricanesApiUrl;
    }

    public ComScoreValue getComScoreValue() {
        return comScoreValue;
    }

    public String getCarnivalSDKKey() {
        return carnivalSDKKey;
    }

    public TropicalMap getTropicalMap() {
        return tropicalMap;
    }

    public TropicalMap getLocalRadarMap() {
        return localRadarMap;
    }

    public List<RadarLayer> getRadarLayers() {
        return radarLayers;
    }

    public List<DataFeed> getWeatherForecastData() {
        return weatherForecastData;
    }

    public void setWeatherForecastData(List<DataFeed> weatherForecastData) {
        this.weatherForecastData = weatherForecastData;
    }

    /**
     * Can be called again after a new fetch; fields are overwritten in place on the shared
     * instance.
     */
    public void setUpConfigData(FirebaseRemoteConfig firebaseRemoteConfig) {

        parseServicesItems(firebaseRemoteConfig);
    }

    /**
     * Parsing runs in a fixed order. A JSONException at any step skips every later field, which
     * keeps its previous value (null on the first run). Only JSONException is caught here.
     */
    private void parseServicesItems(FirebaseRemoteConfig firebaseRemoteConfig) {
        try {
            //map services
            JSONObject services_comscore_data = new JSONObject(firebaseRemoteConfig.getString("SERVICES_COMSCORE"));
            // comScoreValue is replaced only when C2_VALUE is present; otherwise any earlier value
            // stays. C4_VALUE becomes "" when it is missing, because optString returns an empty
            // string.
            if (services_comscore_data.has("C2_VALUE")) {
                comScoreValue = new ComScoreValue();
                comScoreValue.setC2Value(services_comscore_data.optString("C2_VALUE"));
                comScoreValue.setC4Value(services_comscore_data.optString("C4_VALUE"));
                comScoreValue.setPublisherSecretCode(services_comscore_data.optString("PUBLISHER_SECRET"));
            }


            // The key must be stored before startEngine, because startEngine reads it back through
            // getInstance().getCarnivalSDKKey().
            carnivalSDKKey = firebaseRemoteConfig.getString("SERVICES_SAILTHRU_APP_KEY");
            CarnivalPushManager.startEngine(HurricanesApplication.getInstance());
            JSONArray layers = new JSONArray(firebaseRemoteConfig.getString("WSI_LOCALRADAR_LAYERS"));
            // The anonymous TypeToken subclass keeps the generic List<RadarLayer> type so Gson
            // builds RadarLayer elements.
            radarLayers = new Gson().fromJson(layers.toString(), new TypeToken<List<RadarLayer>>() {
            }.getType());

            JSONObject localWeather_data = new JSONObject(firebaseRemoteConfig.getString("WSI_MAXMAP_LOCALRADAR"));
            localRadarMap = (new Gson().fromJson(localWeather_data.toString(), TropicalMap.class));

            JSONObject stormTracker_data = new JSONObject(firebaseRemoteConfig.getString("WSI_MAXMAP_STORMTRACKER"));
            tropicalMap = (new Gson().fromJson(stormTracker_data.toString(), TropicalMap.class));

            JSONObject default_latlngData = new JSONObject(firebaseRemoteConfig.getString("FLAVOR_DEFAULT_COORDINATES"));
            // optString gives "" for a missing latitude or longitude, never null.
            setmDefaultLat(default_latlngData.optString("latitude"));
            setmDefaultLong(default_latlngData.optString("longitude"));

            weatherHeadlinesURL = firebaseRemoteConfig.getString("FLAVOR_HEADLINES");

            mHurricanesApiUrl = firebaseRemoteConfig.getString("FLAVOR_HURRICANES_API_URL");

            mSettingsMetHeader = firebaseRemoteConfig.getString("FLAVOR_MET_BRAND_PUSH_ALERT_TITLE");

            mPlanPrepareUrl = firebaseRemoteConfig.getString("FLAVOR_PLAN_PREPARE_URL");
            mWeatherNewsUrl = firebaseRemoteConfig.getString("FLAVOR_WEATHER_NEWS_URL");
            adIMAURL = firebaseRemoteConfig.getString("ADS_IMA_URL");
            mAdTag = firebaseRemoteConfig.getString("ADS_TAG");
            // The long value from remote config is cast to int, so values outside the int range
            // wrap around.
            adFREQUENCYMAXENGAGE = (int) firebaseRemoteConfig.getLong("ADS_FREQUENCY_MAX_ENGAGE");
            mLiveStreamUrl = firebaseRemoteConfig.getString("FLAVOR_LIVESTREAM_URL");
            String menuJson = firebaseRemoteConfig.getString("FLAVOR_MORE_MENU");
            JSONArray jsonArray = new JSONArray(menuJson);
            // The menu is replaced only by a non-empty array; an empty array leaves the earlier
            // menu (or null) in place.
            if (jsonArray.length() > 0) {
                menu = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MENU>>() {
                }.getType());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setWeatherAlert(Alert alert) {
        this.alert = alert;

    }

    public Alert getWeatherAlert() {
        return alert;
    }

    public void setLiveStreamResponse(String liveStreamResponse) {
        this.liveStreamResponse = liveStreamResponse;
    }

    public String getLiveStreamResponse() {
        return liveStreamResponse;
    }

    public List<MENU> getMenu() {
        return menu;
    }

    /**
     * The app's analytics tracker; GoogleEventTracker keeps one instance, configured by
     * R.xml.global_tracker.
     */
    public GoogleEventTracker getGaTracker() {
        return GoogleEventTracker.getInstance(HurricanesApplication.getInstance(), null);
    }


}
