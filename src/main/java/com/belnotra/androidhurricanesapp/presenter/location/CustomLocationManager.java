/*
 * Tracks the device location with an explicit lifecycle: construct it, optionally set a listener,
 * call enable to start updates, disable to stop them, and release when done. onLocationChanged
 * caches each fix in mLocation, which getLocation returns before asking the providers. After
 * release, enable does nothing and getLocation returns only the cached fix, or null. Callbacks run
 * on the main thread whichever thread called enable.
 */
package com.belnotra.androidhurricanesapp.presenter.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belnotra.androidhurricanesapp.common.CarnivalPushManager;

/**
 * The device location through Android's LocationManager. While enabled it follows the GPS and
 * network providers; each new location goes to the push SDK and to the listener. Without a
 * location permission it neither follows nor reads the location.
 */
public class CustomLocationManager implements LocationListener {

    public interface LocationUpdateListener {
        void onLocationChanged(Location location);
    }

    /**
     * Passed to requestLocationUpdates as the minimum time (60,000 ms) and minimum distance (100
     * m) between updates.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private Context mContext;
    private LocationManager mLocationManager;
    private LocationUpdateListener mLocationUpdateListener;
    private Location mLocation;

    public CustomLocationManager(Context context) {
        // The application context lets this object outlive the caller's activity without holding
        // on to it.
        mContext = context.getApplicationContext();
        // getSystemService can return null, which is why every method checks mLocationManager
        // first.
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void enable() {
        if (mLocationManager == null || !isPermissionGranted()) {
            return;
        }
        // Each enabled provider is registered with this same listener, so fixes can come from
        // both. A provider that is off at this moment is not registered later, even if it is
        // turned on afterwards.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // The main looper delivers callbacks on the UI thread, so enable can be called
                // from any thread.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        }
    }

    public void disable() {
        if (mLocationManager != null) {
            // One removeUpdates call drops the registrations for both providers, because they
            // share this listener.
            mLocationManager.removeUpdates(this);
        }
    }

    public void release() {
        // disable must run before mLocationManager is cleared; otherwise removeUpdates is skipped
        // and updates keep arriving.
        disable();
        mLocationUpdateListener = null;
        mLocationManager = null;
        mContext = null;
    }

    /**
     * The last location received while enabled, else the most recent one the providers know;
     * null when there is none.
     */
    public Location getLocation() {
        // A cached fix wins however old it is; disable does not clear it.
        if (mLocation != null || mLocationManager == null || !isPermissionGranted()) {
            return mLocation;
        }
        Location best = null;
        // Only enabled providers are asked, and the newest fix wins by timestamp: a GPS fix at
        // time 1000 loses to a network fix at 2000. The result is not cached.
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        return best;
    }

    public void setLocationUpdateListener(LocationUpdateListener listener) {
        mLocationUpdateListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is cached before the listener runs, so a getLocation call from inside the
        // listener already sees it.
        mLocation = location;
        CarnivalPushManager.sendLocationToCarnival(location);
        if (mLocationUpdateListener != null) {
            mLocationUpdateListener.onLocationChanged(location);
        }
    }

    private boolean isPermissionGranted() {
        // Either the fine or the coarse permission is enough.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
