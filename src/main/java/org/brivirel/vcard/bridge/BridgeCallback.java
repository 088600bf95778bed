package org.brivirel.vcard.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.JsThread;
import org.brivirel.vcard.render.jsruntime.multiprocess.ServiceCallback;

/**
 * Answers a feature call: the response goes to the script callback of the page that made the
 * call, fired on the JS thread.
 */
public class BridgeCallback {
    private final JsThread jsThread;
    private final ServiceCallback runtime;
    private final int pageId;
    private final String callbackId;

    public BridgeCallback(JsThread jsThread, int pageId, String callbackId) {
        this.jsThread = jsThread;
        this.runtime = null;
        this.pageId = pageId;
        this.callbackId = callbackId;
    }

    /**
     * A feature the script engine's process runs for a runtime itself: the answer goes to that
     * runtime as its fireCallback message (7), with no page (-1), since the call names none.
     */
    public BridgeCallback(ServiceCallback runtime, String callbackId) {
        this.jsThread = null;
        this.runtime = runtime;
        this.pageId = -1;
        this.callbackId = callbackId;
    }

    /**
     * The script gets {code, content}.
     */
    public void callback(BridgeResponse response) {
        if (runtime != null) {
            JSONObject message = new JSONObject();
            message.put("functionName", "fireCallback");
            message.put("pageId", pageId);
            message.put("callbackId", callbackId);
            JSONArray params = new JSONArray();
            params.add(JSON.parse(response.toString()));
            message.put("params", params.toJSONString());
            runtime.postFunction(7, message.toJSONString());
            return;
        }
        jsThread.postFireCallback(
                new CallbackInfo(pageId, callbackId, JSON.parse(response.toString())));
    }

    public void respond(BridgeResponse response) {
        callback(response);
    }
}
