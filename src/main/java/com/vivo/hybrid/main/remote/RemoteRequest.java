/*
 * Rebuilds a Request from the JSON text a remote client sends, and exposes the base accessors to
 * the executor in this package. fromJsonString is the only way to build one. It checks the id, key
 * and package, then copies the optional action, the timeout and each non-empty string parameter
 * onto the request, and returns null on any rejected or malformed input.
 */
package com.vivo.hybrid.main.remote;

import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.sdk.Request;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRequest extends Request {
    private RemoteRequest(int id, String requestKey, String clientPkg) {
        super(id, requestKey, clientPkg);
    }

    @Override
    public String getRequestKey() {
        return super.getRequestKey();
    }

    @Override
    public String getClientPkg() {
        return super.getClientPkg();
    }

    @Override
    public String toJsonString() {
        return super.toJsonString();
    }

    /**
     * Returns null for empty text, for a JSONException (getInt, getString and getLong throw one
     * when a field is missing), for a negative id, or for an empty key or package, so callers must
     * null-check the result.
     */
    static RemoteRequest fromJsonString(String requestJson) {
        if(TextUtils.isEmpty(requestJson)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(requestJson);
            int id = jsonObject.getInt("Request_mId");
            String requestKey = jsonObject.getString("Request_mRequestKey");
            String clientPkg = jsonObject.getString("Request_mClientPkg");
            long timeout = jsonObject.getLong("Request_mTimeout");
            // optJSONObject and optString do not throw when the field is absent, so the params and
            // the action stay optional while the four fields above are mandatory.
            JSONObject paramsJson = jsonObject.optJSONObject("Request_mParams");
            String mAction =  jsonObject.optString("Request_mAction");
            if(id < 0 || TextUtils.isEmpty(requestKey) || TextUtils.isEmpty(clientPkg)) {
                return null;
            }
            RemoteRequest request = new RemoteRequest(id, requestKey, clientPkg);
            if(!TextUtils.isEmpty(mAction)){
                request.setAction(mAction);
            }
            request.setTimeout(timeout);
            if(paramsJson != null) {
                Iterator<String> iterator = paramsJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString returns the text form of non-string values, so a numeric param
                    // arrives as a string; entries whose key or value is empty are dropped.
                    String value = paramsJson.optString(key);
                    if(TextUtils.isEmpty(key)|| TextUtils.isEmpty(value)) {
                        continue;
                    }
                    // array values are joined with this separator
                    if(value.contains("__@@__")) {
                        // Example: "a__@@__b" becomes {"a", "b"}, while "a__@@__" becomes {"a"},
                        // because String.split drops trailing empty strings.
                        request.addParam(key, value.split("__@@__"));
                    } else {
                        request.addParam(key, value);
                    }
                }
            }
            return request;
        } catch (JSONException e) {
            Logger.warn("RemoteRequest", "fromJsonString exception: ", e);
        }
        return null;
    }

}
