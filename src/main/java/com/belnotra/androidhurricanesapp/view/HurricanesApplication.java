/*
 * Sets up the app process once at start: Firebase, Braze and foreground-tracking callbacks, ads,
 * image loading, remote configuration and the push token, and keeps a few values shared across
 * screens. Remote configuration starts from defaults read out of a bundled JSON asset, turned into
 * plain maps and lists and handed to HurricanesConfiguration; a fetch then runs, and the
 * configuration is applied again when it completes. As the Foreground listener, it counts entries
 * into the foreground and starts ComScore on the first one. Other code reaches this object through
 * the static getInstance, which returns null until onCreate has run.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belnotra.androidhurricanesapp.common.Foreground;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.model.ComScoreValue;
import com.belnotra.androidhurricanesapp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Hurricane Application class, this class will be used for Product configurations setup.
 */

public class HurricanesApplication extends Application implements Foreground.Listener {

    private static final String TAG = "HurricanesApplication";
    /**
     * Assigned in onCreate before any async work starts, so the callbacks that call getInstance,
     * such as the push-token one, get this object.
     */
    private static HurricanesApplication mHurricanesApplication;
    private HurricanesConfiguration mHurricanesConfigurationInstance;
    private String mNavigationSource, mStormId;
    private boolean isMinimumVersionCheckFailed = false;
    /**
     * Counts foreground entries in this process only; it is not saved, so it starts again at 0 in
     * each new process.
     */
    private int launchCount;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Stays -1 until setSelectedMenuItem is called, and lives only in memory.
     */
    private int moreSelectedIndex = -1;

