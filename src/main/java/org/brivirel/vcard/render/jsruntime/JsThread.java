package org.brivirel.vcard.render.jsruntime;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.brivirel.vcard.bridge.ExtensionManager;

/**
 * The thread a card's script is driven from. Callbacks of feature calls are posted to it and fired
 * there.
 */
public abstract class JsThread extends HandlerThread {
    protected final Context context;
    protected Handler handler;

    /**
     * @param remote true when the script runs in the card script service rather than in this
     *               process, as CardJsThread's does
     */
    protected JsThread(Context context, boolean remote) {
        super(remote ? "RemoteJsThread" : "JsThread");
        this.context = context;
    }

    public abstract void postFireCallback(CallbackInfo callback);

    public abstract ExtensionManager getBridgeManager();

    /**
     * The card view's name for CallbackInfo.
     */
    public static class FireCallback extends CallbackInfo {

        public FireCallback(int pageId, String callbackId, Object... params) {
            super(pageId, callbackId, params);
        }
    }
}
