/*
 * Resolves city and address pairs to coordinates and coordinates to addresses for bridge action
 * requests, using the map SDK's GeoCoder. Each public call initializes the SDK once, records the
 * caller's package with the SDK, checks the JSON parameters and starts an asynchronous query. Each
 * query is wrapped in a GeocodeRequest that is the GeoCoder's result listener. That wrapper
 * answers the request's callback, retries when the SDK reports that permission checks are
 * unfinished, and then releases itself. The shared pendingRequests list lets the provider-level
 * release() tear down every query still in flight.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapcom.CoordType;
import com.baidu.mapcom.SDKInitializer;
import com.baidu.mapcom.model.LatLng;
import com.baidu.mapcom.search.core.PoiInfo;
import com.baidu.mapcom.search.core.SearchResult;
import com.baidu.mapcom.search.geocode.GeoCodeOption;
import com.baidu.mapcom.search.geocode.GeoCodeResult;
import com.baidu.mapcom.search.geocode.GeoCoder;
import com.baidu.mapcom.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapcom.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapcom.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.b.ScheduledTask;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each geocode or reverseGeocode call creates its own GeoCoder and listener, so concurrent queries
 * never share SDK objects.
 */
public class GeocodeProvider implements org.brivirel.features.a.b.GeocodeService {
    /**
     * Copy-on-write, so release() can iterate over the list while each GeocodeRequest.release()
     * removes itself from it, with no ConcurrentModificationException.
     */
    private List<GeocodeRequest> pendingRequests = new CopyOnWriteArrayList<GeocodeRequest>();
    private String packageName = "";
    /**
     * Static, so SDK setup happens once per loaded class rather than once per provider instance.
     */
    private static boolean initialized = false;

    /**
     * Sets the coordinate type before initializing, so results come back in GCJ02. Initialization
     * is skipped when no "map" provider is registered.
     */
    private void initMap(Context context) {
        SDKInitializer.setCoordType(CoordType.GCJ02);
        org.brivirel.widgets.map.MapProvider mapProvider = (org.brivirel.widgets.map.MapProvider) ProviderManager.getDefault().getProvider("map");
        if (mapProvider != null) {
            SDKInitializer.initialize(context.getApplicationContext(), mapProvider.getMapKey("baidu"));
        }
    }

    /**
     * The flag is set after initMap returns whether or not a map provider was found, so later
     * calls never retry initialization.
     */
    private void ensureInitialized() {
        if (!initialized) {
            initMap(Runtime.getInstance().getContext());
            initialized = true;
        }
    }

