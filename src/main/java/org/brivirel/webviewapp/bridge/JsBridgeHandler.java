package org.brivirel.webviewapp.bridge;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feature bridge of a web app's script: a call from the script names the feature, the action,
 * its params and a callback id; answers go back to the script through its thread's __callback.
 */
public class JsBridgeHandler extends ExtensionManager {

    private final Context context;
    private V8 v8;
    private WebJsThread jsThread;

    public JsBridgeHandler(Context context, V8 v8, WebJsThread jsThread) {
        super(null, null);
        this.context = context;
        this.v8 = v8;
        this.jsThread = jsThread;
    }

    /** Binds the bridge to the app it serves, so feature requests carry its context. */
    public void attach(WebHybridManager hybridManager) {
        this.hybridManager = hybridManager;
    }

    /** Runs one call of the script; a synchronous answer is returned as JSON text, otherwise null. */
    public Object invoke(V8Object call) {
        if (call == null || call.isUndefined()) {
            return null;
        }
        String feature = call.getString("feature");
        String action = call.getString("action");
        String params = call.contains("params") ? String.valueOf(call.get("params")) : null;
        String callbackId = call.contains("callback") ? String.valueOf(call.get("callback")) : null;
        int instanceId = call.contains("instanceId") ? call.getInteger("instanceId") : -1;
        Response2 response = invoke(feature, action, params, callbackId, instanceId);
        return response == null ? null : response.toString();
    }

    @Override
    public void callback(Response2 response, String callbackId) {
        if (jsThread == null || !isValidCallback(callbackId)) {
            return;
        }
        try {
            JSONObject message = response.toJSON();
            message.put("callback", callbackId);
            jsThread.postCallback(message.toString());
        } catch (JSONException e) {
            jsThread.postCallback(response.toString());
        }
    }

    public void release() {
        jsThread = null;
        v8 = null;
        hybridManager = null;
    }
}
