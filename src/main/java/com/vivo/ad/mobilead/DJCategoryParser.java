package com.vivo.ad.mobilead;

import com.vivo.ad.model.DJCategoryData;
import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The short-play category answer: {"code": 1, "data": [category, ...]}, a list of DJCategoryData
 * trees. Another code is the server's error.
 */
public class DJCategoryParser extends AbstractResponseParser {

    @Override
    protected Object parseData(JSONObject json) throws AdException, JSONException {
        int code = JsonParserUtil.getInt("code", json, -1);
        if (code != 1) {
            throw new AdException(code, JsonParserUtil.getString("msg", json));
        }
        List<DJCategoryData> categories = new ArrayList<>();
        JSONArray data = JsonParserUtil.getJSONArray("data", json);
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    categories.add(new DJCategoryData(item));
                }
            }
        }
        return categories;
    }
}
