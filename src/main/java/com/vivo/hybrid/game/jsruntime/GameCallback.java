/*
 * Returns bridge responses to JavaScript through GameRuntime.jsCallback. It is built with null for
 * the first two Callback arguments and uses the inherited callback id and mode.
 */
package com.vivo.hybrid.game.jsruntime;

import com.vivo.hybrid.game.bridge.Extension;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Callback;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

public class GameCallback extends Callback {

    public GameCallback(String callbackId, Extension.Mode mode) {
        super(null, null, callbackId, mode);
    }

    @Override
    public boolean isValid() {
        return AsyncDispatcher.isValid(mJsCallback);
    }

    @Override
    public void callback(Response response, boolean keepCallback) {
        if (!isValid()) {
            return;
        }
        // Responses for callbacks that AsyncDispatcher deems invalid are dropped. CALLBACK mode
        // delivers every response; other modes let only the first through the compareAndSet.
        if (mMode == Extension.Mode.CALLBACK || mIsCalled.compareAndSet(false, true)) {
            GameRuntime.getInstance().jsCallback(response, mJsCallback, keepCallback);
        }
    }
}
