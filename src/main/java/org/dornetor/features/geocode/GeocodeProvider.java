/*
 * Serves forward and reverse geocoding requests. It checks each request's JSON parameters, runs
 * one Baidu map SDK GeoCoder per request and returns the outcome through the request's callback,
 * either as JSON or as an error. Each query's GeocodeListener stays in pendingListeners until its
 * result arrives or cancel runs; release() then destroys the coder and drops its state. On
 * PERMISSION_UNFINISHED the listener resends the same query after 100 ms, at most five times. The
 * SDK is initialized once when the class loads, and the app's package name is passed to it before
 * each query.
 */
package org.dornetor.features.geocode;

import android.content.Context;
import android.text.TextUtils;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.common.executors.BackgroundExecutor;
import org.dornetor.common.executors.ScheduledTask;
import org.dornetor.features.geocoderesult.GeoLocation;
import org.dornetor.features.geocoderesult.PoiItem;
import org.dornetor.features.geocoderesult.ReverseGeocodeResult;
import org.brivirel.runtime.Runtime;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.widgets.map.MapProvider;
import org.dornetor.widgets.map.baidumap.utils.CoordConverter;
import org.dornetor.widgets.map.model.Coordinate;

/**
 * {@link GeocodeHandler}
 */
public class GeocodeProvider implements GeocodeHandler {
    /**
     * Sets the SDK to GCJ-02 coordinates. When a "map" provider is registered, it also initializes
     * the SDK with that provider's Baidu key and the application context; without a provider, only
     * the coordinate type is set.
     */
    private static void initSdk(Context context) {
        SDKInitializer.setCoordType(CoordType.GCJ02);
        MapProvider provider = (MapProvider) ProviderManager.getDefault().getProvider("map");
        if (provider != null) {
            String ak = provider.getApiKey("baidu");
            SDKInitializer.initialize(context.getApplicationContext(), ak);
        }
    }

    static {
        // Runs once at class load, so the SDK is set up before any query creates a GeoCoder; it
        // needs the runtime to already hold a context.
        initSdk(Runtime.getInstance().getContext());
    }

    /**
     * Listeners for requests still waiting for a result; the copy-on-write list lets cancel()
     * iterate while release() removes entries.
     */
    private List<GeocodeListener> pendingListeners = new CopyOnWriteArrayList<>();

    /**
     * Links one request to one GeoCoder: it turns the SDK result into an ApiResult for the
     * request's callback, retries on PERMISSION_UNFINISHED, then releases itself. Only one of
     * geocodeOption and reverseOption is set, depending on which constructor was used.
     */
    private class GeocodeListener implements OnGetGeoCoderResultListener {
        private ApiRequest request;

        // 反编码时是否需要返回poi信息，默认为false
        private boolean includePoiInfo;
        private ReverseGeoCodeOption reverseOption;
        private GeoCodeOption geocodeOption;
        private GeoCoder geocoder;
        private int retryCount = 0;
        /**
         * Guards the coder, the options, retryCount and pendingTask between a scheduled RetryTask
         * and release(), so a retry never runs on a destroyed coder.
         */
        private final Object lock = new Object();
        private ScheduledTask pendingTask;

        /**
         * Reverse constructor; geocodeOption stays null here, and the forward constructor leaves
         * reverseOption null, so only the matching retry type has anything to resend.
         */
        public GeocodeListener(ApiRequest request, GeoCoder g, boolean includePoiInfo, ReverseGeoCodeOption reverseOption) {
            this.request = request;
            geocoder = g;
            this.includePoiInfo = includePoiInfo;
            this.reverseOption = reverseOption;
        }

        /**
         * 构造方法，正向编码
         *
         * @param request   Api请求
         * @param g         地址编码对象
         * @param geocodeOp 正向编码的查询条件类
         */
        public GeocodeListener(ApiRequest request, GeoCoder g, GeoCodeOption geocodeOp) {
            this(request, g, false, null);
            this.geocodeOption = geocodeOp;
        }

        /**
         * Resends the stored query: type 0 repeats the forward geocode, type 1 the reverse one,
         * and any other value only counts the attempt.
         */
        private class RetryTask implements Runnable {
            private int type;

            public RetryTask(int type) {
                this.type = type;
            }

            @Override
            public void run() {
                synchronized (lock) {
                    // Counting before the call caps retries at five: handlers see 0 to 4 and
                    // schedule a retry, then the sixth failure sees 5 and reports the error.
                    retryCount++;
                    if (type == 0) {
                        // After release() the coder or option is null, so a late retry is dropped
                        // and produces no callback.
                        if (geocoder != null && geocodeOption != null) {
                            geocoder.geocode(geocodeOption);
                        }
                    } else if (type == 1) {
                        if (geocoder != null && reverseOption != null) {
                            geocoder.reverseGeoCode(reverseOption);
                        }
                    }
                }
            }
        }

