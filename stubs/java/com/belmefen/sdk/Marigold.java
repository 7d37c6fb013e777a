/*
 * Stand-in for the Marigold push SDK's entry point (com.belmefen.sdk.Marigold): the vendor's
 * service and SDK can't be had here and no registry serves this package. Only the members the app
 * calls, plus getters to read back what it was given.
 *
 * The app creates a new Marigold for every call, so what it is given is kept for the whole process,
 * as the SDK's engine would keep it.
 */
package com.belmefen.sdk;

import android.app.Application;
import android.location.Location;

public class Marigold {

    private static volatile String sEngineKey;
    private static volatile String sDeviceToken;
    private static volatile Location sLocation;

    /**
     * Starts the engine with the app's SDK key.
     */
    public void startEngine(Application application, String sdkKey) {
        sEngineKey = sdkKey;
    }

    public void setDeviceToken(String token) {
        sDeviceToken = token;
    }

    public void updateLocation(Location location) {
        sLocation = new Location(location);
    }

    /** The stand-in shows no in-app messages, so the flag is not kept. */
    public void setInAppNotificationsEnabled(boolean enabled) {
    }

    /** The key the engine was started with, or null while it has not been started. */
    public String getEngineKey() {
        return sEngineKey;
    }

    public String getDeviceToken() {
        return sDeviceToken;
    }

    public Location getLocation() {
        return sLocation == null ? null : new Location(sLocation);
    }
}
