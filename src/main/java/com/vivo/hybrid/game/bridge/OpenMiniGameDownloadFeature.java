/*
 * Turns the user's batch-cache switch on and asks Hybrid.execute to batch-cache the given games.
 * params is parsed as a JSON object, and its packageList array is sent as JSON text under pkgList,
 * with userAction and a fixed task tag. Result code 0 maps to SUCCESS and any other code to
 * ERR_EXECUTE.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

public class OpenMiniGameDownloadFeature extends BaseGameHybridFeature {
    private static final String TAG = "OpenMiniGameDownloadFeature";

    OpenMiniGameDownloadFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        if (TextUtils.isEmpty(params)){
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"params is empty");
            return;
        }
        // The switch is written before params is parsed, so it is already true if the call then
        // reports a missing packageList.
        MMKVUtils.getBatchCacheMMKV(mContext).putBoolean("KEY_BATCH_CACHE_OPEN",true);
        String packageList = null;
        boolean userAction = false;
        // Any parse failure, including a missing packageList, leaves packageList null; userAction
        // stays false if parsing stops before it is read.
        try {
            JSONObject jsonObject = JSONObject.parseObject(params);
            if (jsonObject != null) {
                packageList = jsonObject.getJSONArray("packageList").toString();
                userAction = jsonObject.getBooleanValue("userAction");
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "parse pkgList error", e);
        }
        if (TextUtils.isEmpty(packageList)){
            callback(HybridCallGameBridge.ERR_PARAM_ILLEGAL,"packageList is null");
            return;
        }
        Request request = new Request("gameBatchCache");
        request.addParam("pkgList", packageList);
        request.addParam("taskTag","open_down_feature");
        request.addParam("userAction",userAction);

        Hybrid.execute(mContext, request, new Hybrid.Callback() {
            @Override
            public void callback(int resultCode, String resultMsg) {
                if (resultCode == 0) {
                    OpenMiniGameDownloadFeature.this.callback(HybridCallGameBridge.SUCCESS,resultMsg);
                } else {
                    OpenMiniGameDownloadFeature.this.callback(HybridCallGameBridge.ERR_EXECUTE,resultMsg);
                }
            }
        });
    }
}
