package org.dornetor.vivo.main.company.recommend.topic;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.vivo.R;

/**
 * 快应用入口
 */
public class QuickAppEntry {
    /**
     * 应用ID
     */
    private int appId;
    /**
     * 标题
     */
    private String title;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 关联的icon
     */
    private String iconUrl;

    private String appRemark;

    private String apkName;


    private String localIcon;

    /**
     * 是否本地图标
     */
    public boolean isLocalIcon() {
        if (TextUtils.isEmpty(iconUrl)) {
            return false;
        }
        // Once localIcon is cached, later calls skip the prefix check; setIconUrl does not reset
        // it.
        if (!TextUtils.isEmpty(localIcon)) {
            return true;
        }
        boolean isLocal = iconUrl.startsWith("local://");
        if (isLocal) {
            localIcon = iconUrl.substring("local://".length());
        }
        return isLocal;
    }

    /**
     * Parses the id cached by isLocalIcon; if that method has not returned true first, localIcon
     * is null and Integer.parseInt throws NumberFormatException.
     */
    public int getLocalIconRes() {
        return Integer.parseInt(localIcon);
    }

    /**
     * Encodes iconRes into iconUrl so isLocalIcon later reports true; appId, appRemark and apkName
     * keep their defaults.
     */
    public static QuickAppEntry createLocal(String packageName, String title, int iconRes) {
        QuickAppEntry entry = new QuickAppEntry();
        entry.setTitle(title);
        entry.setPackageName(packageName);
        entry.setIconUrl("local://" + iconRes);
        return entry;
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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppRemark(String appRemark) {
        this.appRemark = appRemark;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /**
     * Built once through an anonymous ArrayList subclass; QuickAppTopic.defaultTopic uses this
     * same list instance as its apps.
     */
    public static final List<QuickAppEntry> defaultApps = new ArrayList<QuickAppEntry>() {
        {
            add(QuickAppEntry.createLocal("com.ctrip.app", "携程旅行", R.drawable.ic_launcher_ctrip));
            add(QuickAppEntry.createLocal("com.autohome.quickapp", "汽车之家", R.drawable.ic_launcher_autohome));
            add(QuickAppEntry.createLocal("com.tencent.news.hybrid", "腾讯新闻", R.drawable.ic_launcher_tencent_news));
            add(QuickAppEntry.createLocal("com.wuba.wubaquickapp", "58同城", R.drawable.ic_launcher_wuba));
            add(QuickAppEntry.createLocal("com.VIP.VIPQuickAPP", "唯品会", R.drawable.ic_launcher_vip));
        }
    };

    /**
     * Every field is read with an opt method, so an absent key gives 0 for the id and an empty
     * string for the text fields instead of an exception; an empty icon makes isLocalIcon return
     * false.
     */
    public static QuickAppEntry fromJson(JSONObject jsonObject) throws JSONException {
        MiscUtils.requireNonNull(jsonObject);
        QuickAppEntry entry = new QuickAppEntry();
        entry.setAppId(jsonObject.optInt("id"));
        entry.setTitle(jsonObject.optString("title_zh"));
        entry.setPackageName(jsonObject.optString("package_name"));
        entry.setIconUrl(jsonObject.optString("icon"));
        entry.setAppRemark(jsonObject.optString("app_remark"));
        entry.setApkName(jsonObject.optString("apk_name"));
        return entry;
    }
}
