package com.vivo.ad.model;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

/**
 * 落地页配置: the web page a reward video shows at its end, whether it is on (1) and for how many
 * seconds.
 */
public class EndPageConfig {
    private final int enableState;
    private final String url;
    private final int showSeconds;

    public EndPageConfig(JSONObject json) {
        enableState = JsonParserUtil.getInt("enableState", json, 0);
        url = JsonParserUtil.getString("url", json);
        showSeconds = JsonParserUtil.getInt("showSeconds", json, 0);
    }

    public int getEnableState() {
        return enableState;
    }

    public String getUrl() {
        return url;
    }

    public int getShowSeconds() {
        return showSeconds;
    }
}
