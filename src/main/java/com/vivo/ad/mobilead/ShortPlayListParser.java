package com.vivo.ad.mobilead;

import com.vivo.ad.model.DJListData;
import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short-play list answer: {"code": 1, "data": {list}}. Another code is the server's error.
 */
public class ShortPlayListParser extends AbstractResponseParser {

    @Override
    protected Object parseData(JSONObject json) throws AdException, JSONException {
        int code = JsonParserUtil.getInt("code", json, -1);
        if (code != 1) {
            throw new AdException(code, JsonParserUtil.getString("msg", json));
        }
        JSONObject data = JsonParserUtil.getObject("data", json);
        if (data == null) {
            throw new AdException(402123, "没有请求数据");
        }
        return new DJListData(data);
    }
}
