package com.vivo.hybrid.main.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.main.apps.AppItem;

/**
 * Parses the "value" object of a JSON response into an app item.
 */
public class AppInfoParser extends JsonResultParser {
    @Override
    public Object parse(JSONObject response) throws JSONException {
        return parseAppInfo(response);
    }

    /**
     * Throws JSONException when "value" is missing or is not an object. parse delegates here.
     */
    public AppItem parseAppInfo(JSONObject response) throws JSONException {
        return AppItem.fromJson(response.getJSONObject("value"));
    }
}
