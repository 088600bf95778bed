/*
 * Exposes per-app traffic statistics through remote methods for a capability check, a refresh
 * trigger and two queries. Each method except isSupport first asks TrafficManager whether
 * subdivided traffic stats are supported and answers ERR_NOT_SUPPORT when they are not. The two
 * queries are asynchronous: TrafficManager later invokes a TrafficCallback, which turns the
 * returned list of TrafficBucket into a JSON array string and relays it through the outer
 * response's callback. The summary query keeps only buckets it can give a title, while the detail
 * query serializes every bucket.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.traffic.TrafficBucket;
import com.vivo.hybrid.main.traffic.TrafficManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量数据相关
 */

public class TrafficManagerResponse extends Response {
    private static final String TAG = "LMX.TrafficManagerResponse";

    public static final String REQUEST_NAME = "TrafficManager";

    // 查询是否流量管理服务
    public final static String ACTION_IS_SUPPORT = "isSupport";

    // 触发各应用流量数据刷新
    public final static String ACTION_TRIGGER_TRAFFIC_RECORD = "triggerTrafficRecord";

    // 查询各应用流量数据
    public final static String ACTION_GET_TRAFFIC_RECORD_SUM = "getTrafficRecordSum";
    public final static String ACTION_GET_TRAFFIC_RECORD_DETAIL = "getTrafficRecordDetail";

    // 手机当前未开启流量统计服务
    public static final int ERR_NOT_SUPPORT = -1001;
    // 数据查询失败
    public static final int ERR_QUERY_FAILED = -1002;
    // 执行流量统计失败
    public static final int ERR_EXECUTE_TRAFFIC_RECORD = -1003;

