package org.brivirel.vcard.render.jsruntime.multiprocess;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.KeyguardHelper;
import org.brivirel.vcard.ipc.CardV8Listener;
import org.brivirel.vcard.render.jsruntime.CardJsThread;
import org.brivirel.vcard.runtime.HapEngine;

/**
 * A card view's runtime as the script engine's service sees it: the service hands the script's
 * native calls, bridge calls, console and router calls and errors back to the card's JS thread
 * through it.
 */
public class RemoteRuntime extends CardV8Listener.CardV8ListenerStub {
    private static final String TAG = "RemoteRuntime";

    private volatile CardJsThread jsThread;

    public RemoteRuntime(CardJsThread jsThread) {
        this.jsThread = jsThread;
    }

    @Override
    public boolean isReady() {
        CardJsThread thread = jsThread;
        return thread != null && thread.isAlive() && !thread.isDestroying();
    }

    /** The script's console and router calls. */
    @Override
    public void dispatchEvent(String method, String args) {
        CardJsThread thread = jsThread;
        if (thread != null) {
            thread.processAsyncMethod(method, args);
        }
    }

    /** The script's render calls of a page. */
    @Override
    public void onMessage(int handlerId, String content) {
        CardJsThread thread = jsThread;
        if (thread != null) {
            thread.dispatchNative(handlerId, content);
        }
    }

    /**
     * A feature call (JsBridge.invoke) or a module call ("module.invoke" with module, action and
     * params), answered at once.
     */
    @Override
    public String invokeWithResult(String method, String params) {
        CardJsThread thread = jsThread;
        if (thread == null) {
            return null;
        }
        if ("module.invoke".equals(method)) {
            JSONObject call = JSONObject.parseObject(params);
            BridgeResponse response = thread.getBridgeManager().invoke(call.getString("module"),
                    call.getString("action"), call.getString("params"), null, -1);
            return response == null || response.getContent() == null ? null : response.getContent().toString();
        }
        return thread.processSyncMethod(method, params);
    }

    /** A script error: its message and stack. */
    @Override
    public void onScriptError(String message, String stack) {
        CardJsThread thread = jsThread;
        if (thread != null) {
            thread.onScriptError(message, stack);
        }
    }

    /** The script opens an app page: started once the device is unlocked. */
    @Override
    public void onOpenIntent(String type, Intent intent) {
        CardJsThread thread = jsThread;
        if (thread == null || thread.getRootView() == null) {
            CardLogger.info(TAG, "onOpenIntent: no card view");
            return;
        }
        HapEngine engine = thread.getRootView().getHapEngine();
        KeyguardHelper.getInstance().openActivityAfterUnlock(thread.getRootView().getContext(), intent,
                engine.getHostId(), engine.getPackage());
    }

    public void release() {
        jsThread = null;
    }
}
