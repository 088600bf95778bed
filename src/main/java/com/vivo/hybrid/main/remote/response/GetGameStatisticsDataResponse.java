/*
 * Returns a game's statistics for a date range, serialized with fastjson, and then starts a
 * statistics report. isTimeLimited checks both date strings first. A malformed or reversed range
 * answers -501 and skips the query. The same strings are then turned into ints for
 * GameStatisticsModel.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.vivo.hybrid.game.alive.AliveSubManager;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsInfo;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsModel;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 获取游戏在限定日期之间的各种时间数据
 * 游戏内调用
 */
public class GetGameStatisticsDataResponse extends Response {

    public GetGameStatisticsDataResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void getGameStatisticsData(@RemoteParam(key = "packageName", paramType = 1) String packageName,
                                      @RemoteParam(key = "startDate", paramType = 1) String startDate,
                                      @RemoteParam(key = "endDate", paramType = 1) String endDate) {
        // Both dates must parse as yyyyMMdd and the end must not be earlier than the start.
        boolean timeLimited = isTimeLimited(startDate, endDate);
        if (!timeLimited) {
            callback(-501, null);
            return;
        }
        // The yyyyMMdd digits become plain ints, which sort in the same order as the dates they
        // spell.
        List<GameStatisticsInfo> infoList = GameStatisticsModel.getGameStatisticsData(getContext(), packageName, Integer.valueOf(startDate), Integer.valueOf(endDate));
        // A null or empty list replies with null data, not an empty JSON array.
        String jsonString = infoList != null && infoList.size() > 0 ? JSON.toJSONString(infoList) : null;
        callback(0, jsonString);
        //上报statistics
        AliveSubManager.getInstance().startSubService();
        GameAppManager.getInstance().reportHistoryGameTime(getContext(), "");
    }

    private boolean isTimeLimited(String startString, String endString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible fields such as month 13 instead of rolling them
        // into the next year.
        formatter.setLenient(false);
        Date startDate;
        Date endDate;
        try {
            startDate = formatter.parse(startString);
            endDate = formatter.parse(endString);
        } catch (ParseException e) {
            return false;
        }
        // Equal start and end dates pass; only an end before the start fails.
        return !endDate.before(startDate);
    }

}
