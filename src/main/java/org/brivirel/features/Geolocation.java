package org.brivirel.features;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Response;
import org.brivirel.bridge.ActionRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.geolocation feature: getLocation answers the newest location the device's location
 * providers know, getLocationType the providers that are on.
 */
public class Geolocation extends FeatureExtension {

    public static final String FEATURE_NAME = "system.geolocation";
    /** No provider knows a location: the location service is off or has none yet. */
    public static final int CODE_LOCATION_UNAVAILABLE = 1000;

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    public Response invokeAction(ActionRequest request) throws JSONException {
        String action = request.action();
        Context context = request.installedAppContext() == null ? null : request.installedAppContext().context();
        if (context == null) {
            return Response.ERROR;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ("getLocation".equals(action)) {
            return getLocation(manager);
        } else if ("getLocationType".equals(action)) {
            JSONArray types = new JSONArray();
            for (String provider : manager.getProviders(true)) {
                types.put(provider);
            }
            JSONObject result = new JSONObject();
            result.put("types", types);
            return new Response(result);
        }
        return Response.NO_ACTION;
    }

    private Response getLocation(LocationManager manager) throws JSONException {
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return new Response(Response.CODE_GENERIC_ERROR, "location permission denied");
        }
        if (newest == null) {
            return new Response(CODE_LOCATION_UNAVAILABLE, "location unavailable");
        }
        JSONObject result = new JSONObject();
        result.put("latitude", newest.getLatitude());
        result.put("longitude", newest.getLongitude());
        result.put("accuracy", newest.getAccuracy());
        result.put("time", newest.getTime());
        return new Response(result);
    }
}
