/*
 * Turns a JSON reply carrying "code" and "msg" into a result object, where code 0 means success
 * and -1 means no code was read. It also checks whether a Bundle's "urlVersion" is at least 2.
 */
package com.vivo.hybrid.main.dispatch;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {
    private int code;
    private String message;

    /**
     * The -1 default is the value hasCode treats as "no code present".
     */
    private ApiResult() {
        this(-1, "");
    }

    private ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean hasCode() {
        return code != -1;
    }

    /**
     * Null, empty or malformed JSON yields code -1 with an empty message, and so does a JSON
     * object without "code". For example, {"code":0,"msg":"ok"} gives isSuccess() true.
     */
    public static ApiResult parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject callElf = new JSONObject(json);
                return new ApiResult(callElf.optInt("code", -1), callElf.optString("msg", ""));
            } catch (JSONException exception) {
                // ignore
            }
        }
        return new ApiResult();
    }

    public static boolean isUrlVersionSupported(final Bundle pack) {
        if (null == pack) {
            return false;
        }
        // A missing key counts as version 1, so the check fails. A value of 2 or more passes.
        return pack.getInt("urlVersion", 1) >= 2;
    }
}
