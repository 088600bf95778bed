/*
 * Models a recommendation topic: an image, name, introduction and a list of QuickAppEntry items,
 * parsed from a server response whose fields sit under a value object. defaultTopic carries only
 * the bundled QuickAppEntry.defaultApps and leaves its other fields null.
 */
package org.dornetor.vivo.main.company.recommend.topic;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快应用话题
 */
public class QuickAppTopic {
    /**
     * 图片
     */
    private String imageUrl;
    /**
     * 话题名称
     */
    private String topicName;
    /**
     * 介绍
     */
    private String introduction;
    /**
     * 话题下的应用列表
     */
    private List<QuickAppEntry> apps;
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<QuickAppEntry> getApps() {
        return apps;
    }
    public void setApps(List<QuickAppEntry> apps) {
        this.apps = apps;
    }


    /**
     * Built once at class load; it shares the list instance of QuickAppEntry.defaultApps, so a
     * change to either list shows in both.
     */
    public static final QuickAppTopic defaultTopic = createDefault();

    private static QuickAppTopic createDefault() {
        QuickAppTopic topic = new QuickAppTopic();
        topic.setApps(QuickAppEntry.defaultApps);
        return topic;
    }

    /**
     * Unlike the opt calls, getJSONObject and getJSONArray throw JSONException when value or apps
     * is missing, and any entry that fails in QuickAppEntry.fromJson aborts the whole parse. An
     * empty apps array leaves apps null rather than an empty list.
     */
    public static QuickAppTopic fromJson(JSONObject jsonObject) throws JSONException{
        MiscUtils.requireNonNull(jsonObject);
        jsonObject = jsonObject.getJSONObject("value");
        QuickAppTopic topic = new QuickAppTopic();
        topic.setImageUrl(jsonObject.optString("image_url"));
        topic.setTopicName(jsonObject.optString("topic_name"));
        topic.setIntroduction(jsonObject.optString("introduction"));
        JSONArray jsonArray = jsonObject.getJSONArray("apps");
        if(jsonArray != null && jsonArray.length() > 0) {
            List<QuickAppEntry> apps = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                apps.add(QuickAppEntry.fromJson(jsonArray.getJSONObject(i)));
            }
            topic.setApps(apps);
        }
        return topic;
    }
}
