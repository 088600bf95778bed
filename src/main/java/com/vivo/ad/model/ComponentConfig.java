package com.vivo.ad.model;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

/**
 * 组件配置: the interactive component an ad carries, by its id (sent with the slide report).
 */
public class ComponentConfig {
    private final String id;

    public ComponentConfig(JSONObject json) {
        id = JsonParserUtil.getString("id", json);
    }

    public String getId() {
        return id;
    }
}
