package org.brivirel.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the system location service for one fix or for continuous updates, from the GPS and the
 * network providers, and hands each fix to the listeners added.
 */
public class LocationHelper {
    private static final String TAG = "LocationHelper";
    private static final long MIN_TIME_MS = 1000;

    private final LocationManager locationManager;
    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();
    private boolean once;
    private final android.location.LocationListener systemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener listener : listeners) {
                listener.onLocationChanged(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
            if (once) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(LocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /** One fix, then the updates stop. */
    public void startOnce() {
        start(true);
    }

    /** A fix every second until stop. */
    public void startContinuous() {
        start(false);
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    private void start(boolean once) {
        if (locationManager == null) {
            return;
        }
        stop();
        this.once = once;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, systemListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no location updates from " + provider, e);
            }
        }
    }
}
