/*
 * Abstract base for game callback contexts; it forwards the holder, callback id and request to
 * CallbackContext.
 */
package com.vivo.hybrid.game.jsruntime;

import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContextHolder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;

public abstract class GameCallbackContext extends CallbackContext {

    public GameCallbackContext(
            CallbackContextHolder holder, String callbackId, Request request, boolean keepCallback) {
        // The last superclass argument is always false.
        super(holder, callbackId, request, false);
    }
}
