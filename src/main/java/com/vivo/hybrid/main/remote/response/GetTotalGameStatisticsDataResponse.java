/*
 * Returns a game's overall statistics as fastjson JSON, then asks GameAppManager to report history
 * game time. Unlike the date-range request it checks no input and answers with code 0, with null
 * data when the model returns nothing.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsInfo;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsModel;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;

/**
 * 获取游戏总体的各种数据
 * 游戏内调用
 */
public class GetTotalGameStatisticsDataResponse extends Response{

    public GetTotalGameStatisticsDataResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void getTotalGameStatisticsData(@RemoteParam(key = "packageName", paramType = 1) String packageName){

        GameStatisticsInfo info = GameStatisticsModel.getTotalStatisticsData(getContext(), packageName);
        String jsonString = info != null ? JSON.toJSONString(info) : null;
        // The reply goes out before reportHistoryGameTime runs, so reporting does not hold up the
        // caller.
        callback(0, jsonString);
        //上报statistics
        GameAppManager.getInstance().reportHistoryGameTime(getContext(), "");
    }
}
