/*
 * Serves "getLocation" card requests from a fresh cached fix, from location-setting checks, or
 * from live GPS and network updates. requestLocation answers at once from a last-known fix under 2
 * s old or with an error result; otherwise it starts the shared listeners, queues the request and
 * schedules its timeout. Each listener filters fixes through isBetterLocation and posts accepted
 * ones to LocationHandler, which answers every queued request with that fix and stops listening.
 * Timeouts answer with code 204. The callback's first argument is always 0; the real status sits
 * in the JSON.
 */
package com.vivo.card.hybridcard.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.card.hybridcard.CardCallback;
import com.vivo.card.hybridcard.CardRequest;
import com.vivo.card.hybridcard.CardResult;
import com.vivo.card.hybridcard.util.CardUtils;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends BaseService {

    private static final String TAG = "CardService#" + LocationService.class.getSimpleName();

    /**
     * Handler message codes: one request's timeout (obj is the request), the overall timeout, and
     * a new fix (obj is the Location).
     */
    private final int MSG_TIMEOUT = 0;
    private final int MSG_ALL_TIMEOUT = 1;
    private final int MSG_LOCATION_CHANGED = 2;

    private static volatile LocationService instance;
    /**
     * Delay in ms for the overall timeout; individual requests use their own getTimeout value.
     */
    private final int TIMEOUT_MS = 30000;

    private LocationManager locationManager;
    /**
     * Requests waiting for a live fix; every access locks the list itself, both in requestLocation
     * and in the handler.
     */
    private final ArrayList<CardRequest> pendingRequests = new ArrayList<>();

    /**
     * Separate listeners per provider, so each keeps its own best fix and GPS and network fixes
     * are filtered independently.
     */
    private LocationCallback networkListener = new LocationCallback();

    private LocationCallback gpsListener = new LocationCallback();

    /**
     * True while the listeners are registered; compareAndSet in startListening and stopListening
     * makes registration and removal happen once per listening period.
     */
    private AtomicBoolean listening = new AtomicBoolean(false);

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the service and runs its messages one at a time there.
     */
    private LocationHandler handler = new LocationHandler();

    private LocationService(Context context) {
        super(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Same double-checked singleton as the other services; only the first Context is kept, and the
     * LocationManager is looked up once from it.
     */
    public static LocationService getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    instance = new LocationService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stops updates, drops every queued message including per-request and overall timeouts, and
     * empties the queue without calling any callback, so pending requests get no answer.
     */
    public void release() {
        stopListening();
        handler.removeCallbacksAndMessages(null);
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }

    public void handleRequest(CardRequest request, CardCallback callback) throws RemoteException {
        // A null callback ends the request here, since every result path below calls it.
        if (callback == null) {
            Logger.info(TAG, "callback is null");
            return;
        }
        // The callback is stored on the request because later answers come from the handler, which
        // holds only the request.
        request.setCallback(callback);
        String method = request.getMethod();

        if (TextUtils.equals(method, "getLocation")) {
            try {
                requestLocation(context, request);
            } catch (JSONException e) {
                Logger.error(TAG, "JSONException", e);
            }
        } else {
            Logger.info(TAG, "method = " + method + " not support.");
        }
    }

    private void requestLocation(Context context, CardRequest request)
            throws JSONException, RemoteException {
        Logger.info(TAG, "getLocation");

        // Each new request pushes the overall timeout to 30 s after itself, so it fires only after
        // 30 s with no new request.
        handler.removeMessages(MSG_ALL_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_ALL_TIMEOUT, TIMEOUT_MS);

        CardCallback callback = request.getCallback();
        // A last-known fix under 2 s old is returned immediately, without starting any listener.
        Location location = getCachedLocation();
        if (location != null) {
            Logger.info(TAG, "get location from cache.");
            // Code 0 is none of the error codes in buildResult, so it yields the latitude and
            // longitude JSON.
            CardResult result = buildResult(0, location);
            callback.onResult(0, result.toJson().toString());
            return;
        }

        // Checked after the cache, so a fresh cached fix is still returned while the location
        // setting is off.
        if (isLocationServiceClosed(context)) {
            Logger.info(TAG, "get location service closed.");
            // location is null here; buildResult ignores it for code 1000.
            callback.onResult(0, buildResult(1000, location).toJson().toString());
            return;
        }

        // disable所有的provider直接返回
        List<String> providers = getEnabledProviders(context);
        // 203 covers both a disabled GPS provider and a network provider that is disabled or has
        // no connected network.
        if (providers.isEmpty()) {
            Logger.info(TAG, "location providers is empty.");
            callback.onResult(0, buildResult(203, null).toJson().toString());
            return;
        }
        // If listening is already on, this does nothing and the existing listeners serve this
        // request too.
        startListening();

        // 发送超时消息
        synchronized (pendingRequests) {
            Message message = Message.obtain();
            message.what = MSG_TIMEOUT;
            message.obj = request;
            // The message obj is the request itself, which removeMessages(MSG_TIMEOUT, request)
            // later matches to cancel this timeout.
            handler.sendMessageDelayed(message, request.getTimeout());
            pendingRequests.add(request);
        }
    }

    /**
     * Holds at most two providers, network first then GPS; the caller only checks whether the list
     * is empty.
     */
    private List<String> getEnabledProviders(Context context) {
        List<String> providers = new ArrayList<>(2);

        // The network provider counts only when it is enabled and a network is connected; a null
        // LocationManager excludes both providers.
        if (locationManager != null
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && isNetworkConnected(context)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        } else {
            Logger.info(TAG, "getEnabledProviders, NETWORK_PROVIDER is disabled or network is disconnect");
        }

        if (locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            providers.add(LocationManager.GPS_PROVIDER);
        else
            Logger.info(TAG, "getEnabledProviders, GPS_PROVIDER is disabled");
        return providers;
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null info) counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Defaults to closed, so a missing LOCATION_MODE setting is treated the same as
     * LOCATION_MODE_OFF.
     */
    private boolean isLocationServiceClosed(Context context) {
        boolean isClose = true;
        try {
            int mode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
            isClose = mode == Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
        }
        return isClose;
    }

    /**
     * Returns the newer of the GPS and network last-known fixes only if it is under 2000 ms old.
     * It returns null when the context is missing, when ACCESS_COARSE_LOCATION is not granted on M
     * and later, or when no fresh fix exists.
     */
    private Location getCachedLocation() {
        if (context == null) {
            Logger.error(TAG, "mContext is null");
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = CardUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!hasPermission) {
                Logger.error(TAG, "check permission ACCESS_COARSE_LOCATION failed");
                return null;
            }
        }
        Location gpsLocation = null;
        Location netLocation = null;
        if (locationManager != null) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } else {
            Logger.info(TAG, "mLocationManager == null");
        }


        long now = System.currentTimeMillis();
        // A missing fix counts as time 0, so any real fix wins the comparison below.
        long gpsTime = gpsLocation == null ? 0 : gpsLocation.getTime();
        long netTime = netLocation == null ? 0 : netLocation.getTime();

        Location lastLocation;
        // Ties go to GPS. Example: with now=10000, GPS 9000 and network 8500, the GPS fix is
        // chosen and diff 1000 < 2000 returns it; with GPS at 7000 instead, network wins with diff
        // 1500.
        if (gpsTime >= netTime) {
            lastLocation = gpsLocation;
        } else {
            lastLocation = netLocation;
        }

        // A fix stamped at or after the current time is rejected, as is one 2000 ms old or more.
        if (lastLocation != null && now > lastLocation.getTime()) {
            long diff = now - lastLocation.getTime();
            if (diff < 2000) {
                return lastLocation;
            }
        }
        return null;
    }

    /**
     * Codes 204, 1000 and 203 give fixed messages and ignore location. Any other code builds the
     * fix JSON, or -2 "no location" when location is null.
     */
    private CardResult buildResult(int code, Location location) throws JSONException {
        if (code == 204) {
            return new CardResult(204, "timeout");
        }
        if (code == 1000) {
            return new CardResult(1000, "location service is closed");
        }
        if (code == 203) {
            return new CardResult(203, "no network or location service closed");
        }
        if (location != null) {
            JSONObject json = new JSONObject();
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());
            return new CardResult(json);
        } else {
            Logger.info(TAG, "location is null");
            return new CardResult(-2, "no location");
        }
    }

    /**
     * Registers GPS and then network, each with a 200 ms minimum interval and 0 m minimum
     * distance; one successful registration is enough to stay listening.
     */
    private void startListening() {
        if (listening.compareAndSet(false, true)) {
            boolean registered = false;
            try {
                Logger.info(TAG, "startListening");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        200,
                        0,
                        gpsListener);
                registered = true;
            } catch (Exception e) {
                Logger.error(TAG, "start listening gps failed.", e);
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        200,
                        0,
                        networkListener);
                registered = true;
            } catch (Exception e) {
                Logger.error(TAG, "start listening network failed.", e);
            }
            // If both registrations threw, the flag is reset so that the next request tries again.
            if (!registered) {
                listening.set(false);
            }
        }
    }

    // 停止监听
    public void stopListening() {
        // Only the call that flips the flag from true removes the listeners, so repeated calls do
        // nothing.
        if (listening.compareAndSet(true, false)) {
            Logger.info(TAG, "stopListening");
            try {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            } catch (Exception e) {
                Logger.warn(TAG, "stop listening failed.");
            }
        }
    }

    private class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_TIMEOUT:
                    // Per-request timeout: answers 204, drops the request, and stops listening
                    // once nothing is left.
                    if (message.obj instanceof CardRequest) {
                        CardRequest request = (CardRequest) message.obj;
                        Logger.info(TAG, "get location timeout,message = " + request);
                        notifyTimeout(request);
                        synchronized (pendingRequests) {
                            pendingRequests.remove(request);
                            if (pendingRequests.size() == 0) {
                                // 所有请求处理完后，停止定位
                                stopListening();
                            }
                        }
                    }
                    break;
                case MSG_LOCATION_CHANGED:
                    if (message.obj instanceof Location) {
                        Logger.info(TAG, "location changed," + Thread.currentThread().getName());
                        try {
                            // One result string is built and sent to every queued request.
                            String loc = buildResult(0, (Location) message.obj).toJson().toString();
                            synchronized (pendingRequests) {
                                ListIterator<CardRequest> iterator = pendingRequests.listIterator();
                                while (iterator.hasNext()) {
                                    CardRequest request = iterator.next();
                                    if (request != null) {
                                        // Cancels this request's own timeout so that it is not
                                        // answered with 204 later.
                                        handler.removeMessages(MSG_TIMEOUT, request);
                                        CardCallback callback = request.getCallback();
                                        if (callback != null) {
                                            callback.onResult(0, loc);
                                        } else {
                                            Logger.info(TAG, "callback is null");
                                        }
                                    } else {
                                        Logger.info(TAG, "message is null");
                                    }
                                    // Every entry is removed, null or not, so the list is empty
                                    // once the loop completes.
                                    iterator.remove();
                                }

                                if (pendingRequests.size() == 0) {
                                    // 所有请求处理完后，停止定位
                                    stopListening();
                                }
                            }
                        } catch (Exception e) {
                            // On any failure, including a RemoteException from a callback,
                            // listening stops. Requests the loop had not reached stay queued and
                            // are later answered by their timeouts.
                            Logger.fatal(TAG, "notify location changed failed", e);
                            stopListening();
                        }
                    }
                    break;
                case MSG_ALL_TIMEOUT:
                    // Overall timeout: listening stops first, then every queued request is
                    // answered with 204 and removed.
                    stopListening();
                    synchronized (pendingRequests) {
                        ListIterator<CardRequest> iterator = pendingRequests.listIterator();
                        while (iterator.hasNext()) {
                            CardRequest request = iterator.next();
                            notifyTimeout(request);
                            iterator.remove();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Removing the request's timeout first means a request answered here is not answered again by
     * its own MSG_TIMEOUT. Callback errors are logged, not thrown.
     */
    private void notifyTimeout(CardRequest request) {
        handler.removeMessages(MSG_TIMEOUT, request);
        if (request != null) {
            CardCallback callback = request.getCallback();
            if (callback != null) {
                try {
                    callback.onResult(0, buildResult(204, null).toJson().toString());
                } catch (RemoteException e) {
                    Logger.error(TAG, "RemoteException", e);
                } catch (JSONException e) {
                    Logger.error(TAG, "JSONException", e);
                }
            }
        }
    }

    private class LocationCallback implements LocationListener {
        /**
         * Latest accepted fix for this listener; it starts as null, so the first fix is always
         * accepted.
         */
        private Location bestLocation;

        @Override
        public void onLocationChanged(Location location) {
            Logger.info(TAG, "onLocationChanged,location = " + location);
            // Only accepted fixes are forwarded, and they are handed to the handler rather than
            // answered here.
            if (isBetterLocation(location, bestLocation)) {
                Logger.info(TAG, "isBetterLocation");
                bestLocation = location;
                // 通知处理线程location变化
                Message message = Message.obtain(handler, MSG_LOCATION_CHANGED, location);
                message.sendToTarget();
            }
        }

        /**
         * Decides by time first, then accuracy. A fix more than 5 s newer always wins and one more
         * than 5 s older always loses. Otherwise a more accurate fix wins, a newer fix that is not
         * less accurate wins, and a newer same-provider fix wins unless it is over 100 m less
         * accurate.
         */
        private boolean isBetterLocation(Location location,
                                         Location currentBestLocation) {
            if (currentBestLocation == null) {
                // 得到第一个 location
                Logger.info(TAG, "currentBestLocation == null");
                return true;
            }

            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isNewer = timeDelta >= 0;
            boolean isSignificantlyNewer = timeDelta > 5 * 1000;
            boolean isSignificantlyOlder = timeDelta < -5 * 1000;

            if (isSignificantlyNewer) {
                Logger.info(TAG, "isSignificantlyNewer");
                return true;
            } else if (isSignificantlyOlder) {
                Logger.info(TAG, "isSignificantlyOlder");
                return false;
            }

            // The float difference is truncated to int, so differences under 1 m count as equal.
            // Example: accuracy 150 against 30, 2 s newer, gives delta 120, over 100, so every
            // branch below fails.
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 100;

            boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

            if (isMoreAccurate) {
                Logger.info(TAG, "isMoreAccurate");
                return true;
            } else if (isNewer && !isLessAccurate) {
                Logger.info(TAG, "!isLessAccurate");
                return true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                Logger.info(TAG, "isFromSameProvider");
                return true;
            }
            return false;
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }
    }
}
