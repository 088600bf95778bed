package com.vivo.ad.mobilead;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device-id report answer: the server's code, an Integer.
 */
public class DeviceIdParser extends AbstractResponseParser {

    @Override
    protected Object parseData(JSONObject json) throws AdException, JSONException {
        return JsonParserUtil.getInt("code", json, -1);
    }
}
