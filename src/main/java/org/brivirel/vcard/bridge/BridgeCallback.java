package org.brivirel.vcard.bridge;

import com.alibaba.fastjson.JSON;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.JsThread;

/**
 * Answers a feature call: the response goes to the script callback of the page that made the
 * call, fired on the JS thread.
 */
public class BridgeCallback {
    private final JsThread jsThread;
    private final int pageId;
    private final String callbackId;

    public BridgeCallback(JsThread jsThread, int pageId, String callbackId) {
        this.jsThread = jsThread;
        this.pageId = pageId;
        this.callbackId = callbackId;
    }

    /**
     * The script gets {code, content}.
     */
    public void callback(BridgeResponse response) {
        jsThread.postFireCallback(
                new CallbackInfo(pageId, callbackId, JSON.parse(response.toString())));
    }

    public void respond(BridgeResponse response) {
        callback(response);
    }
}
