/*
 * Exposes key-value storage to web pages as the "system.storage" feature, with an async and a sync
 * form of set, get, remove, info and clear. invokeInner dispatches on the action name. The async
 * forms read named JSON params ("key", "data") and reply through the request callback, while the
 * sync forms read positional params ("0", "1") and return the Response2 directly. Every operation
 * resolves its store through StorageManager from the request's application context, and all
 * requests share one MessageTask as their extension handler.
 */
package org.brivirel.webviewfeature.data;

import android.text.TextUtils;

import java.util.Set;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.executors.ExtensionHandler;
import org.brivirel.common.executors.MessageTask;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewfeature.data.internal.LocalStorage;
import org.brivirel.webviewfeature.data.internal.StorageManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageFeature extends WebFeatureExtension {

    @Override
    public String getFeatureName() {
        return "system.storage";
    }

    @Override
    public ExtensionHandler getExtensionHandler(Request2 request) {
        return getStorage(request);
    }

    public MessageTask getStorage(Request2 request) {
        return StorageHolder.storage;
    }

    /**
     * Holder idiom: the JVM initialises this class, and so calls BackgroundExecutor.io(), only on
     * first access to the field, and class initialisation runs once.
     */
    private static class StorageHolder {
        private static final MessageTask storage = BackgroundExecutor.io();
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Response2 response = null;
        // An action that matches no branch also returns null.
        if ("setStorage".equals(action)) {
            setStorageAsync(request);
        } else if ("setStorageSync".equals(action)) {
            response = setStorageSync(request);
        } else if ("getStorage".equals(action)) {
            getStorageAsync(request);
        } else if ("getStorageSync".equals(action)) {
            response = getStorageSync(request);
        } else if ("removeStorage".equals(action)) {
            removeStorageAsync(request);
        } else if ("removeStorageSync".equals(action)) {
            response = removeStorageSync(request);
        } else if ("getStorageInfo".equals(action)) {
            getStorageInfoAsync(request);
        } else if ("getStorageInfoSync".equals(action)) {
            response = getStorageInfoSync(request);
        } else if ("clearStorage".equals(action)) {
            clearStorageAsync(request);
        } else if ("clearStorageSync".equals(action)) {
            response = clearStorageSync(request);
        }
        // An async action leaves response null: it answers only through its callback.
        return response;
    }

    private void getStorageAsync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        // optString returns "" for an absent member, so a missing key and an empty key both get
        // the illegal-argument reply without any lookup.
        String key = paramsObject.optString("key");
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }

        // The value is wrapped under "data", unlike getStorageSync, which returns the bare value.
        String value = getStorageFor(request).get(key);
        JSONObject response = new JSONObject();
        response.put("data", value);
        request.getCallback().callback(new Response2(response));

    }

    private Response2 getStorageSync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        String key = paramsObject.optString("0");
        if (TextUtils.isEmpty(key)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define");
        }

        String value = getStorageFor(request).get(key);
        Response2 response = new Response2(value);
        return response;
    }

    private void getStorageInfoAsync(Request2 request) throws JSONException {
        Response2 response = new Response2(buildStorageInfo(request));
        request.getCallback().callback(response);
    }

    private Response2 getStorageInfoSync(Request2 request) throws JSONException {
        return new Response2(buildStorageInfo(request));
    }


    private void setStorageAsync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        String key = paramsObject.optString("key");
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }

        // The write is refused when the store's current size already exceeds 10 * 1024 = 10240,
        // the same figure buildStorageInfo reports as limitSize. The test is strict and made
        // before writing, so a store at exactly 10240 still takes a write of any length.
        if (getStorageFor(request).currentSize() > 10 * 1024) {
            request.getCallback().callback(new Response2(300, "Max size up to 10MB."));
            return;
        }
        // A missing "data" member stores "" through optString rather than failing.
        String value = paramsObject.optString("data");
        boolean res = getStorageFor(request).set(key, value);
        if (res) {
            request.getCallback().callback(Response2.SUCCESS);
        } else {
            request.getCallback().callback(Response2.ERROR);
        }

    }

    private Response2 setStorageSync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        String key = paramsObject.optString("0");
        if (TextUtils.isEmpty(key)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define");
        }

        if (getStorageFor(request).currentSize() > 10 * 1024) {
            return new Response2(300, "Max size up to 10MB.");
        }
        // Positional "1" follows the same rule: if absent, "" is stored.
        String value = paramsObject.optString("1");
        boolean res = getStorageFor(request).set(key, value);
        Response2 response =  res ? Response2.SUCCESS :  Response2.ERROR;
        return response;
    }

    private void removeStorageAsync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        String key = paramsObject.optString("key");
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }
        // Removal always reports success because delete's outcome is not checked, so removing an
        // absent key also succeeds.
        getStorageFor(request).delete(key);
        request.getCallback().callback(Response2.SUCCESS);
    }

    private Response2 removeStorageSync(Request2 request) throws JSONException {
        JSONObject paramsObject = request.getJSONParams();
        String key = paramsObject.optString("0");
        if (TextUtils.isEmpty(key)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "key not define");
        }
        getStorageFor(request).delete(key);
        return Response2.SUCCESS;
    }

    private void clearStorageAsync(Request2 request) {
        // Success is judged by reading length again after clear, not by any result returned from
        // clear.
        getStorageFor(request).clear();
        if (getStorageFor(request).length() == 0) {
            request.getCallback().callback(Response2.SUCCESS);
        } else {
            request.getCallback().callback(Response2.ERROR);
        }
    }

    private Response2 clearStorageSync(Request2 request) {
        getStorageFor(request).clear();
        if (getStorageFor(request).length() == 0) {
            return Response2.SUCCESS;
        }else {
            return Response2.ERROR;
        }
    }

    /**
     * Builds {keys, currentSize, limitSize}, where keys lists every entry key. A null key set
     * yields an empty array.
     */
    private JSONObject buildStorageInfo(Request2 request) throws JSONException {
        Set<String> keySet = getStorageFor(request).entries().keySet();
        JSONArray jsonArray = new JSONArray();
        if (keySet != null) {
            for (String key : keySet) {
                jsonArray.put(key);
            }
        }
        JSONObject responseObject = new JSONObject();
        responseObject.put("keys", jsonArray);
        responseObject.put("currentSize", getStorageFor(request).currentSize());
        responseObject.put("limitSize", 10240);
        return responseObject;
    }


    /**
     * Resolves the store on every call instead of holding it, so one operation such as
     * setStorageAsync looks it up as many as three times.
     */
    private LocalStorage getStorageFor(Request2 request) {
        return StorageManager.getInstance().forRequest(request.getApplicationContext());
    }
}
