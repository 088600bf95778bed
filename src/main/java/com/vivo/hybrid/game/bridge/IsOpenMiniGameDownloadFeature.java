/*
 * Reports the batch-cache state as a bit set in {"state":n}. It is 0 when both the allowBatchCache
 * config and the user's KEY_BATCH_CACHE_OPEN switch are on. Bit 1 is added when the config is off,
 * and bit 16 when the user switch is off.
 */
package com.vivo.hybrid.game.bridge;

import android.content.Context;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class IsOpenMiniGameDownloadFeature extends BaseGameHybridFeature {
    public static final int STATE_CLOSE = 16;
    public static final int STATE_FORBID = 1;
    public static final int STATE_OPEN = 0;
    private static final String TAG = "IsOpenMiniGameDownloadFeature";

    IsOpenMiniGameDownloadFeature(Context context, HybridGameFeatureCallback callback) {
        super(context, callback);
    }

    @Override
    public void invoke(String params) {
        int batchState = STATE_OPEN;
        boolean isFeatureOpen = GameConfig.getInstance().getBoolean("allowBatchCache", true);
        // The user switch defaults to false, so before any write the state includes 16; with the
        // config also off it is 1 | 16 = 17.
        boolean isUserOpen = MMKVUtils.getBatchCacheMMKV(mContext).getBoolean("KEY_BATCH_CACHE_OPEN",false);

        if (!isFeatureOpen){
            batchState |= STATE_FORBID;
        }
        if (!isUserOpen){
            batchState |= STATE_CLOSE;
        }
        try {
            JSONObject stateJson = new JSONObject();
            stateJson.put("state",batchState);
            callback(HybridCallGameBridge.SUCCESS,stateJson.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "get batch state error", e);
            callback(HybridCallGameBridge.ERR_EXECUTE,"");
        }
    }
}
