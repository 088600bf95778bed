package org.brivirel.vcard.bridge;

import android.content.Context;

import java.util.Map;

import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.runtime.ContextProvider;
import org.brivirel.vcard.runtime.HapEngine;
import org.brivirel.vcard.render.jsruntime.serialize.JsParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of a card to a feature: the action, its parameters as the script passed them, the
 * callback that answers it and the native instance it was made on.
 */
public class RequestContext {
    private String action;
    private Object rawParams;
    private BridgeCallback callback;
    private int instanceId = -1;
    private String callbackId;
    private HostProxy nativeInterface;
    private AppInfoParser appInfo;
    private HapEngine hapEngine;
    private Context context;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getRawParams() {
        return rawParams;
    }

    public void setRawParams(Object rawParams) {
        this.rawParams = rawParams;
    }

    /**
     * The parameters as a JSON object; null when there are none or they are no JSON object.
     */
    public JSONObject getJsonParams() {
        if (rawParams instanceof JsParams) {
            return ((JsParams) rawParams).toJson();
        }
        if (rawParams instanceof JSONObject) {
            return (JSONObject) rawParams;
        }
        if (rawParams instanceof Map) {
            return new JSONObject((Map<?, ?>) rawParams);
        }
        if (rawParams instanceof String) {
            try {
                return new JSONObject((String) rawParams);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The parameters as SerializedParams; null when there are none or they are no object.
     */
    public JsParams getParams() {
        if (rawParams instanceof JsParams) {
            return (JsParams) rawParams;
        }
        JSONObject json = getJsonParams();
        return json == null ? null : new JsParams(json);
    }

    public JsParams getSerializeParams() {
        return getParams();
    }

    public BridgeCallback getCallback() {
        return callback;
    }

    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * The host of the card that made the call; null when the card is shown in no view.
     */
    public HostProxy getNativeInterface() {
        return nativeInterface;
    }

    public void setNativeInterface(HostProxy nativeInterface) {
        this.nativeInterface = nativeInterface;
    }

    /**
     * The manifest of the card that made the call.
     */
    public AppInfoParser getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoParser appInfo) {
        this.appInfo = appInfo;
    }

    /** The engine of the card the call comes from. */
    public HapEngine getHapEngine() {
        return hapEngine;
    }

    public void setHapEngine(HapEngine hapEngine) {
        this.hapEngine = hapEngine;
    }

    /** The context of the card runtime the call runs in. */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The application the call works for: its engine's, else the card's package in the context of
     * the card runtime.
     */
    public ApplicationContext getApplicationContext() {
        if (hapEngine != null) {
            return hapEngine.getApplicationContext();
        }
        Context runtimeContext = context != null ? context : ContextProvider.getInstance().getContext();
        return new ApplicationContext(runtimeContext,
                appInfo != null ? appInfo.getPackage() : runtimeContext.getPackageName());
    }
}
