/*
 * Turns a remote request into one custom statistics event carrying a value, then replies with code
 * 0. Category, key and value, plus an optional map, are copied into a parameter map under the same
 * names, with the package under app_package. The map is sent through ReportHelper2 with an empty
 * event id.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义统计值类型事件
 */
public class RecordCalculateEventResponse extends Response {
    private static final String TAG = "RecordCalculateEventResponse";

    /**
     * Parameter names shared with RecordCountEventResponse, used both as request keys and as
     * report keys.
     */
    public static final String HYBRID_PARAM_CATEGORY = "category";
    public static final String HYBRID_PARAM_KEY = "key";
    public static final String HYBRID_PARAM_VALUE = "value";
    public static final String HYBRID_PARAM_MAP = "map";

    public RecordCalculateEventResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void calculateCountEvent(@RemoteParam(key = "pkg", paramType = 1, required = true) String pkg,
                                    @RemoteParam(key = HYBRID_PARAM_CATEGORY, paramType = 1, required = true) String category,
                                    @RemoteParam(key = HYBRID_PARAM_KEY, paramType = 1, required = true) String key,
                                    @RemoteParam(key = HYBRID_PARAM_VALUE, paramType = 1, required = true) String value,
                                    @RemoteParam(key = HYBRID_PARAM_MAP, paramType = 1) String map) {
        Logger.info(TAG, "calculateCountEvent, category = " + category + ", key = " + key
                + ", value = " + value + ", map = " + map);

        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        params.put(HYBRID_PARAM_CATEGORY, category);
        params.put(HYBRID_PARAM_KEY, key);
        params.put(HYBRID_PARAM_VALUE, value);
        // A null or empty map is left out of the report instead of being sent as an empty value.
        if (!TextUtils.isEmpty(map)) {
            params.put(HYBRID_PARAM_MAP, map);
        }

        ReportHelper2.reportCustomEvent("", params);

        // The reply is 0 whatever reportCustomEvent does, since nothing is checked after the
        // report.
        callback(0, null);
    }
}
