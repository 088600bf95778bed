/*
 * Parses JSON responses: parseResponse rejects a null object with error code 402123 and hands any
 * other object to the subclass's parseData.
 */
package com.vivo.ad.mobilead;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractResponseParser extends AdConstants {

    protected abstract Object parseData(JSONObject json) throws AdException, JSONException;


    public Object parseResponse(JSONObject json) throws AdException, JSONException {
        Object result = null;
        if (json != null) {
            result = parseData(json);
        } else {
            throw new AdException(402123, "没有请求数据");
        }
        return result;
    }

}
