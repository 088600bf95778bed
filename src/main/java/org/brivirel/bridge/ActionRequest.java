package org.brivirel.bridge;

import android.text.TextUtils;

import org.brivirel.render.jsruntime.a.FeatureJsObject;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call of a feature action from a page: the action, its parameters (raw text and script
 * object), where to answer, and the app, engine and host it came from. The extension manager fills
 * it before the feature runs. Getters: action, rawParams, jsonParams (params as JSON), callback,
 * installedAppContext, hapEngine, hybridManager, view, instanceId, jsCallback (callback id),
 * jsParams (script params).
 */
public class ActionRequest {

    private String action;
    private String rawParams;
    private FeatureJsObject jsParams;
    private FeatureCallback callback;
    private ApplicationContext applicationContext;
    private HapEngine hapEngine;
    private HybridManager hybridManager;
    private HybridView view;
    private NativeInterface nativeInterface;
    private String instanceId;
    private String jsCallback;
    private int componentId = -1;

    public String action() {
        return action;
    }

    public String rawParams() {
        return rawParams;
    }

    /** The raw params parsed as JSON, or null when there are none. */
    public JSONObject jsonParams() throws JSONException {
        return TextUtils.isEmpty(rawParams) ? null : new JSONObject(rawParams);
    }

    public FeatureCallback callback() {
        return callback;
    }

    public InstalledAppContext installedAppContext() {
        return applicationContext;
    }

    public HapEngine hapEngine() {
        return hapEngine;
    }

    public HybridManager hybridManager() {
        return hybridManager;
    }

    public HybridView view() {
        return view;
    }

    public String instanceId() {
        return instanceId;
    }

    public String jsCallback() {
        return jsCallback;
    }

    /** The script params: those set, else the raw params' JSON object read once; null when they are none. */
    public FeatureJsObject jsParams() {
        if (jsParams == null && !TextUtils.isEmpty(rawParams)) {
            try {
                jsParams = new FeatureJsObject(new JSONObject(rawParams));
            } catch (JSONException e) {
                return null;
            }
        }
        return jsParams;
    }

    public int componentId() {
        return componentId;
    }

    public NativeInterface nativeInterface() {
        return nativeInterface;
    }

    ApplicationContext applicationContext() {
        return applicationContext;
    }

    public ActionRequest setAction(String action) {
        this.action = action;
        return this;
    }

    public ActionRequest setRawParams(String rawParams) {
        this.rawParams = rawParams;
        return this;
    }

    public ActionRequest setJsParams(FeatureJsObject jsParams) {
        this.jsParams = jsParams;
        return this;
    }

    public ActionRequest setCallback(FeatureCallback callback) {
        this.callback = callback;
        return this;
    }

    public ActionRequest setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        return this;
    }

    public ActionRequest setHapEngine(HapEngine hapEngine) {
        this.hapEngine = hapEngine;
        return this;
    }

    public ActionRequest setHybridManager(HybridManager hybridManager) {
        this.hybridManager = hybridManager;
        return this;
    }

    public ActionRequest setView(HybridView view) {
        this.view = view;
        return this;
    }

    public ActionRequest setNativeInterface(NativeInterface nativeInterface) {
        this.nativeInterface = nativeInterface;
        return this;
    }

    public ActionRequest setInstanceId(String instanceId) {
        this.instanceId = instanceId;
        return this;
    }

    public ActionRequest setJsCallback(String jsCallback) {
        this.jsCallback = jsCallback;
        return this;
    }

    public ActionRequest setComponentId(int componentId) {
        this.componentId = componentId;
        return this;
    }
}
