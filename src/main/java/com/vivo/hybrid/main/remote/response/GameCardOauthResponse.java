/*
 * Exposed as exported, it starts the account authorization activity through AccountManagerProxy
 * with the six request strings. When the proxy invokes onOauthCallback, it forwards the result
 * string to the remote caller with code 0. No parameter is marked required and none is checked
 * here, so null values go straight to the proxy.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.feature.service.account.AccountManagerProxy;
import com.vivo.hybrid.game.feature.service.account.Callback;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

/**
 * 快应用游戏授权
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class GameCardOauthResponse extends Response {
    private static final String TAG = "GameCardOauthResponse";

    public GameCardOauthResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameCardOauth(@RemoteParam(key = "appId", paramType = 1) String appId,
                                 @RemoteParam(key = "redirectUri", paramType = 1) String redirectUri,
                                 @RemoteParam(key = "scope", paramType = 1) String scope,
                                 @RemoteParam(key = "type", paramType = 1) String type,
                                 @RemoteParam(key = "state", paramType = 1) String state,
                                 @RemoteParam(key = "orientation", paramType = 1) String orientation) {
        LogUtils.logInfo(TAG, "OauthResponse:  " + appId + "  " + redirectUri + "  " + scope + "  " + type + " " + state + " " + orientation);
        // The callback is registered on the shared proxy instance after launchActivity returns.
        // Its result is the only reply this method sends, and it always carries code 0.
        AccountManagerProxy.getInstance().launchActivity(appId, redirectUri, scope, type, state, orientation);
        AccountManagerProxy.getInstance().setCallback(new Callback() {
            @Override
            public void onOauthCallback(String result) {
                callback(0, result);
            }
        });
    }
}
