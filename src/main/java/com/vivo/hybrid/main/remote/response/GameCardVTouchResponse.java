/*
 * Exposed as exported, it opens the VTouch page through VTouchManagerProxy with the requested
 * orientation and passes the page's result string back with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.feature.privately.vtouch.Callback;
import com.vivo.hybrid.game.feature.privately.vtouch.VTouchManagerProxy;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

/**
 * 启动VTouch页面并回传结果
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class GameCardVTouchResponse extends Response {
    public GameCardVTouchResponse(Context context, RemoteRequest request, ResponseCallback cb) {
        super(context, request, cb);
    }

    @RemoteMethod
    public void gameCardVTouch(@RemoteParam(key = "orientation", paramType = 1) String orientation) {
        // The callback is set on the object launchActivity returns, so no reply is sent until
        // vTouchCallback runs. The orientation string is passed on unchecked.
        VTouchManagerProxy.getInstance().launchActivity(orientation).setCallback(new Callback() {
            @Override
            public void vTouchCallback(String result) {
                callback(0, result);
            }
        });
    }
}
