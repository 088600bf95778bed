/*
 * Holds one recommended app entry: display name, package name, and either a remote icon URL or a
 * local icon resource. Entries come from a fixed default list built with bundled drawables, or
 * from JSON through fromJson. RecommendAppList.fromJson reads the array key "rpkRecList" and
 * converts each element with RecommendApp.fromJson.
 */
package com.vivo.hybrid.error;

import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.platform.adapter.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApp {
    private String name;
    private String pkgName;
    private String iconUrl;
    /**
     * -1 means no local icon; entries from JSON keep -1 and rely on iconUrl instead.
     */
    private int iconRes;

    /**
     * Eight fixed entries built with create, so each has a local icon and a null iconUrl; the list
     * is public and mutable.
     */
    public static final List<RecommendApp> recommendApps = new ArrayList<RecommendApp>() {{
        add(create("com.vivo.shop", "v购物", R.drawable.recommend_vshop));
        add(create("com.vivo.quickgamecenter", "小游戏中心", R.drawable.recommend_quickgamecenter));
        add(create("com.vivo.constellation", "星座万年历", R.drawable.recommend_constellation));
        add(create("com.vivo.ghelper", "vivo游戏宝", R.drawable.recommend_ghelper));
        add(create("com.didi.quick.passenger", "滴滴出行", R.drawable.recommend_didi));
        add(create("com.tencent.wifiapp", "腾讯WiFi管家", R.drawable.recommend_wifiapp));
        add(create("com.VIP.VIPQuickAPP", "唯品会极速版", R.drawable.recommend_vip));
        add(create("com.ctrip.app", "携程旅行", R.drawable.recommend_ctrip));
    }};

    public static RecommendApp create(String pkgName, String name, int iconRes) {
        RecommendApp recommendApp = new RecommendApp();
        recommendApp.setName(name);
        recommendApp.setPkgName(pkgName);
        recommendApp.setIconRes(iconRes);
        return recommendApp;
    }

    public RecommendApp() {
        this.iconUrl = null;
        this.iconRes = -1;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconRes() {
        return this.iconRes;
    }

    public void setIconRes(int resId) {
        this.iconRes = resId;
    }

    /**
     * optString yields "" for each missing key, so a sparse object still gives an entry with empty
     * fields and iconRes -1.
     */
    public static RecommendApp fromJson(JSONObject jSONObject) throws JSONException {
        RecommendApp recommendApp = new RecommendApp();
        MiscUtils.requireNonNull(jSONObject);
        recommendApp.setName(jSONObject.optString("rpkCnName"));
        recommendApp.setPkgName(jSONObject.optString("pkgName"));
        recommendApp.setIconUrl(jSONObject.optString("iconUrl"));
        return recommendApp;
    }

    public static class RecommendAppList {
        private List<RecommendApp> items;

        public List<RecommendApp> getItems() {
            return this.items;
        }

        public void setItems(List<RecommendApp> list) {
            this.items = list;
        }

        /**
         * getJSONArray throws when "rpkRecList" is missing or not an array; an empty array leaves
         * items null rather than an empty list, and any bad element fails the whole parse.
         */
        public static RecommendAppList fromJson(JSONObject jSONObject) throws JSONException {
            RecommendAppList recommendAppList = new RecommendAppList();
            MiscUtils.requireNonNull(jSONObject);
            JSONArray jSONArray = jSONObject.getJSONArray("rpkRecList");
            if (jSONArray != null && jSONArray.length() > 0) {
                ArrayList arrayList = new ArrayList(jSONArray.length());
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(RecommendApp.fromJson(jSONArray.getJSONObject(i)));
                }
                recommendAppList.setItems(arrayList);
            }
            return recommendAppList;
        }
    }
}
