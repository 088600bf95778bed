package org.brivirel.a;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A native ad as the page gets it: its id, texts, images, source and type. */
public class NativeAdEntity {
    private String adId;
    private String title;
    private String desc;
    private String icon;
    private List<String> imgUrlList;
    private String source;
    private int flag;
    private int adType;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImgUrlList(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAdId() {
        return adId;
    }

    /** The ad as the page's JSON. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("adId", adId);
        json.put("title", title);
        json.put("desc", desc);
        json.put("icon", icon);
        JSONArray images = new JSONArray();
        if (imgUrlList != null) {
            for (String url : imgUrlList) {
                images.put(url);
            }
        }
        json.put("imgUrlList", images);
        json.put("source", source);
        json.put("flag", flag);
        json.put("adType", adType);
        return json;
    }
}
