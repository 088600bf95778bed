/*
 * Removes a game's cached app item: invoke parses params as a JSON object, takes its appId and
 * sends it in a removeAppItem request to Hybrid.execute. Empty params, invalid JSON and a missing
 * appId are reported as ERR_PARAM_ILLEGAL. The request result maps code 0 to SUCCESS and anything
 * else to ERR_EXECUTE.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearMiniGameCacheFeature extends BaseGameHybridFeature {
    private static final String TAG = "ClearMiniGameCacheFeature";

    public ClearMiniGameCacheFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        if (TextUtils.isEmpty(params)) {
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"params cannot be null");
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
            // optString gives an empty string for a missing appId, so that case reaches the empty
            // check in removeGameAppItem rather than the catch.
            removeGameAppItem(jsonObject.optString("appId"));
        } catch (JSONException e) {
            e.printStackTrace();
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"params illegality");
        }
    }

    private void removeGameAppItem(String appId) {
        if (TextUtils.isEmpty(appId)) {
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"appId cannot be null");
            return;
        }
        Request request = new Request("removeAppItem");
        // The appId is sent under the key packageName.
        request.addParam("packageName", appId);
        Hybrid.execute(mContext, request, new Hybrid.Callback() {
            @Override
            public void callback(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    ClearMiniGameCacheFeature.this.callback(HybridCallGameBridge.SUCCESS,resultMsg);
                } else {
                    ClearMiniGameCacheFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE, resultMsg);
                }
            }
        });
    }

}
