/*
 * Reports the batch-cache state as the JSON {"state": n}. It combines the global allowBatchCache
 * switch from GameConfig with the user switch kept in the batch-cache MMKV store under
 * KEY_BATCH_CACHE_OPEN.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

/**
 * 获取游戏批量缓存状态
 */
public class GameBatchStatusGetResponse extends Response {
    private static final String TAG = "GameBatchStatusGetResponse";
    /**
     * Bit OR-ed into the state when the user switch is off.
     */
    private static final int UNAVAILABLE_CODE = 0x00000010;
    private Context mContext;

    public GameBatchStatusGetResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
        mContext = context;
    }

    @RemoteMethod
    public void gameBatchStatusGet() {
        GameConfig gameConfig = GameConfig.getInstance();
        boolean globalAllow = gameConfig.getBoolean("allowBatchCache", true);

        MMKV mmkv = MMKVUtils.getBatchCacheMMKV(mContext);
        // Without the MMKV store the user flag can't be read, so the call answers -500 and sends
        // no state.
        if (mmkv == null) {
            callback(-500, "mmkv init error");
            return;
        }

        boolean userOpen = mmkv.getBoolean("KEY_BATCH_CACHE_OPEN", false);
        // The low value is 0 when allowBatchCache is true (its default) and 1 when it is off, and
        // 0x10 is added when the user switch is off. For example, global off with user off gives
        // 0x11 = 17, and global on with user on gives 0.
        int status = globalAllow ? 0 : 1;
        try {
            if (!userOpen) {
                status |= UNAVAILABLE_CODE;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", status);
            callback(0, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "get batch state error", e);
            callback(-500, "");
        }
    }
}
