/*
 * Turns a server response whose data field is an array of game objects into a list of
 * WlanCacheGameInfo, and saves a non-empty response as the stored cache list. parseData and parse
 * route the JsonResultParser entry points to the string form and the object form.
 */
package com.vivo.hybrid.qgame.cache;

import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WlanCacheListParser extends JsonResultParser {
    public WlanCacheListParser() {
    }

    @Override
    public Object parseData(String rawJson) throws CryptoException, JSONException {
        return this.parseJsonString(rawJson);
    }

    @Override
    public Object parse(JSONObject content) throws JSONException {
        return this.parseJsonObject(content);
    }

    public ArrayList<WlanCacheGameInfo> parseJsonString(String contentJson) throws CryptoException, JSONException {
        JSONObject jsonObject = new JSONObject(contentJson);
        return this.parseJsonObject(jsonObject);
    }

    /**
     * getJSONArray throws if data is missing or is not an array. getJSONObject throws if an
     * element is not an object, so one bad entry fails the whole parse.
     */
    public ArrayList<WlanCacheGameInfo> parseJsonObject(JSONObject contentJsonObj) throws JSONException {
        JSONArray contents = contentJsonObj.getJSONArray("data");
        ArrayList<WlanCacheGameInfo> contentList = new ArrayList();
        if (contents != null && contents.length() > 0) {
            LogUtils.logWarning("WlanCacheListParser", "contentJsonObj != null");
            // The whole response object is stored, not just the array, because
            // GameWlanCacheManager reads it back through this same parser. An empty array stores
            // nothing and leaves any earlier list in place.
            GameWlanCacheManager.getInstance().putString("prefs.wlan_cache_server_list", contentJsonObj.toString());
            int length = contents.length();

            for(int i = 0; i < length; ++i) {
                JSONObject contentObj = contents.getJSONObject(i);
                if (contentObj != null) {
                    WlanCacheGameInfo info = WlanCacheGameInfo.fromJson(contentObj);
                    LogUtils.logWarning("WlanCacheListParser", "i " + i + " info " + info.getGameName());
                    contentList.add(info);
                }
            }

            return contentList;
        } else {
            LogUtils.logWarning("WlanCacheListParser", "contentJsonObj == null");
            return contentList;
        }
    }
}
