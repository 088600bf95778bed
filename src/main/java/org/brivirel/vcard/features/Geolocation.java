package org.brivirel.vcard.features;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * system.geolocation of a card: getLocation and getLocationType are the platform's quick-app
 * Geolocation feature's; subscribe answers each location the device's enabled providers report
 * until unsubscribe (a new subscription replaces the one before); getSupportedCoordTypes is the
 * device's own, wgs84.
 */
public class Geolocation extends HandOnFeature {
    private LocationManager subscribedManager;
    private LocationListener subscription;

    public Geolocation() {
        super(new org.brivirel.features.Geolocation());
    }

    @Override
    public String getName() {
        return "system.geolocation";
    }

    @SuppressLint("MissingPermission")
    @Override
    protected synchronized BridgeResponse invoke(final RequestContext request) throws Exception {
        String action = request.getAction();
        if ("getSupportedCoordTypes".equals(action)) {
            return new BridgeResponse(BridgeResponse.CODE_SUCCESS, new JSONArray().put("wgs84"));
        }
        if (!"subscribe".equals(action) && !"unsubscribe".equals(action)) {
            return super.invoke(request);
        }
        if (subscription != null) {
            subscribedManager.removeUpdates(subscription);
            subscription = null;
        }
        if ("unsubscribe".equals(action)) {
            return BridgeResponse.SUCCESS;
        }
        LocationManager manager = (LocationManager) request.getApplicationContext().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                JSONObject result = new JSONObject();
                try {
                    result.put("latitude", location.getLatitude());
                    result.put("longitude", location.getLongitude());
                    result.put("accuracy", location.getAccuracy());
                    result.put("time", location.getTime());
                } catch (JSONException e) {
                    return;
                }
                request.getCallback().callback(new BridgeResponse(result));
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
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            return new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR, "location permission denied");
        }
        subscribedManager = manager;
        subscription = listener;
        return BridgeResponse.NO_RESULT;
    }

    @Override
    public synchronized void release(boolean destroy) {
        if (subscription != null) {
            subscribedManager.removeUpdates(subscription);
            subscription = null;
        }
        super.release(destroy);
    }
}
