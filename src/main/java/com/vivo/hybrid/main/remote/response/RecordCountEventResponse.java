/*
 * Records a custom counting event. Like the value event but with no value field, it copies
 * package, category, key and an optional map into report parameters, sends them through
 * ReportHelper2 with an empty event id, and replies with code 0.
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
 * 自定义计数类型事件
 */
public class RecordCountEventResponse extends Response {
    private static final String TAG = "RecordCountEventResponse";

    public RecordCountEventResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void recordCountEvent(@RemoteParam(key = "pkg", paramType = 1, required = true) String pkg,
                                 @RemoteParam(key = RecordCalculateEventResponse.HYBRID_PARAM_CATEGORY, paramType = 1, required = true) String category,
                                 @RemoteParam(key = RecordCalculateEventResponse.HYBRID_PARAM_KEY, paramType = 1, required = true) String key,
                                 @RemoteParam(key = RecordCalculateEventResponse.HYBRID_PARAM_MAP, paramType = 1) String map) {
        Logger.info(TAG, "recordCountEvent, category = " + category + ", key = " + key
                + ", map = " + map);

        // Report keys reuse the constants from RecordCalculateEventResponse, so both event kinds
        // share field names.
        Map<String, String> params = new HashMap<>();
        params.put("app_package", pkg);
        params.put(RecordCalculateEventResponse.HYBRID_PARAM_CATEGORY, category);
        params.put(RecordCalculateEventResponse.HYBRID_PARAM_KEY, key);
        // map is added only when it is non-null and non-empty.
        if (!TextUtils.isEmpty(map)) {
            params.put(RecordCalculateEventResponse.HYBRID_PARAM_MAP, map);
        }

        ReportHelper2.reportCustomEvent("", params);

        callback(0, null);
    }
}
