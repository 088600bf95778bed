/*
 * Carries a recommendation topic, parsed from a JSON response whose fields sit under a value
 * object, together with its list of apps. If the value object or the apps array is missing,
 * getJSONObject or getJSONArray throws JSONException.
 */
package com.vivo.hybrid.main.company.recommend.model;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo {

    private String imageUrl;
    private String topicName;
    private String introduction;
    private List<RecommendApp> apps;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<RecommendApp> getApps() {
        return apps;
    }

    public void setApps(List<RecommendApp> apps) {
        this.apps = apps;
    }

    private static TopicInfo createEmpty() {
        TopicInfo topicInfo = new TopicInfo();
        // The shared static list is set directly, so every holder of EMPTY sees the same five
        // apps.
        topicInfo.setApps(RecommendApp.APPS);
        return topicInfo;
    }

    // Fallback topic holding the built-in app list
    public static final TopicInfo EMPTY = createEmpty();

    public static TopicInfo fromJson(JSONObject jsonObject) throws JSONException {
        MiscUtils.requireNonNull(jsonObject);
        jsonObject = jsonObject.getJSONObject("value");
        TopicInfo topic = new TopicInfo();
        topic.setImageUrl(jsonObject.optString("image_url"));
        topic.setTopicName(jsonObject.optString("topic_name"));
        topic.setIntroduction(jsonObject.optString("introduction"));
        String key = "apps";
        JSONArray jsonArray = jsonObject.getJSONArray(key);
        // An empty apps array leaves apps null, which the presenter treats as nothing to show.
        if (jsonArray != null && jsonArray.length() > 0) {
            List<RecommendApp> apps = new ArrayList<>(jsonArray.length());
            for (int index = 0; index < jsonArray.length(); ++index) {
                // Each element must be a JSON object; otherwise getJSONObject throws and the whole
                // parse fails.
                apps.add(RecommendApp.fromJson(jsonArray.getJSONObject(index)));
            }
            topic.setApps(apps);
        }
        return topic;
    }
}
