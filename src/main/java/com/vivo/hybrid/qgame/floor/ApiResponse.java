/*
 * Turns a JSON reply with "code" and "msg" into a response that succeeds only when code is 0, and
 * reads a "urlVersion" flag from a Bundle.
 */
package com.vivo.hybrid.qgame.floor;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private int mCode;
    private String mMsg;

    /**
     * Used for empty or unparsable input: code -1 with an empty message, so isSuccess() is false.
     */
    private ApiResponse() {
        this(-1, "");
    }

    private ApiResponse(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public static ApiResponse fromJson(String api) {
        if (!TextUtils.isEmpty(api)) {
            try {
                JSONObject json = new JSONObject(api);
                // A missing "code" reads as -1, so {"msg":"ok"} is not a success.
                return new ApiResponse(json.optInt("code", -1), json.optString("msg", ""));
            } catch (JSONException e) {
                // malformed JSON falls back to the default response
            }
        }

        return new ApiResponse();
    }

    public static boolean isNewUrlVersion(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        // A bundle without "urlVersion" counts as version 1.
        return bundle.getInt("urlVersion", 1) >= 2;
    }
}
