/*
 * Parses a JSON result by taking its "value" object and serializing it back to a string, so parse
 * hands callers a String typed as Object.
 */
package com.vivo.hybrid.common;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.log.Logger;

public class DistributionParser extends JsonResultParser {
    @Override
    public Object parse(JSONObject result) throws JSONException {
        return parseContent(result);
    }

    public String parseContent(JSONObject result) throws JSONException {
        // A missing or non-object "value" makes getJSONObject throw JSONException, which
        // propagates out of parse.
        JSONObject contentJsonObj = result.getJSONObject("value");
        String contentJson = "";
        if (contentJsonObj != null) {
            contentJson = contentJsonObj.toString();
            return contentJson;
        } else {
            Logger.error("DistributionParser", "parse contentJsonObj is null");
            return contentJson;
        }
    }
}
