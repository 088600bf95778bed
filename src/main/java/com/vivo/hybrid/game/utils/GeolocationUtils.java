/*
 * Returns the more recent of the cached GPS and network fixes, without requesting new location
 * updates. On API 23 and later it requires ACCESS_FINE_LOCATION; a coarse-only grant yields null.
 * Null is also returned when neither provider has a fix or when any call throws.
 */
package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.vivo.logging.LogUtils;

/**
 * 位置工具类
 */
public class GeolocationUtils {

    public static Location getCacheLocation(Context context) {
        Location location = null;
        try {
            // Below API 23 no runtime check is made, and the install-time permission governs
            // access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            LocationManager locationManager = (LocationManager)context.getSystemService("location");
            Location gpsLocation = locationManager.getLastKnownLocation("gps");
            Location networkLocation = locationManager.getLastKnownLocation("network");
            long gpsTime = 0L;
            if (gpsLocation != null) {
                gpsTime = gpsLocation.getTime();
            }

            long networkTime = 0L;
            if (networkLocation != null) {
                networkTime = networkLocation.getTime();
            }

            // A missing fix counts as time 0. For example, GPS at 1000 and network at 2000 picks
            // network; equal times keep GPS; two missing fixes return null.
            if (gpsTime < networkTime) {
                gpsLocation = networkLocation;
            }

            location = gpsLocation;
        } catch (Exception e) {
            LogUtils.logInfo("GeolocationUtils", "getCacheLocation failed!");
        }

        return location;
    }

}
