/*
 * Fetches one device location for a caller's callback through a shared singleton. requestLocation
 * checks permission, location mode and enabled providers, then tries the last known fix, and
 * otherwise registers one listener on every usable provider. Both the listener and the early exits
 * end in notifyCallback, which hands over the current location and forgets the callback. Because
 * the callback is a single field, a new request replaces a pending one.
 */
package com.vivo.mobilead.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.mobilead.model.VLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationHelper {
    /**
     * Last location seen; volatile so that a value the listener writes is visible to later reads.
     */
    private volatile VLocation locationLocation;
    private LocationCallback callback;
    private LocationUpdateListener listener = new LocationUpdateListener();
    private LocationManager locationManager = null;
    /**
     * Counts null updates; once it reaches three the listener gives up.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    private static class SingletonHolder {
        private static final LocationHelper INSTANCE = new LocationHelper();
    }

    public static LocationHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LocationHelper() {
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A missing setting is treated as location off.
     */
    private static boolean isLocationModeOff(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)
                    == Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return true;
        }
    }

    public void requestLocation(Context context, LocationCallback callback) {
        try {
            this.callback = callback;

            // On API 23 and later either fine or coarse permission is enough; with neither, the
            // callback is answered at once with the current location field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                int finePermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int coarsePermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (finePermission != PackageManager.PERMISSION_GRANTED
                        && coarsePermission != PackageManager.PERMISSION_GRANTED) {
                    notifyCallback();
                    return;
                }
            }
            // A null context fails here and lands in the catch block, which logs and never calls
            // back.
            if (isLocationModeOff(context)) {
                notifyCallback();
                return;
            }
            List<String> providers = getAvailableProviders(context);
            if (providers.isEmpty()) {
                notifyCallback();
                return;
            }
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A cached fix, GPS before network, answers at once without registering for updates.
            locationLocation = getLastKnownVLocation();
            if (locationLocation != null) {
                notifyCallback();
                return;
            }
            // All providers share the one listener, with a 200 ms minimum interval and no minimum
            // distance, so the first fix from any of them stops them all.
            for (String provider : providers) {
                locationManager.requestLocationUpdates(
                        provider,
                        200L,
                        0f,
                        listener);
            }
        } catch (Exception e) {
            VOpenLog.w("ADSDKLocationHelper", "" + e.getMessage());
        }
    }

    /**
     * Clearing the callback after the call keeps later listener events from notifying the same
     * caller twice. On the early exits the location passed is whatever the field already holds:
     * null or a fix from an earlier request.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onLocation(locationLocation);
        }
        callback = null;
    }

    private static List<String> getAvailableProviders(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> available = new ArrayList<>(2);

        // GPS counts when it is enabled; network counts only when it is enabled and a connection
        // is up.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            available.add(LocationManager.GPS_PROVIDER);
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && isNetworkConnected(context)) {
            available.add(LocationManager.NETWORK_PROVIDER);
        }

        return available;
    }

    private class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locationLocation = toVLocation(location);
                // removeUpdates on the shared listener stops every provider registered above
                // before the caller is told.
                locationManager.removeUpdates(listener);
                notifyCallback();
            } else if (retryCount.get() >= 3) {
                locationManager.removeUpdates(listener);
                notifyCallback();
            } else {
                retryCount.incrementAndGet();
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
    }

    private VLocation getLastKnownVLocation() {
        if (locationManager != null) {
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                return toVLocation(gpsLocation);
            }

            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                return toVLocation(networkLocation);
            }
        }

        return null;
    }

    private VLocation toVLocation(Location location) {
        return new VLocation(location.getLongitude(), location.getLatitude(), location.getTime());
    }
}