    @Override
    public void onCreate() {
        Log.v(Constants.LOG_TAG, "HurricanesApplication START");
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Lifecycle listeners hear only events after they are registered, so both go in here,
        // before any activity starts.
        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener(true, true));
        registerActivityLifecycleCallbacks(new Foreground(this));
        mHurricanesApplication = this;
        // The callback runs once the ads SDK has finished starting, and it deletes the
        // notification channel with this id.
        MobileAds.initialize(this, initializationStatus -> {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String id = "offline_notification_channel";
            notificationManager.deleteNotificationChannel(id);
        });
        // Must be assigned before initFirebaseConfig, because parseServicesItems calls
        // setUpConfigData on it.
        mHurricanesConfigurationInstance = HurricanesConfiguration.getInstance();
        initFirebaseConfig();
        Fresco.initialize(this);
        Log.v(Constants.LOG_TAG, "HurricanesApplication END");
        savePushToken();
    }

    private void initFirebaseConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are reused for 60 * 60 = 3600 seconds before a new request goes to the
        // server, and a fetch gives up after 5 * 60 = 300 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60 * 60) // update every 1hr
                .setFetchTimeoutInSeconds(5 * 60)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // set default config
        try {
            // A null result from the asset loader makes requireNonNull throw NullPointerException,
            // which the JSONException handler below does not catch, so it propagates out of
            // onCreate.
            JSONObject defaultsJson = new JSONObject(Objects.requireNonNull(Utils.loadJSONFromAsset(this)));
            firebaseRemoteConfig.setDefaultsAsync(jsonToMap(defaultsJson));
            // Fills the configuration straight away, before the fetch; the fetch callback then
            // applies it again with whatever values are active at that point.
            setConfigValues(firebaseRemoteConfig);
            fetchRemoteConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty map for the JSONObject.NULL sentinel and converts the whole tree otherwise;
     * for example, {"a":[1,{"b":2}]} becomes a map whose key a holds a list of 1 and a map with b
     * = 2.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<>();
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recurses through each key, turning nested JSONObjects into HashMaps and JSONArrays into
     * ArrayLists while keeping strings, numbers, booleans and JSONObject.NULL as they are; the
     * HashMap keeps no key order.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        // Keeps element order and converts nested arrays and objects the same way toMap does.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private void setConfigValues(FirebaseRemoteConfig firebaseRemoteConfig) {
        parseServicesItems(firebaseRemoteConfig);
    }

    private void parseServicesItems(FirebaseRemoteConfig firebaseRemoteConfig) {
        try {
            // Any exception from the parse is printed and swallowed, so neither startup nor the
            // fetch callback stops, and the configuration keeps whatever it had already set.
            mHurricanesConfigurationInstance.setUpConfigData(firebaseRemoteConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig() {
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(taskFetch -> {
                    // The task has already finished by this point, so this listener fires at once
                    // if the task failed, and it only logs the error.
                    taskFetch.addOnFailureListener(e -> Log.d(TAG, "onFailure() called with: e = [" + e + "]"));
                    if (taskFetch.isSuccessful()) {
                        // The result is true when this call activated the fetched values and false
                        // when they were already active.
                        boolean updated = taskFetch.getResult();
                        Log.d(TAG, "Firebase Fetch called with: task = [" + taskFetch + "]" + updated);
                        firebaseRemoteConfig.activate();
                    }else {
                        Log.d(TAG, "FAILD: Firebase Fetch called with: task = [" + taskFetch.isSuccessful() + "]");
                    }
                    // Runs after both success and failure, so a failed fetch still rebuilds the
                    // configuration from the values already active, such as the asset defaults.
                    setConfigValues(firebaseRemoteConfig);
                });

    }

    public static HurricanesApplication getInstance() {
        return mHurricanesApplication;
    }

    public String getNavigationSource()
    {
        return mNavigationSource;
    }

    public void setNavigationSource(String mNavigationSource)
    {
        this.mNavigationSource = mNavigationSource;
    }

    public String getStormId() {
        return mStormId;
    }

    public void setStormId(String mStormId) {
        this.mStormId = mStormId;
    }

    public boolean isMinimumVersionCheckFailed() {
        return isMinimumVersionCheckFailed;
    }

    public void setMinimumVersionCheckFailed(boolean minimumVersionCheckFailed) {
        isMinimumVersionCheckFailed = minimumVersionCheckFailed;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the extra dex files before onCreate runs, so classes stored in them can be found.
        MultiDex.install(this);
    }


    @Override
    public void onBecameForeground() {
        // The first entry gives 1 and starts ComScore; later returns from the background give 2, 3
        // and so on, and those skip the setup.
        launchCount++;
        if(launchCount == 1)
        {
            setupComScoreSDK(mHurricanesConfigurationInstance.getComScoreValue());
        }
        Log.d("launchCount", "onBecameForeground: "+launchCount);
    }

    @Override
    public void onBecameBackground() {
    }

    // Setup for ComScore SDK
    private void setupComScoreSDK(ComScoreValue comScoreValue) {
        // Without both values ComScore is skipped (no value at all while the configuration has
        // had no C2_VALUE). Because this runs only when launchCount is 1, it stays off until the
        // process restarts.
        if (comScoreValue == null || comScoreValue.getC2Value() == null || comScoreValue.getPublisherSecretCode() == null) {
            return;
        }
        // Registers one publisher client keyed by the C2 value and switches on implementation
        // validation mode each time setup runs.
        PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId(comScoreValue.getC2Value())
                .build();
        Analytics.getConfiguration().addClient(myPublisherConfig);
        Analytics.getConfiguration().enableImplementationValidationMode();

        // To set Application name as comscore summary report
        if (comScoreValue.getC4Value() != null) {
            // The application name is optional and is set only when a C4 value exists.
            Analytics.getConfiguration().setApplicationName(comScoreValue.getC4Value());
        }
        // Starts your  listening session
        Analytics.start(getApplicationContext());
    }


    public int getSelectedMenuItem()
    {
        return moreSelectedIndex;
    }
    public void setSelectedMenuItem(int moreSelected)
    {
        moreSelectedIndex = moreSelected;
    }


    public void savePushToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    try {
                        // A failed token fetch is logged and ends here; nothing in this method
                        // tries again.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        if (token != null) {
                            // getInstance is non-null here because onCreate set it before this
                            // listener was added.
                            Braze.getInstance(HurricanesApplication.getInstance()).setRegisteredPushToken(token);
                            // Saving token inside shared preference.
                            SharedPreferences sharedPreferences = HurricanesApplication.this.getSharedPreferences(HurricanesApplication.this.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(Constants.PUSH_TOKEN, token);
                            editor.apply();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                });
    }
}
