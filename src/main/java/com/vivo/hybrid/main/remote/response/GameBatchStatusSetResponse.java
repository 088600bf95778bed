/*
 * Stores the user's batch-cache switch in the batch-cache MMKV store under KEY_BATCH_CACHE_OPEN.
 * GameBatchStatusGetResponse reads the same key, defaulting to false.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class GameBatchStatusSetResponse extends Response {
    private Context mContext;
    public GameBatchStatusSetResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
        mContext = context;
    }

    @RemoteMethod
    public void gameBatchStatusSet(@RemoteParam(key = "state", paramType = 3) boolean state) {
        MMKV mmkv = MMKVUtils.getBatchCacheMMKV(mContext);
        if (mmkv == null) {
            callback(-500, "mmkv init error");
            return;
        }

        // Any earlier value is overwritten, and the call answers 0 with an empty message right
        // after encode.
        mmkv.encode("KEY_BATCH_CACHE_OPEN", state);
        callback(0, "");
    }
}
