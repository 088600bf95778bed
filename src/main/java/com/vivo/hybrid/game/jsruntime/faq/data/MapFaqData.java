/*
 * Keeps a JSON copy of the latest non-empty string map passed to recordMap; a null or empty map
 * leaves the previous value in place.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import org.json.JSONObject;

public class MapFaqData implements ResultCallback {
    String jsonStr = "";

    public void recordMap(HashMap<String, String> mapHashMap) {
        if (mapHashMap != null && mapHashMap.size() != 0) {
            try {
                // The map is serialized with fastjson, then parsed and reprinted through org.json.
                jsonStr = new JSONObject(JSON.toJSONString(mapHashMap)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getJson() {
        return jsonStr;
    }
}
