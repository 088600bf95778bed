/*
 * Turns the user's batch-cache switch off by writing false under KEY_BATCH_CACHE_OPEN; it ignores
 * params and always reports SUCCESS with an empty message.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;

import com.vivo.hybrid.game.utils.MMKVUtils;

public class CloseMiniGameDownloadFeature extends BaseGameHybridFeature {
    private static final String TAG = "CloseMiniGameDownloadFeature";

    CloseMiniGameDownloadFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {//key："KEY_BATCH_CACHE_OPEN"，value：false
        MMKVUtils.getBatchCacheMMKV(mContext).putBoolean("KEY_BATCH_CACHE_OPEN",false);
        callback(HybridCallGameBridge.SUCCESS,"");
    }
}