    public TrafficManagerResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "isSupport")
    public void isSupport() {
        try {
            JSONObject result = new JSONObject();
            // Uses the static support check only, giving a message such as {"isSupport":true}.
            result.put("isSupport", TrafficManager.isSupportSubDivision());
            callback(0, result.toString());
        } catch (JSONException e) {
            // put() declares JSONException; it is answered with -500.
            callback(-500, "Execute error.");
        }
    }

    @RemoteMethod(name = "triggerTrafficRecord")
    public void triggerTrafficRecord() {
        if (TrafficManager.isSupportSubDivision()) {
            // Success is reported right after refreshTraffic returns; its outcome is not
            // inspected.
            TrafficManager.getInstance().refreshTraffic();
            callback(0, null);
        } else {
            callback(ERR_NOT_SUPPORT, "Do not support.");
        }
    }

    @RemoteMethod(name = "getTrafficRecordSum")
    public void getTrafficRecordSum(@RemoteParam(key = "imsi", paramType = 1) String imsi,
                                    @RemoteParam(key = "filterTimeStart", paramType = 5) long filterTimeStart,
                                    @RemoteParam(key = "filterTimeEnd", paramType = 5) long filterTimeEnd,
                                    @RemoteParam(key = "forceUpdate", paramType = 3) boolean forceUpdate) {
        if (TrafficManager.isSupportSubDivision()) {
            // This method returns without answering; the remote callback is sent later from the
            // TrafficCallback, with the filter times and forceUpdate passed through unchanged.
            TrafficManager.getInstance().queryTrafficByTime(imsi, filterTimeStart, filterTimeEnd, forceUpdate, new TrafficManager.TrafficCallback() {
                @Override
                public void callback(int resultCode, String resultMsg, Object resultData) {
                    if (resultCode == 0) {
                        if (resultData != null) {
                            try {
                                // An unchecked cast: a non-List result throws ClassCastException,
                                // which the catch below answers as success with null data.
                                List<TrafficBucket> listBucket = (List<TrafficBucket>) resultData;
                                // Null when the list is empty or conversion fails, and "[]" when
                                // no bucket passes the title filter.
                                String json = getJsonArraySum(listBucket);
                                TrafficManagerResponse.this.callback(0, json);
                            } catch (Exception e) {
                                TrafficManagerResponse.this.callback(0, null);
                            }
                        } else {
                            TrafficManagerResponse.this.callback(0, null);
                        }
                    } else {
                        // The manager's own resultCode is not forwarded; every failure becomes
                        // -500 with its message.
                        TrafficManagerResponse.this.callback(-500, resultMsg);
                    }
                }
            });
        } else {
            callback(ERR_NOT_SUPPORT, "Do not support.");
        }
    }

    @RemoteMethod(name = "getTrafficRecordDetail")
    public void getTrafficRecordDetail(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
                                       @RemoteParam(key = "imsi", paramType = 1) String imsi,
                                       @RemoteParam(key = "queryType", paramType = 2) int queryType,
                                       @RemoteParam(key = "filterTimeStart", paramType = 5) long filterTimeStart,
                                       @RemoteParam(key = "filterTimeEnd", paramType = 5) long filterTimeEnd,
                                       @RemoteParam(key = "forceUpdate", paramType = 3) boolean forceUpdate) {
        // A null package name is rejected before the support check, with -500 rather than
        // ERR_NOT_SUPPORT.
        if (packageName == null) {
            callback(-500, "Params invalid");
            return;
        }

        if (TrafficManager.isSupportSubDivision()) {
            TrafficManager.getInstance().queryTrafficByPackage(packageName, imsi, queryType, filterTimeStart, filterTimeEnd, forceUpdate,
                    new TrafficManager.TrafficCallback() {
                        @Override
                        public void callback(int resultCode, String resultMsg, Object resultData) {
                            if (resultCode == 0) {
                                if (resultData != null) {
                                    try {
                                        List<TrafficBucket> listBucket = (List<TrafficBucket>) resultData;
                                        // Unlike the summary query, every bucket is serialized
                                        // through TrafficBucket.toJson with no filtering.
                                        String json = getJsonArray(listBucket);
                                        TrafficManagerResponse.this.callback(0, json);
                                    } catch (Exception e) {
                                        TrafficManagerResponse.this.callback(0, null);
                                    }
                                } else {
                                    TrafficManagerResponse.this.callback(0, null);
                                }
                            } else {
                                TrafficManagerResponse.this.callback(-500, resultMsg);
                            }
                        }
                    });
        } else {
            callback(ERR_NOT_SUPPORT, "Do not support.");
        }
    }

    /**
     * Builds summary objects with appId, appType, imsi, bytesSum and title. A bucket is kept only
     * if its appId maps to an AppItem with a non-empty title, or equals this app's own package
     * name (title ""). E.g. buckets for a known app titled "X", an unknown app and this app give
     * an array of two objects. A null or empty list, or any exception (logged), yields null.
     */
    private String getJsonArraySum(List<TrafficBucket> listBucket) {
        if (listBucket != null && listBucket.size() > 0) {
            try {
                // The map is fetched once per call and consulted for every bucket with containsKey
                // then get.
                Map<String, AppItem> itemMap = AppManager.getInstance().getAppItemMap();
                JSONArray result = new JSONArray();
                for (TrafficBucket bucket : listBucket) {
                    JSONObject item = new JSONObject();
                    item.put("appId", bucket.appId);
                    item.put("appType", bucket.appType);
                    item.put("imsi", bucket.imsi);
                    item.put("bytesSum", bucket.bytesSum);
                    if (itemMap.containsKey(bucket.appId)) {
                        AppItem appItem = itemMap.get(bucket.appId);
                        if (appItem != null && !TextUtils.isEmpty(appItem.getTitle())) {
                            item.put("title", appItem.getTitle());
                        } else {
                            continue;
                        }
                    } else if (TextUtils.equals(getContext().getPackageName(), bucket.appId)) {
                        // 本应用自身的流量
                        item.put("title", "");
                    } else {
                        continue;
                    }
                    result.put(item);
                }
                return result.toString();
            } catch (Exception e) {
                Logger.error(TAG, "Failed to parse data.", e);
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty list, or when any toJson or put throws (logged).
     */
    private String getJsonArray(List<TrafficBucket> listBucket) {
        if (listBucket != null && listBucket.size() > 0) {
            try {
                JSONArray result = new JSONArray();
                for (TrafficBucket item : listBucket) {
                    result.put(TrafficBucket.toJson(item));
                }
                return result.toString();
            } catch (Exception e) {
                Logger.error(TAG, "Failed to parse data.", e);
            }
        }
        return null;
    }

}
