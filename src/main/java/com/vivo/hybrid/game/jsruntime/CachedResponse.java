/*
 * Extends the bridge Response so that its JSON form carries an extra "ab_keyname" field with the
 * key name given at construction or through setKeyName.
 */
package com.vivo.hybrid.game.jsruntime;

import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在response中添加keyName属性
 */
public class CachedResponse extends Response {

    private String mKeyName;

    public CachedResponse(Object data, String keyName) {
        super(data);
        setKeyName(keyName);
    }

    /**
     * Same as the two-argument form, but it also records a length on the base Response.
     */
    public CachedResponse(Object data, String keyName, long length) {
        super(data);
        setLength(length);
        setKeyName(keyName);
    }

    public void setKeyName(String keyName) {
        mKeyName = keyName;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject resultObj = super.toJSON();

        try {
            // The field is added only when the base JSON is non-null and the key name is
            // non-empty. A JSONException is printed, and the base object is returned without the
            // field.
            if (resultObj != null) {
                if (!TextUtils.isEmpty(mKeyName)) {
                    resultObj.put("ab_keyname", mKeyName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultObj;
    }
}
