/*
 * Exposes device location to game scripts through four actions: a one-shot fix, a continuous
 * subscription, and a list of usable providers, plus unsubscribing. One-shot and subscription
 * requests first check for a recent last-known fix (one-shot only), the system location setting
 * and the enabled providers, then register a listener that forwards better fixes through a
 * callback context keyed by action name. The LocationManager is fetched lazily on the first
 * request and reused. A lifecycle listener drops subscription updates on pause and re-subscribes
 * with the stored request on resume, and the altitude flag set by getLocation also shapes later
 * subscription results.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameGeolocationFeature extends CallbackHybridFeature implements CallbackRunnable.Callback {
    protected static final String FEATURE_NAME = "game.geolocation";
    protected static final String ACTION_GET_LOCATION = "getLocation";
    protected static final String ACTION_GET_LOCATION_TYPE = "getLocationType";
    protected static final String ACTION_SUBSCRIBE = "subscribeLocation";
    protected static final String ACTION_UNSUBSCRIBE = "unsubscribeLocation";
    protected static final String PARAM_TIMEOUT = "timeout";
    protected static final String PARAM_ALTITUDE = "altitude";
    /**
     * Milliseconds a one-shot request waits for a fix before reporting a timeout, used when the
     * request omits "timeout".
     */
    protected static final long PARAM_TIMEOUT_DEFAULT = 30000l;
    protected static final String RESULT_LATITUDE = "latitude";
    protected static final String RESULT_LONGITUDE = "longitude";
    protected static final String RESULT_TYPES = "types";
    /**
     * A last-known fix counts as fresh only if it is under 2000 ms old.
     */
    private static final int CACHE_EXPIRE = 2 * 1000;

    private static final int CODE_RESULT_RECEIVED = 1;
    private static final int CODE_TIMEOUT = 2;
    private static final int CODE_UNAVAILABLE = 3;
    private static final int CODE_CLOSE = 4;
    private static final int ERROR_SERVICE_CLOSE = 1000;

    private static final String TAG = "GameGeolocationFeature";

    private LocationManager mLocationManager;

    /**
     * Request of the active subscription, kept across pause so onResume can re-subscribe; cleared
     * only by an explicit unsubscribe.
     */
    private Request mSubscribeRequest;

    /**
     * "true" adds altitude to location results; set only by getLocation but read by every location
     * response, including subscription updates.
     */
    private String altitude;

    /**
     * Registered by SubscribeCallbackContext.register; pausing stops updates without forgetting
     * the subscriber.
     */
    private LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onResume() {
            super.onResume();
            try {
                // When no subscription is active, mSubscribeRequest is null and subscribe returns
                // ERROR without registering anything.
                subscribe(mSubscribeRequest);
            } catch (Exception e) {
                LogUtils.logError(TAG, "mLifeCycle onResume subscribe failed!", e);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Passing true keeps mSubscribeRequest and the lifecycle listener so the next onResume
            // can restore the subscription.
            unsubscribe(true);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public Response invokeInner(Request request) throws JSONException {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            return new Response(Response.ERROR);
        }

        // The manager is resolved only once, from the application context, the card host's
        // context, or the activity itself, in that order of checks.
        if (mLocationManager == null) {
            if (isHostContextApplication()) {
                mLocationManager = (LocationManager) GameRuntime.getInstance().getActivity()
                        .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            } else {
                activity = GameRuntime.getInstance().getActivity();
                if (activity instanceof GameCardHookActivity) {
                    mLocationManager = (LocationManager) ((GameCardHookActivity) activity).getHostContext()
                            .getSystemService(Context.LOCATION_SERVICE);
                } else {
                    mLocationManager = (LocationManager) activity
                            .getSystemService(Context.LOCATION_SERVICE);
                }
            }
        }
        String action = request.getAction();
        if (ACTION_GET_LOCATION.equals(action)) {
            return getLocation(request);
        } else if (ACTION_UNSUBSCRIBE.equals(action)) {
            return unsubscribe(false);
        } else if (ACTION_GET_LOCATION_TYPE.equals(action)) {
            return getLocationType(request);
        } else if (ACTION_SUBSCRIBE.equals(action)) {
            return subscribe(request);
        }

        // Unknown actions succeed with no data.
        return Response.SUCCESS;
    }

    @Override
    public void dispose() {
        removeCallbackContext(ACTION_SUBSCRIBE);
    }

    private Response getLocation(Request request) throws JSONException {
        long timeout = PARAM_TIMEOUT_DEFAULT;
        String params = request.getRawParams();
        if (params != null && !params.isEmpty()) {
            JSONObject param = new JSONObject(params);
            timeout = param.optLong(PARAM_TIMEOUT, PARAM_TIMEOUT_DEFAULT);
            // Missing or non-"true" values leave altitude out of results.
            altitude = param.optString(PARAM_ALTITUDE, "false");
        }

        // A fresh cached fix answers at once without registering listeners or a timeout.
        Location location = getCacheLocation();
        if (location != null) {
            request.getCallback().callback(response(CODE_RESULT_RECEIVED, location));
            return Response.SUCCESS;
        }
        if (isLocationServiceClosed(request.getApplicationContext().getContext())) {
            request.getCallback().callback(response(CODE_CLOSE, location));
            return Response.SUCCESS;
        }
        // An empty list covers a null activity as well as both providers being off or unusable.
        List<String> providerList = getEnabledProviders(GameRuntime.getInstance().getActivity());
        if (providerList.isEmpty()) {
            request.getCallback().callback(response(CODE_UNAVAILABLE, null));
            return Response.SUCCESS;
        }
        // The feature itself is the runnable's Callback, so the timeout is routed to callback()
        // below.
        final Runnable runnable = new CallbackRunnable(this);

        SubscribeCallbackContext context = new SubscribeCallbackContext(request, ACTION_GET_LOCATION) {
            @Override
            public void callback(int code, Object result) {
                // After the first delivered result the one-shot context is removed and the pending
                // timeout is cancelled, so later fixes are not reported to this request.
                super.callback(code, result);
                removeCallbackContext(ACTION_GET_LOCATION);
                MainThread.removeCallbacks(runnable);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                MainThread.removeCallbacks(runnable);
            }
        };
        putCallbackContext(context);
        context.register(providerList);
        // Registration happens before the timeout is posted; the timeout is measured from here.
        MainThread.postDelayed(runnable, timeout);
        return Response.SUCCESS;
    }

    @Override
    public void callback() {
        // Reports a 204 timeout to the pending one-shot context.
        runCallbackContext(ACTION_GET_LOCATION, CODE_TIMEOUT, null);
    }

    private Location getCacheLocation() {
        Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        long minTime = System.currentTimeMillis();
        long gpsTime = gpsLocation == null ? 0 : gpsLocation.getTime();
        long networkTime = networkLocation == null ? 0 : networkLocation.getTime();
        // Picks the newer of the two fixes; on equal times, including both missing, GPS wins.
        // Example: GPS at 1000 and network at 1500 gives network; at now = 3000 the age is 1500
        // ms, under 2000, so it is returned.
        Location location = gpsTime < networkTime ? networkLocation : gpsLocation;
        // Fixes stamped at or after the current time are rejected as well as stale ones.
        if (location != null && minTime > location.getTime() && minTime - location.getTime() < CACHE_EXPIRE) {
            return location;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private List<String> getEnabledProviders(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        List<String> providerList = new ArrayList<>(2);
        // Network provider counts only when it is enabled and an active network is connected; it
        // is listed before GPS.
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && isNetworkConnected(context)) {
            providerList.add(LocationManager.NETWORK_PROVIDER);
        }
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providerList.add(LocationManager.GPS_PROVIDER);
        }
        return providerList;
    }

    private boolean isLocationServiceClosed(Context context) {
        boolean isLocationClosed = false;
        try {
            isLocationClosed = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF);
        } catch (Settings.SettingNotFoundException e) {
            // A missing LOCATION_MODE setting is treated as location being off.
            isLocationClosed = true;
        }

        return isLocationClosed;
    }

    /**
     * Filters incoming fixes for one action and forwards only those judged better than the last
     * one forwarded.
     */
    private class LocationListenerImpl implements LocationListener {

        private static final int EXPIRE_TIME = 5000;
        private final String action;
        private Location currentBestLocation;

        LocationListenerImpl(String action) {
            this.action = action;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (isBetterLocation(location, currentBestLocation)) {
                currentBestLocation = location;
                runCallbackContext(action, CODE_RESULT_RECEIVED, currentBestLocation);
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

        /**
         * Newer by more than 5000 ms always wins and older by more than 5000 ms always loses;
         * otherwise accuracy decides. Example: a fix 3 s newer with accuracy 50 against 20 gives
         * delta 30, less accurate but not by over 100, so it wins only from the same provider.
         */
        private boolean isBetterLocation(Location location, Location currentBestLocation) {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                return true;
            }

            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > EXPIRE_TIME;
            boolean isSignificantlyOlder = timeDelta < -EXPIRE_TIME;
            boolean isNewer = timeDelta >= 0;

            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }

            // Accuracy is a radius in metres, so a negative delta means the new fix is tighter;
            // the cast truncates fractional metres.
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 100;

            boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

            if (isMoreAccurate) {
                return true;
            } else if (isNewer && !isLessAccurate) {
                return true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return true;
            }
            return false;
        }
    }

    /**
     * Callback context shared by one-shot and subscription requests; owns one listener registered
     * on every provider in the list it is given.
     */
    private class SubscribeCallbackContext extends GameCallbackContext {

        private final LocationListener locationListener;

        public SubscribeCallbackContext(Request request, String action) {
            // The context's action name, getLocation or subscribeLocation, is also the key its
            // listener reports through.
            super(GameGeolocationFeature.this, action, request, true);
            locationListener = new LocationListenerImpl(action);
        }

        public void register(final List<String> providerList) {
            Activity activity = GameRuntime.getInstance().getActivity();
            // Nothing is registered, not even the lifecycle listener, when the activity is gone or
            // finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String provider : providerList) {
                            // Registration runs on the UI thread because this overload delivers
                            // updates on the calling thread's Looper; updates at most every 200 ms
                            // with no minimum distance.
                            mLocationManager.requestLocationUpdates(provider, 200, 0, locationListener);
                        }
                    }
                });
                GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
            }
        }

        public void unregister() {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLocationManager.removeUpdates(locationListener);
                    }
                });
            } else {
                // Without a live activity the listener is removed on the current thread instead.
                mLocationManager.removeUpdates(locationListener);
            }
        }

        @Override
        public void callback(int code, Object result) {
            try {
                // Result is null for timeout and error codes; response() chooses the message from
                // the code first.
                Location location = (Location) result;
                Response response = response(code, location);
                mRequest.getCallback().callback(response);
            } catch (JSONException e) {
                LogUtils.logError(TAG, "Fail to callback location change", e);
            }
        }

        @Override
        public void onDestroy() {
            unregister();
            // The lifecycle listener stays registered while a subscription is remembered, so a
            // one-shot context finishing does not stop resume handling.
            if (mSubscribeRequest == null) {
                GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            }
            super.onDestroy();
        }
    }

    private Response subscribe(Request request) throws JSONException {
        if (request == null) {
            return Response.ERROR;
        }

        LogUtils.logInfo(TAG, ACTION_SUBSCRIBE);
        // Stored before the checks, so even a closed or unavailable result is retried on the next
        // resume.
        mSubscribeRequest = request;
        List<String> providerList = getEnabledProviders(GameRuntime.getInstance().getActivity());
        // Unlike getLocation, no cached fix is consulted; the service-closed check comes before
        // the provider check.
        if (isLocationServiceClosed(request.getApplicationContext().getContext())) {
            request.getCallback().callback(response(CODE_CLOSE, null));
            return Response.SUCCESS;
        }
        if (providerList.isEmpty()) {
            request.getCallback().callback(response(CODE_UNAVAILABLE, null));
            return Response.SUCCESS;
        }

        SubscribeCallbackContext context = new SubscribeCallbackContext(request, ACTION_SUBSCRIBE);
        putCallbackContext(context);
        context.register(providerList);
        return Response.SUCCESS;
    }

    /**
     * Explicit unsubscribe forgets the request and lifecycle hook; pause only removes the
     * subscription context.
     */
    private Response unsubscribe(boolean pause) {
        if (!pause) {
            mSubscribeRequest = null;
            GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
        }
        LogUtils.logInfo(TAG, ACTION_UNSUBSCRIBE);
        removeCallbackContext(ACTION_SUBSCRIBE);

        return Response.SUCCESS;
    }

    @SuppressWarnings("deprecation")
    private Response getLocationType(Request request) throws JSONException {
        List<String> providerList = getEnabledProviders(GameRuntime.getInstance().getActivity());
        request.getCallback().callback(responseLocationType(providerList));
        return Response.SUCCESS;
    }

    /**
     * Builds {"types": [...]}, e.g. ["network","gps"], or an empty array when no provider is
     * usable.
     */
    private Response responseLocationType(List<String> providerList) throws JSONException {
        JSONArray types = new JSONArray();
        if (providerList.size() > 0) {
            for (String type : providerList) {
                types.put(type);
            }
        }
        JSONObject data = new JSONObject();
        data.put(RESULT_TYPES, types);
        return new Response(data);
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    private Response response(int code, Location location) throws JSONException {
        // Codes map to responses in order: timeout 204, service closed 1000, unavailable 203, then
        // location data, else a generic "no location" error.
        if (code == CODE_TIMEOUT) {
            return new Response(204, "timeout");
        } else if (code == CODE_CLOSE) {
            return new Response(ERROR_SERVICE_CLOSE, "location service is closed");
        } else if (code == CODE_UNAVAILABLE) {
            return new Response(203, "no network or location service closed");
        } else if (location != null) {
            JSONObject data = new JSONObject();
            data.put("latitude", location.getLatitude());
            data.put("longitude", location.getLongitude());
            data.put("speed", location.getSpeed());
            data.put("accuracy", location.getAccuracy());
            if (TextUtils.equals(altitude, "true")) {
                data.put("altitude", location.getAltitude());
            }
            // Vertical accuracy exists only from Android O; earlier versions report 0.0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                data.put("verticalAccuracy", location.getVerticalAccuracyMeters());
            } else {
                data.put("verticalAccuracy", 0.0F);
            }
            // Same value as "accuracy", exposed under a second key.
            data.put("horizontalAccuracy", location.getAccuracy());
            return new Response(data);
        } else {
            return new Response(Response.CODE_GENERIC_ERROR, "no location");
        }
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
        // Without an active connected network, the network provider is skipped.
        return networkINfo != null && networkINfo.isConnected();
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
