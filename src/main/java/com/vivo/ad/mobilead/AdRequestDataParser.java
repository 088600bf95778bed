package com.vivo.ad.mobilead;

import com.vivo.ad.model.AdTestConfig;
import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.model.AdRequestData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad strategy answer: {"code": 1, "data": {"adId", "expireTime", "status", "adItems": [{
 * "sourceType", "enable", "appId", "testToast"}]}}. Another code is the server's error.
 */
public class AdRequestDataParser extends AbstractResponseParser {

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
        AdRequestData requestData = new AdRequestData();
        requestData.adId = JsonParserUtil.getString("adId", data);
        requestData.expireTime = JsonParserUtil.getLong("expireTime", data, 0L);
        requestData.status = JsonParserUtil.getInt("status", data, 0);
        JSONArray items = JsonParserUtil.getJSONArray("adItems", data);
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AdTestConfig config = new AdTestConfig();
                config.sourceType = JsonParserUtil.getInt("sourceType", item, 0);
                config.enable = JsonParserUtil.getInt("enable", item, 0);
                config.appId = JsonParserUtil.getString("appId", item);
                config.testToast = JsonParserUtil.getString("testToast", item);
                requestData.adItems.add(config);
            }
        }
        return requestData;
    }
}
