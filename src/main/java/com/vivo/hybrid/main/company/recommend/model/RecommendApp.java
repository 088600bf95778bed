package com.vivo.hybrid.main.company.recommend.model;

import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendApp {

    private int appId;
    private String title;
    private String packageName;
    private String icon;
    private String remark;
    private String apkName;

    /**
     * Digits of the drawable id, set lazily by isLocalIcon; this stays null until a local icon has
     * been detected.
     */
    private String iconRes;

    // Built-in icons are stored as "local://<drawable id>"
    public boolean isLocalIcon() {
        if (TextUtils.isEmpty(icon)) {
            return false;
        }
        // A cached id means the icon was already found to be local.
        if (!TextUtils.isEmpty(iconRes)) {
            return true;
        }
        boolean isLocal = icon.startsWith("local://");
        if (isLocal) {
            iconRes = icon.substring(8);
        }
        return isLocal;
    }

    public int getIconRes() {
        // Call this only after isLocalIcon has returned true; otherwise iconRes is null and
        // parseInt throws NumberFormatException.
        return Integer.parseInt(iconRes);
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public static RecommendApp createLocal(String packageName, String title, int icon) {
        RecommendApp r = new RecommendApp();
        r.setTitle(title);
        r.setPackageName(packageName);
        r.setIcon("local://" + icon);
        return r;
    }

    /**
     * A fixed fallback list of five bundled apps, built once in an anonymous ArrayList subclass
     * and shared by every reader of TopicInfo.EMPTY.
     */
    public static final List<RecommendApp> APPS = new ArrayList<RecommendApp>(){{
        add(createLocal("com.ctrip.app", "携程旅行", R.drawable.ic_launcher_ctrip));
        add(createLocal("com.autohome.quickapp", "汽车之家", R.drawable.ic_launcher_autohome));
        add(createLocal("com.tencent.news.hybrid", "腾讯新闻", R.drawable.ic_launcher_tencent_news));
        add(createLocal("com.wuba.wubaquickapp", "58同城", R.drawable.ic_launcher_wuba));
        add(createLocal("com.VIP.VIPQuickAPP", "唯品会", R.drawable.ic_launcher_vip));
    }};

    public static RecommendApp fromJson(JSONObject jsonObject) throws JSONException {
        MiscUtils.requireNonNull(jsonObject);
        RecommendApp item = new RecommendApp();
        // Missing keys fall back to 0 from optInt and an empty string from optString, so an absent
        // field never becomes null.
        item.setAppId(jsonObject.optInt("id"));
        item.setTitle(jsonObject.optString("title_zh"));
        item.setPackageName(jsonObject.optString("package_name"));
        item.setIcon(jsonObject.optString("icon"));
        item.setRemark(jsonObject.optString("app_remark"));
        item.setApkName(jsonObject.optString("apk_name"));
        return item;
    }
}
