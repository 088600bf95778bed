/*
 * Reads the platform type and its load parameter string from one JSON object at construction, and
 * since there are no setters both values stay fixed afterwards.
 */
package com.vivo.ad.model;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class LoadConfig
{
    /**
     * 广告加载平台
     */
    private int sourceType;
    /**
     * 加载广告参数信息
     */
    private String loadParam;

    public LoadConfig(JSONObject json)
    {
        sourceType = JsonParserUtil.getInt("sourceType", json);
        loadParam = JsonParserUtil.getString("loadParam", json);
    }

    public String getLoadParam() {
        return loadParam;
    }

    public int getSourceType() {
        return sourceType;
    }
}
