/*
 * Parser for download-URL replies. It pulls the value object out of the result JSON and returns it
 * re-serialized as a string, which GameWlanCacheService then turns into a GameItem. A missing
 * value key makes getJSONObject throw JSONException.
 */
package com.vivo.hybrid.qgame.cache;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueJsonParser extends JsonResultParser {

    @Override
    public Object parse(JSONObject resultJsonObj) throws JSONException {
        return parseValue(resultJsonObj);
    }

    public String parseValue(JSONObject resultJsonObj) throws JSONException {
        JSONObject contentJsonObj = resultJsonObj.getJSONObject("value");

        if (contentJsonObj == null) {
            LogUtils.logWtf("GameAppDetailParser", "parse contentJsonObj is null");
            return "";
        }
        return contentJsonObj.toString();
    }
}
