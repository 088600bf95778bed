/*
 * Stores an ad privilege time for a user id when one specific package asks. The login check,
 * caller check and freeTime check run in that order. Each one can reply -500 or -501 and stop
 * before anything is stored; otherwise the time is saved and 0 is returned.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcontrol.control.GameAdControlMmkvStore;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

public class GameAdPrivilegeResponse extends Response {

    private static final String TAG = "GameAdPrivilegeResponse";
    private GameAdControlMmkvStore mmkvValueStore;

    public GameAdPrivilegeResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
        // The store instance is fetched once per response object and used by gameAdPrivilege.
        mmkvValueStore = GameAdControlMmkvStore.getInstance();
    }

    @RemoteMethod
    public void gameAdPrivilege(
            @RemoteParam(key = "freeTime", paramType = 2) int freeTime,
            @RemoteParam(key = "openId", paramType = 1) String openId) {
        //如果账号没有登录，直接返回错误码
        boolean isLogin = GameAccountManager.checkLogin(getContext());
        if(!isLogin) {
            callback(-500, "not loging");
            LogUtils.logWtf(TAG, " user is not loging");
            return;
        }
        //如果不是游戏中心调用的，也直接返回错误码
        if(!"com.vivo.minigamecenter".equals(getRequest().getClientPkg())) {
            // Reached for any caller other than the single hard-coded client package.
            callback(-500, "no permission");
            LogUtils.logWtf(TAG, " callingPkg is not gameCenter");
            return;
        }
        //如果free_time=0 也默认为参数错误，游戏中心必须要给有效参数
        if (freeTime == 0) {
            // Only zero is rejected; negative values pass this check and are stored.
            callback(-501, "prarm error");
            LogUtils.logWtf(TAG, " prarms is error");
            return;
        }
        mmkvValueStore.setAdPrivilegeTime(getContext(), openId, freeTime);
        callback(0, null);
    }
}
