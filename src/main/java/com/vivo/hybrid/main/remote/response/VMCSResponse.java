/*
 * Bridges two remote methods to VmcsHelper: a query for fake-notification support and a
 * subscription call controlled by the enable flag. Neither answers synchronously; each hands
 * VmcsHelper a lambda that logs the result and forwards its code and message unchanged as the
 * remote callback, so the reply arrives only when VmcsHelper invokes it.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.msgcenter.VmcsHelper;

public class VMCSResponse extends Response {
    private static final String TAG = "VMCSResponse";

    private static final String RESPONSE_ACTION_IS_SUPPORT_FAKE_NOTIFY = "isSupportFakeNotify";
    private static final String RESPONSE_ACTION_SUBSCRIBE = "subscribe";

    private static final String RESPONSE_PARAM_ENABLE = "enable";
    private static final String RESPONSE_PARAM_USER_ID = "userId";
    private static final String RESPONSE_PARAM_TOPIC_TYPE = "topicType";
    private static final String RESPONSE_PARAM_TOPIC = "topic";
    private static final String RESPONSE_PARAM_ID = "id";
    private static final String RESPONSE_PARAM_KEY = "key";
    private static final String RESPONSE_PARAM_PKG_NAME = "pkgName";
    private static final String RESPONSE_PARAM_VERSION = "version";

    public VMCSResponse(Context c, RemoteRequest request, ResponseCallback responseCallback) {
        super(c, request, responseCallback);
    }

    @RemoteMethod(name = RESPONSE_ACTION_IS_SUPPORT_FAKE_NOTIFY)
    public void isSupportFakeNotify() {
        VmcsHelper.getInstance().querySupportNotify((code, msg) -> {
            Logger.debug(TAG, "isSupportFakeNotify: code=" + code + ", msg=" + msg);
            callback(code, msg);
        });
    }

    @RemoteMethod(name = RESPONSE_ACTION_SUBSCRIBE)
    public void subscribe(@RemoteParam(key = RESPONSE_PARAM_ENABLE, paramType = 3) boolean enable,
                          @RemoteParam(key = RESPONSE_PARAM_USER_ID, paramType = 2) int userId,
                          @RemoteParam(key = RESPONSE_PARAM_TOPIC_TYPE, paramType = 2) int topicType,
                          @RemoteParam(key = RESPONSE_PARAM_TOPIC, paramType = 1) String topic,
                          @RemoteParam(key = RESPONSE_PARAM_ID, paramType = 2) int id,
                          @RemoteParam(key = RESPONSE_PARAM_KEY, paramType = 1) String key,
                          @RemoteParam(key = RESPONSE_PARAM_PKG_NAME, paramType = 1) String pkgName,
                          @RemoteParam(key = RESPONSE_PARAM_VERSION, paramType = 2) int version) {

        // All eight params are forwarded in declaration order with no validation here.
        VmcsHelper.getInstance().subscribeOrUnsubscribe(enable, userId, topicType, topic, id, key, pkgName, version, (code, msg) -> {
            Logger.debug(TAG, "subscribe: VMCS sdk callback code=" + code + ", msg=" + msg);
            callback(code, msg);
        });
    }
}
