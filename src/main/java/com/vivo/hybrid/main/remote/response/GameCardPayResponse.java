/*
 * Exposed as exported, it starts a payment through PayAssistManager and relays the result string
 * to the remote caller with code 0 once payCallback fires. The method itself returns without
 * replying.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.payassist.PayAssistManager;
import com.vivo.hybrid.game.payassist.PayCallback;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

/**
 * 游戏支付的业务处理
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class GameCardPayResponse extends Response {
    private static final String TAG = "GameCardPayResponse";

    public GameCardPayResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameCardPay(@RemoteParam(key = "appId", paramType = 1) String appId,
                             @RemoteParam(key = "payInfoRaw", paramType = 1) String payInfoRaw,
                             @RemoteParam(key = "userInfo", paramType = 1) String userInfo,
                             @RemoteParam(key = "orientation", paramType = 1) String orientation) {
        LogUtils.logInfo(TAG, "gameCardPay:  " + appId + ", orientation:" + orientation + ", payInfoRaw: " + payInfoRaw);
        // startPay receives orientation before userInfo, which is not the order of this method's
        // parameters. The callback is attached to the object startPay returns.
        PayAssistManager.getInstance().startPay(appId, payInfoRaw, orientation, userInfo).setPayCallback(new PayCallback() {
            @Override
            public void payCallback(String result) {
                callback(0, result);
            }
        });
    }
}