    @Override
    public void geocode(ActionRequest request) {
        // Runs before the null check, so even a null request triggers SDK setup.
        ensureInitialized();
        if (request == null) {
            return;
        }
        // Without an installed app context there is no package name to give the SDK, so the
        // request fails at once.
        if (request.installedAppContext() == null) {
            request.callback().answer(ActionResponse.ERROR);
            return;
        }
        // The package name must reach the SDK before the query is issued below.
        setPackageName(request);

        // 进行参数校验
        String city;
        String address;
        JSONObject params;
        try {
            params = request.jsonParams();
            // A request without parameters is answered as an illegal argument rather than being
            // treated as empty fields.
            if (params == null) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "city and address can not be null"));
                return;
            }
            // optString returns an empty string for a missing key, so the isEmpty check below
            // rejects absent fields as well as blank ones.
            city = params.optString("city");
            address = params.optString("address");
        } catch (JSONException e) {
            Log.e("GeocodeProviderImpl", "geocodeQuery: ", e);
            request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, e.getMessage()));
            return;
        }

        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
            request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "city or address can not be null"));
            return;
        }

        // A fresh GeoCoder per request. The GeocodeRequest built below owns it and destroys it on
        // release.
        GeoCoder coder = GeoCoder.newInstance();
        GeoCodeOption option = new GeoCodeOption().
                city(city).
                address(address);

        // The wrapper is added to pendingRequests before the query starts, so a provider release
        // that arrives before the result still destroys this coder.
        GeocodeRequest geocodeRequest = new GeocodeRequest(request, coder, option);
        pendingRequests.add(geocodeRequest);
        // The listener must be attached before geocode() is called, or the result would have
        // nowhere to go.
        coder.setOnGetGeoCodeResultListener(geocodeRequest);
        coder.geocode(option);
    }

    /**
     * Synchronized because geocode and reverseGeocode may run on different threads and both read
     * and write packageName.
     */
    private synchronized void setPackageName(ActionRequest request) {
        String newPackageName = request.installedAppContext().packageName();
        // Calls the SDK only when no package is stored yet or the caller's package differs from
        // the stored one. Repeated calls from the same app therefore skip it.
        if (TextUtils.isEmpty(packageName) || !packageName.equals(newPackageName)) {
            SDKInitializer.setQuickAppPackageName(request.installedAppContext().packageName());
            packageName = newPackageName;
        }
    }

    @Override
    public void reverseGeocode(ActionRequest request) {
        ensureInitialized();
        if (request == null) {
            return;
        }
        if (request.installedAppContext() == null) {
            request.callback().answer(ActionResponse.ERROR);
            return;
        }
        setPackageName(request);

        // 进行参数校验
        double latitude;
        double longitude;
        boolean includePoi;
        JSONObject params;

        try {
            params = request.jsonParams();
            if (params == null) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "query params can not be null"));
                return;
            }
            String coordType = params.optString("coordType", "");
            if (!"".equals(coordType) && !"".equals(coordType)) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "coordType param must be gcj02 or wgs84"));
                return;
            }

            // optDouble yields NaN when the key is missing or not numeric. Range comparisons are
            // false for NaN, so the explicit isNaN test is what rejects it. For example, 91 fails
            // the range test and a missing latitude fails isNaN.
            latitude = params.optDouble("latitude");
            if (latitude < -90 || latitude > 90
                    || Double.isNaN(latitude)) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "latitude is illegal"));
                return;
            }

            // Same rule as latitude, with the range -180 to 180 inclusive.
            longitude = params.optDouble("longitude");
            if (longitude < -180 || longitude > 180
                    || Double.isNaN(longitude)) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_ILLEGAL_ARGUMENT, "longitude is illegal"));
                return;
            }
            if ("".equalsIgnoreCase(coordType)) {
                org.brivirel.widgets.map.model.MapPoint tempPoint = org.brivirel.widgets.map.baidumap.d.CoordTypeConverter.convert(coordType, "",
                        latitude, longitude);
                if (tempPoint != null) {
                    latitude = tempPoint.latitude;
                    longitude = tempPoint.longitude;
                }
            }

            // POI details are opt-in and default to false when the key is absent.
            includePoi = params.optBoolean("includePoiInfo", false);
        } catch (JSONException e) {
            Log.e("GeocodeProviderImpl", "reverseGeocodeQuery: ", e);
            request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, e.getMessage()));
            return;
        }

        GeoCoder coder = GeoCoder.newInstance();
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(new LatLng(latitude, longitude));
        // The reverse-query constructor leaves geocodeOption null, which tells RetryTask which
        // query to repeat.
        GeocodeRequest geocodeRequest = new GeocodeRequest(request, coder, includePoi, option);
        pendingRequests.add(geocodeRequest);
        coder.setOnGetGeoCodeResultListener(geocodeRequest);
        coder.reverseGeoCode(option);
    }


    /**
     * Lives for one query. It holds the SDK coder, the query options and the originating request
     * until release() clears them. Both result callbacks end in release() unless a retry has been
     * scheduled.
     */
    private class GeocodeRequest implements OnGetGeoCoderResultListener {
        private GeoCoder coder;
        private boolean includePoi;
        private ReverseGeoCodeOption reverseOption;
        private GeoCodeOption geocodeOption;
        private ActionRequest request;
        /**
         * Counted up in RetryTask.run. Callbacks retry only while it is below 5, so a query is
         * attempted at most six times.
         */
        private int retryCount = 0;
        /**
         * Guards the coder between RetryTask and release(), so a retry cannot run on a coder that
         * has just been destroyed.
         */
        private final Object lock = new Object();
        private ScheduledTask retryHandle;

        /**
         * Mode 0 repeats the forward geocode and mode 1 repeats the reverse geocode.
         */
        private class RetryTask implements Runnable {
            private int mode;

            public RetryTask(int mode) {
                this.mode = mode;
            }


            @Override
            public void run() {
                synchronized (lock) {
                    // Incremented before the null checks, so an attempt after release still counts
                    // toward the limit.
                    retryCount++;
                    if (this.mode == 0) {

                        // coder is null after release(), so a retry that fires late does nothing.
                        if (coder != null && geocodeOption != null) {
                            coder.geocode(geocodeOption);
                        }
                    } else if (this.mode == 1) {
                        if (coder != null && reverseOption != null) {
                            coder.reverseGeoCode(reverseOption);
                        }
                    }
                }
            }
        }

        /**
         * Safe to call more than once: each step checks for null first, and removal from
         * pendingRequests is a no-op the second time.
         */
        public void release() {
            synchronized (lock) {
                //销毁BaiduMap的GeoCoder
                if (coder != null) {
                    coder.destroy();
                    coder = null;
                }
                // Cancels a retry that is still waiting. This matters when the provider is
                // released while a query is backing off.
                if (retryHandle != null && !retryHandle.isDone()) {
                    retryHandle.cancel(true);
                    retryHandle = null;
                }
                request = null;
                geocodeOption = null;
                reverseOption = null;
                pendingRequests.remove(this);
            }
        }

        /**
         * Delegates with a null reverse option, then sets the forward option, so exactly one of
         * the two options is non-null.
         */
        public GeocodeRequest(ActionRequest request, GeoCoder coder, GeoCodeOption option) {
            this(request, coder, false, null);
            this.geocodeOption = option;
        }

        public GeocodeRequest(ActionRequest request, GeoCoder coder, boolean includePoi, ReverseGeoCodeOption option) {
            this.request = request;
            this.coder = coder;
            this.includePoi = includePoi;
            this.reverseOption = option;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            // Reads the field once into a local, because release() may null it on another thread.
            // A null value means this query was already released.
            ActionRequest request = this.request;
            if (request == null) {
                release();
                return;
            }
            if (geoCodeResult == null) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "geoCodeResult is null"));
            } else if (geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                // PERMISSION_UNFINISHED is the only error that is retried. Every other error is
                // answered immediately with the error's enum name as the message.
                if (geoCodeResult.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    // Returns without release() so the coder stays alive for the scheduled retry.
                    // For example, failures at counts 0 through 4 each schedule a retry, and at
                    // count 5 the error is answered.
                    if (retryCount < 5) {
                        retryHandle = PlatformExecutors.io().schedule(new RetryTask(0), 100l);
                        return;
                    } else {
                        this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, geoCodeResult.error.name()));
                    }
                } else {
                    this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, geoCodeResult.error.name()));
                }
            } else {
                // Copies only latitude and longitude from the SDK result into the bridge's result
                // object before converting it to JSON.
                org.brivirel.features.a.d.GeocodeLocation result = new org.brivirel.features.a.d.GeocodeLocation();
                result.latitude = geoCodeResult.getLocation().latitude;
                result.longitude = geoCodeResult.getLocation().longitude;
                try {
                    JSONObject resultJson = result.toJson();
                    this.request.callback().answer(new ActionResponse(resultJson));
                } catch (JSONException e) {
                    Log.e("GeocodeProviderImpl", "onGetGeoCodeResult: ", e);
                    this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, e.getMessage()));
                }
            }
            // Reached on every path except a scheduled retry. It frees the coder and drops the
            // request, so later callbacks fall into the null-request branch.
            release();
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            ActionRequest request = this.request;
            if (request == null) {
                release();
                return;
            }
            if (reverseGeoCodeResult == null) {
                request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, "reverseGeoCodeResult is null"));
            } else if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                // Same retry policy as the forward callback, with RetryTask mode 1.
                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    if (retryCount < 5) {
                        retryHandle = PlatformExecutors.io().schedule(new RetryTask(1), 100l);
                        return;
                    } else {
                        this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, reverseGeoCodeResult.error.name()));
                    }
                } else {
                    this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, reverseGeoCodeResult.error.name()));
                }
            } else if (!"".equals(reverseGeoCodeResult.getAddressDetail().countryName)) {
                this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR,
                        "this latitude and longitude is not supported"));
            } else {
                org.brivirel.features.a.d.ReverseGeocodeAddress reverseResult = new org.brivirel.features.a.d.ReverseGeocodeAddress();
                reverseResult.address = reverseGeoCodeResult.getAddress();
                reverseResult.street = reverseGeoCodeResult.getAddressDetail().street;
                reverseResult.district = reverseGeoCodeResult.getAddressDetail().district;
                reverseResult.city = reverseGeoCodeResult.getAddressDetail().city;
                reverseResult.province = reverseGeoCodeResult.getAddressDetail().province;
                reverseResult.country = reverseGeoCodeResult.getAddressDetail().countryName;

                // When POIs are requested but the SDK list is null or empty, poiList stays unset
                // instead of becoming an empty list.
                if (includePoi) {
                    List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                    if (poiList != null && poiList.size() > 0) {
                        reverseResult.poiList = new ArrayList<org.brivirel.features.a.d.GeocodePoi>();
                        for (PoiInfo poiInfo : poiList) {
                            // Null entries are skipped rather than failing the whole response.
                            if (poiInfo != null) {
                                org.brivirel.features.a.d.GeocodePoi poi = new org.brivirel.features.a.d.GeocodePoi();
                                poi.uid = poiInfo.uid;
                                poi.name = poiInfo.name;
                                // A POI without a location is reported at 0,0 instead of being
                                // dropped.
                                poi.latitude = poiInfo.location == null ? 0 : poiInfo.location.latitude;
                                poi.longitude = poiInfo.location == null ? 0 : poiInfo.location.longitude;
                                poi.phoneNum = poiInfo.phoneNum;
                                poi.address = poiInfo.address;
                                poi.city = poiInfo.city;
                                reverseResult.poiList.add(poi);
                            }
                        }
                    }
                }

                try {
                    JSONObject resultJson = reverseResult.toJson();
                    this.request.callback().answer(new ActionResponse(resultJson));
                } catch (JSONException e) {
                    Log.e("GeocodeProviderImpl", "onGetReverseGeoCodeResult: ", e);
                    this.request.callback().answer(new ActionResponse(ActionResponse.CODE_GENERIC_ERROR, e.getMessage()));
                }
            }
            release();
        }
    }

    @Override
    public void release() {
        // Releases every in-flight query. Each one destroys its coder, cancels pending retries and
        // removes itself, and clear() then empties whatever remains.
        if (pendingRequests != null) {
            // The iterator walks a snapshot, so removals made by e.release() do not disturb the
            // loop.
            for (GeocodeRequest e : pendingRequests) {
                if (e != null) {
                    e.release();
                }
            }
            pendingRequests.clear();
        }
    }
}
