/*
 * Declares the hooks a request task uses to register, remove, look up and fire callback contexts
 * on its owning feature, plus two hooks that receive progress and completion requests.
 */
package com.vivo.hybrid.game.feature.network;

import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;

/**
 * 提供接口，用于CallbackContext注册、反注册、执行Callback回调，以及获取CallbackContext
 */
public interface WebCallbackContextListener {
    public void onPutCallbackContext(CallbackContext callbackContext);
    public void onPutProgressCallback(Request request);
    public void onPutCompleteCallback(Request request);
    public void onRemoveCallbackContext(String callbackId);
    public void onRunCallbackContext(String callbackId, int code, Object data);
    CallbackContext onGetCallbackContext(String callbackId);
}