        /**
         * Cleanup that can run more than once: it destroys the coder, cancels a retry that hasn't
         * run, clears the request and options, and unregisters the listener; a second call finds
         * these null and only repeats the removal.
         */
        public void release() {
            synchronized (lock) {
                if (geocoder != null) {
                    geocoder.destroy();
                    geocoder = null;
                }
                if (pendingTask != null && !pendingTask.isDone()) {
                    pendingTask.cancel(true);
                    pendingTask = null;
                }
                // With the request cleared, any later SDK callback for this listener returns early
                // and never calls the caller again.
                request = null;
                geocodeOption = null;
                reverseOption = null;
                pendingListeners.remove(this);
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null request means release() already ran, for example through cancel(), so the
            // caller receives nothing more.
            if (request == null) {
                release();
                return;
            }
            if (result == null) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                        "geoCodeResult is null"));
            } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                if (result.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    //权限控制，此时未回调，需发起重试
                    if (retryCount < 5) {
                        // Skips release() so the coder stays alive and the retried query, 100 ms
                        // later, reports back to this same listener.
                        pendingTask = BackgroundExecutor.scheduled().executeWithDelay(new RetryTask(0), 100L);
                        return;
                    } else {
                        //达到最大重试次数，未回调直接返回错误吧
                        request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                                result.error.name()));
                    }
                } else {
                    request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                            result.error.name()));
                }
            } else {
                //编码成功
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.latitude = result.getLocation().latitude;
                geoLocation.longitude = result.getLocation().longitude;
                try {
                    JSONObject data = geoLocation.toJson();
                    request.getCallback().callback(new ApiResult(data));
                } catch (JSONException e) {
                    SdkLogger.error("GeocodeProviderImpl", "onGetGeoCodeResult: ", e);
                    request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, e.getMessage()));
                }
            }
            // Every path that delivers a result ends here, so the coder is destroyed and later
            // callbacks see a null request.
            release();
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Same early exit as the forward handler for a listener that was already released.
            if (request == null) {
                release();
                return;
            }
            if (result == null) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                        "reverseGeoCodeResult is null"));
            } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                if (result.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
                    //权限控制，此时未回调，需发起重试
                    if (retryCount < 5) {
                        // Same retry path as forward geocoding, with type 1 so the reverse option
                        // is resent.
                        pendingTask = BackgroundExecutor.scheduled().executeWithDelay(new RetryTask(1), 100L);
                        return;
                    } else {
                        //达到最大重试次数，未回调直接返回错误吧
                        request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                                result.error.name()));
                    }
                } else {
                    request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                            result.error.name()));
                }
            } else if (!("").equals(result.getAddressDetail().countryName)) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "this latitude and longitude is not supported"));
            } else {
                //编码成功
                ReverseGeocodeResult reverseGeocodeResult = new ReverseGeocodeResult();
                reverseGeocodeResult.address = result.getAddress();
                reverseGeocodeResult.street = result.getAddressDetail().street;
                reverseGeocodeResult.district = result.getAddressDetail().district;
                reverseGeocodeResult.city = result.getAddressDetail().city;
                reverseGeocodeResult.province = result.getAddressDetail().province;
                reverseGeocodeResult.countryName = result.getAddressDetail().countryName;
                // POIs are copied only when the request asked for them through includePoiInfo.
                if (includePoiInfo) {
                    List<PoiInfo> poiInfoList = result.getPoiList();
                    if (poiInfoList != null && poiInfoList.size() > 0) {
                        // The list is created only when the SDK returned at least one entry;
                        // otherwise pois is left unset.
                        reverseGeocodeResult.pois = new ArrayList<PoiItem>();
                        for (PoiInfo info : poiInfoList) {
                            // Null entries are skipped, so pois can be shorter than the SDK list.
                            if (info == null) {
                                continue;
                            }
                            PoiItem item = new PoiItem();
                            item.uid = info.uid;
                            item.name = info.name;
                            // A POI without a location gets 0 for both coordinates instead of
                            // failing.
                            item.latitude = info.location == null ? 0 : info.location.latitude;
                            item.longitude = info.location == null ? 0 : info.location.longitude;
                            item.phoneNum = info.phoneNum;
                            item.address = info.address;
                            item.city = info.city;
                            reverseGeocodeResult.pois.add(item);
                        }
                    }
                }
                try {
                    JSONObject data = reverseGeocodeResult.toJson();
                    request.getCallback().callback(new ApiResult(data));
                } catch (JSONException e) {
                    SdkLogger.error("GeocodeProviderImpl", "onGetReverseGeoCodeResult: ", e);
                    request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, e.getMessage()));
                }
            }
            release();
        }
    }

    // 最近一次传入sdk的包名，包名变化时才重新设置
    private String packageName = "";

    /**
     * Synchronized because concurrent queries share packageName. The SDK is called only when the
     * stored name is empty or differs from this request's package, so repeated requests from one
     * app skip the call.
     */
    private synchronized void setPackageName(ApiRequest request) {
        String ct = request.getAppInfo().getPackage();
        if (TextUtils.isEmpty(packageName) || !packageName.equals(ct)) {
            SDKInitializer.setQuickAppPackageName(request.getAppInfo().getPackage());
            packageName = ct;
        }
    }

    /**
     * 地址编码服务，将用户输入的地址转化为坐标
     *
     * @param request 请求
     */
    @Override
    public void geocodeQuery(ApiRequest request) {
        // A null request has no callback, so it is dropped silently.
        if (request == null) {
            return;
        }
        if (request.getAppInfo() == null) {
            request.getCallback().callback(org.dornetor.bridge.ApiResult.NO_APP_INFO);
            return;
        }
        // Must run before the query starts so the SDK is tagged with this app's package.
        setPackageName(request);

        JSONObject params = null;
        String city = null;
        String address = null;
        try {
            params = request.getJSONParams();
            if (params == null) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT,
                        "city and address can not be null"));
                return;
            }
            // 获取请求参数
            city = params.optString("city");
            // optString returns an empty string for an absent key, so a missing value and a blank
            // value both fail the check below.
            address = params.optString("address");
        } catch (JSONException e) {
            SdkLogger.error("GeocodeProviderImpl", "geocodeQuery: ", e);
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR,
                    e.getMessage()));
            return;
        }
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
            request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT,
                    "city or address can not be null"));
            return;
        }

        // 定义地理编码对象，可异步处理
        GeoCoder geoCoder = GeoCoder.newInstance();
        GeoCodeOption geoCodeOption = new GeoCodeOption().city(city).address(address);
        GeocodeListener geocodeListener = new GeocodeListener(request, geoCoder, geoCodeOption);
        // The listener is registered and attached before geocode() so that cancel() can reach it
        // and the result of this query is delivered to it.
        pendingListeners.add(geocodeListener);
        geoCoder.setOnGetGeoCodeResultListener(geocodeListener);
        //发起请求
        geoCoder.geocode(geoCodeOption);
    }

    /**
     * 反向地址查询服务，将坐标转化为地址
     *
     * @param request 请求
     */
    @Override
    public void reverseGeocodeQuery(ApiRequest request) {
        if (request == null) {
            return;
        }
        if (request.getAppInfo() == null) {
            request.getCallback().callback(org.dornetor.bridge.ApiResult.NO_APP_INFO);
            return;
        }
        setPackageName(request);

        JSONObject params = null;
        double latitude = 0;
        double longitude = 0;
        //入参可选
        boolean includePoiInfo = false;
        try {
            params = request.getJSONParams();
            if (params == null) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "query params can not be null"));
                return;
            }
            String coordType = params.optString("coordType", "");
            if (!("").equals(coordType) && !("").equals(coordType)) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT,
                        "coordType param must be gcj02 or wgs84"));
                return;
            }
            // 获取请求参数
            latitude = params.optDouble("latitude");
            if (latitude < -90 || latitude > 90 || Double.isNaN(latitude)) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "latitude is illegal"));
                return;
            }
            longitude = params.optDouble("longitude");
            // Same check over -180 to 180, with both bounds accepted.
            if (longitude < -180 || longitude > 180 || Double.isNaN(longitude)) {
                request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "longitude is illegal"));
                return;
            }
            if ("".equalsIgnoreCase(coordType)) {
                // 转换坐标系
                Coordinate cd = CoordConverter.convert(coordType, "", latitude, longitude);
                // If the converter returns null, the unconverted coordinates are used.
                if (cd != null) {
                    latitude = cd.latitude;
                    longitude = cd.longitude;
                }
            }
            // Optional flag; absent means false.
            includePoiInfo = params.optBoolean("includePoiInfo", false);
        } catch (JSONException e) {
            SdkLogger.error("GeocodeProviderImpl", "reverseGeocodeQuery: ", e);
            request.getCallback().callback(new ApiResult(ApiResult.CODE_GENERIC_ERROR, e.getMessage()));
            return;
        }

        // 定义地理编码对象，可异步处理
        GeoCoder geoCoder = GeoCoder.newInstance();

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(latitude, longitude));
        GeocodeListener geocodeListener = new GeocodeListener(request, geoCoder, includePoiInfo, reverseGeoCodeOption);
        // As in geocodeQuery, the listener is registered and attached before the query starts.
        pendingListeners.add(geocodeListener);
        geoCoder.setOnGetGeoCodeResultListener(geocodeListener);
        //发起请求
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * 取消所有未完成的编码请求
     */
    @Override
    public void cancel() {
        if (pendingListeners != null) {
            // Releases each pending listener; release() removes it from the list as well, and the
            // copy-on-write iterator keeps this loop valid while that happens.
            for (GeocodeListener listener : pendingListeners) {
                if (listener != null) {
                    listener.release();
                }
            }
            pendingListeners.clear();
        }
    }
}
