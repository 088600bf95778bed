/*
 * Validates a batch-caching request and hands the package list to BatchCacheManager. The task tag
 * is checked against a forbid list, read from GameConfig under batchCacheForbidList as a JSON
 * string array. The package list must parse as a JSON string array of at most 30 entries. A
 * forbidden tag returns -500, any other rejection returns -501, and success returns 0 with an
 * empty message right after scheduling.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.utils.batchcache.BatchCacheManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import java.util.List;

/**
 * 批量缓存游戏
 */
public class GameBatchCacheResponse extends Response {
    private static final String TAG = "GameBatchCacheResponse";

    public GameBatchCacheResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameBatchCache(@RemoteParam(key = "pkgList", paramType = 1, required = true) String pkgList,
                                @RemoteParam(key = "taskTag", paramType = 1, required = true) String taskTag,
                                @RemoteParam(key = "userAction", paramType = 3) boolean userAction) {
        // Both required strings are screened with z.a before any parsing; a true result for either
        // ends the call with -501.
        if (z.a(taskTag) || z.a(pkgList)) {
            callback(-501, "pkgList and taskTag can not null");
            return;
        }

        String forbidListStr = GameConfig.getInstance().getString("batchCacheForbidList", "");
        List<String> forbidList = null;
        // A missing or malformed forbid list means no restriction: a parse error is only logged
        // and forbidList stays null, so every tag passes.
        if (!z.a(forbidListStr)) {
            try {
                forbidList = JSONObject.parseArray(forbidListStr, String.class);
            } catch (Exception e) {
                LogUtils.logError(TAG, "parse forbidList error", e);
            }
        }
        //如果全量禁止此场景，直接返回错误码
        if (forbidList != null && forbidList.contains(taskTag)) {
            LogUtils.logWarning(TAG, "global forbid this tag:" + taskTag);
            callback(-500, "global config forbid this taskTag:" + taskTag);
            return;
        }

        List<String> pkgListArray = null;
        try {
            //解析pkgList，限制30个
            pkgListArray = JSONObject.parseArray(pkgList, String.class);
        } catch (Exception e) {
            LogUtils.logError(TAG, "parse pkgList error", e);
        }
        // An unparsable list leaves pkgListArray null and gets the same -501 as an over-long one.
        // For example, 31 names fail, while 30 names or an empty array [] pass.
        if (pkgListArray == null || pkgListArray.size() > 30) {
            callback(-501, "pkgList is empty or num over limit");
            return;
        }

        LogUtils.logWarning(TAG, "taskTag:" + taskTag + " userAction:" + userAction);
        // The second argument is the negation of userAction, so a user-triggered request schedules
        // with false and any other with true.
        BatchCacheManager.getInstance().scheduleCache(pkgListArray, !userAction);//userAction表示用户行为触发
        callback(0, "");
    }
}
