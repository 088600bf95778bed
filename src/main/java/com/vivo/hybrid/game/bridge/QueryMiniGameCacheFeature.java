/*
 * Queries cache information for a list of games: params must be a JSON object with a packageList
 * string, which is sent as pkgNames in a queryMiniGameCache request. The request is posted to the
 * context's main looper, so invoke returns before Hybrid.execute is called. A successful result is
 * parsed as a JSON array and reported wrapped as {"packageList": [...]}.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;
import android.os.Handler;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMiniGameCacheFeature extends BaseGameHybridFeature {
    private static final String TAG = "QueryMiniGameCacheFeature";

    QueryMiniGameCacheFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        if (z.a(params)) {
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"params is empty");
            return;
        }
        String packageList = null;
        try {
            // getString throws when the field is missing or params is not JSON; the exception is
            // only printed, and packageList stays null going into the check below.
            packageList = new JSONObject(params).getString("packageList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (z.a(packageList)){
            callback(HybridCallGameBridge.ERR_EXECUTE,"json exception");
            return;
        }
        // A separate copy is needed because packageList is reassigned, so the Runnable cannot
        // capture it.
        String finalPkgs = packageList;
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request("queryMiniGameCache");
                request.addParam("pkgNames", finalPkgs);

                Hybrid.execute(mContext, request, new Hybrid.Callback() {
                    @Override
                    public void callback(int resultCode, String resultMsg) {
                        // This check on resultMsg comes before the code check, so when it fails
                        // the report is query error whatever resultCode is.
                        if (z.a(resultMsg)) {
                            QueryMiniGameCacheFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE,"query error");
                            return;
                        }

                        if (resultCode == 0) {
                            JSONObject cacheJson = new JSONObject();
                            try {
                                // A success message that is not a JSON array is reported as
                                // ERR_EXECUTE with json exception instead of SUCCESS.
                                JSONArray cacheInfos = new JSONArray(resultMsg);
                                cacheJson.put("packageList", cacheInfos);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                QueryMiniGameCacheFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE,"json exception");
                                return;
                            }
                            QueryMiniGameCacheFeature.this.callback(HybridCallGameBridge.SUCCESS,cacheJson.toString());
                        } else {
                            QueryMiniGameCacheFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE,resultMsg);
                        }
                    }
                });
            }
        });
    }
}
