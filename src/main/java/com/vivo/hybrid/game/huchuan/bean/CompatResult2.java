/*
 * Holds a result with support, code, data, permissions and extra fields, filled through setters
 * and turned into a JSON string by toJson.
 */
package com.vivo.hybrid.game.huchuan.bean;

import java.io.Serializable;

import com.vivo.logging.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatResult2 implements Serializable {
    /**
     * Defaults to 1 when setSupport is never called.
     */
    private int support = 1;
    private int code;
    private int data;
    private String[] permissions;
    private Object extra;

    public void setSupport(int support) {
        this.support = support;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(final int data) {
        this.data = data;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("support", support);
            jsonObject.put("code", code);
            jsonObject.put("data", data);
            // The permissions key is left out entirely when the array is null or empty.
            if (permissions != null && permissions.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String permission : permissions) {
                    jsonArray.put(permission);
                }
                jsonObject.put("permissions", jsonArray);
            }
            // extra has no setter here. When it is null, org.json's put removes the key, so the
            // output has no extra field.
            jsonObject.put("extra", extra);
        } catch (JSONException e) {
            LogUtils.logError("CompatResult", "toJson JsonException", e);
        }
        return jsonObject.toString();
    }
}
