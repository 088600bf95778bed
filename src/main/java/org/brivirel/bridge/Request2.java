package org.brivirel.bridge;

import android.content.Context;
import android.text.TextUtils;

import org.brivirel.render.jsruntime.serialize.JsObject;
import org.brivirel.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

/** The request of an, under the readable names the features of the web-view runtime call. */
public class Request2 extends ActionRequest {

    public String getAction() {
        return action();
    }

    public String getRawParams() {
        return rawParams();
    }

    public String getParamsString() {
        return rawParams();
    }

    public JSONObject getJSONParams() throws JSONException {
        return jsonParams();
    }

    public JSONObject getJsonParams() throws JSONException {
        return jsonParams();
    }

    /** The params as JSON, an empty object when they are missing or not JSON. */
    public JSONObject getParams() {
        try {
            JSONObject params = jsonParams();
            return params == null ? new JSONObject() : params;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONObject getArgs() {
        return getParams();
    }

    public JsObject getJSParams() {
        return jsParams();
    }

    public JsObject getSerializeParams() {
        return jsParams();
    }

    public Callback2 getCallback() {
        return (Callback2) callback();
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext();
    }

    public ApplicationContext getAppContext() {
        return applicationContext();
    }

    public HapEngine getHapEngine() {
        return hapEngine();
    }

    public HybridManager getHybridManager() {
        return hybridManager();
    }

    public HybridView getView() {
        return view();
    }

    public HybridView getHybridView() {
        return view();
    }

    /** The Android view the request's app runs in, null without a view. */
    public android.view.View getWebView() {
        return view() == null ? null : view().getWebView();
    }

    public NativeInterface getNativeInterface() {
        return nativeInterface();
    }

    public ActivityHost getHost() {
        return hybridManager() == null ? null : hybridManager().getHost();
    }

    /** The instance the action addresses, or -1 when it names none. */
    public int getInstanceId() {
        String id = instanceId();
        return TextUtils.isEmpty(id) ? -1 : Integer.parseInt(id);
    }

    public int getComponentId() {
        return componentId();
    }

    public String getJsCallback() {
        return jsCallback();
    }

    /** Where the request comes from: the app that made it and the page it was made on. */
    public Source getSource() {
        return new Source();
    }

    /** The app and page a request comes from. */
    public class Source {

        /** The package of the app that made the request, null without an app context. */
        public String getPackageName() {
            ApplicationContext context = applicationContext();
            return context == null ? null : context.getPackage();
        }

        /** The context of the app that made the request: its app context's, else the activity. */
        public Context getContext() {
            ApplicationContext context = applicationContext();
            if (context != null && context.getContext() != null) {
                return context.getContext();
            }
            return hybridManager() == null ? null : hybridManager().getActivity();
        }

        /** The id of the page that made the request (its instance), null when it names none. */
        public String getPageId() {
            return instanceId();
        }
    }
}
