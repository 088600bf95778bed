/*
 * Holds the guide texts shown to a player at different stages around a reward, the moment the
 * component appears, and a set of app-related URLs. Values come from a JSON object through
 * JsonParserUtil or are restored from a Parcel, and the getters return what was stored.
 * writeToParcel and the Parcel constructor share one fixed order, an int followed by ten strings,
 * and both sides must stay in step.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class GuideTextConfig implements Parcelable
{
    /*** 组件出现的时机 */
    private int triggerTime;
    /*** 玩家点击按钮但是没有完成游戏时调起文案 */
    private String beforeText;
    /*** 玩家完成游戏之后但是没有获赠调起文案 */
    private String afterText;
    /*** 玩家获赠获得奖励之后调起文案 */
    private String acquiredText;
    /*** 玩家点击退出按钮但是没有获赠调起文案 */
    private String beforeRetentionText;
    /*** 玩家点击退出按钮获赠之后调起文案 */
    private String afterRetentionText;
    /*** 应用功能、权限、隐私、详情页与图标的地址 */
    private String functionUrl;
    /**
     * The remaining URL fields share the comment above, and each is a plain string with no format
     * check.
     */
    private String permissionUrl;
    private String privacyUrl;
    private String appDetailUrl;
    private String appIconUrl;

    /**
     * Only triggerTime gets an explicit default argument, 3, and every other field is read as a
     * string by a key equal to its field name.
     */
    public GuideTextConfig(JSONObject json)
    {
        triggerTime = JsonParserUtil.getInt("triggerTime", json, 3);
        beforeText = JsonParserUtil.getString("beforeText", json);
        afterText = JsonParserUtil.getString("afterText", json);
        acquiredText = JsonParserUtil.getString("acquiredText", json);
        beforeRetentionText = JsonParserUtil.getString("beforeRetentionText", json);
        afterRetentionText = JsonParserUtil.getString("afterRetentionText", json);
        functionUrl = JsonParserUtil.getString("functionUrl", json);
        permissionUrl = JsonParserUtil.getString("permissionUrl", json);
        privacyUrl = JsonParserUtil.getString("privacyUrl", json);
        appDetailUrl = JsonParserUtil.getString("appDetailUrl", json);
        appIconUrl = JsonParserUtil.getString("appIconUrl", json);
    }

    public String getFunctionUrl() {
        return functionUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getAppDetailUrl() {
        return appDetailUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAcquiredText() {
        return acquiredText;
    }

    public String getAfterRetentionText() {
        return afterRetentionText;
    }

    public String getAfterText() {
        return afterText;
    }

    public String getBeforeRetentionText() {
        return beforeRetentionText;
    }

    public String getBeforeText() {
        return beforeText;
    }

    public int getTriggerTime() {
        return triggerTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // triggerTime goes first as an int, then the five texts, then the five URLs, and readers
        // must consume them in this same sequence.
        dest.writeInt(this.triggerTime);
        dest.writeString(this.beforeText);
        dest.writeString(this.afterText);
        dest.writeString(this.acquiredText);
        dest.writeString(this.beforeRetentionText);
        dest.writeString(this.afterRetentionText);
        dest.writeString(this.functionUrl);
        dest.writeString(this.permissionUrl);
        dest.writeString(this.privacyUrl);
        dest.writeString(this.appDetailUrl);
        dest.writeString(this.appIconUrl);
    }

    /**
     * Mirrors writeToParcel with readInt first and then ten readString calls in the written order,
     * so reordering either side corrupts every later field.
     */
    protected GuideTextConfig(Parcel in) {
        this.triggerTime = in.readInt();
        this.beforeText = in.readString();
        this.afterText = in.readString();
        this.acquiredText = in.readString();
        this.beforeRetentionText = in.readString();
        this.afterRetentionText = in.readString();
        this.functionUrl = in.readString();
        this.permissionUrl = in.readString();
        this.privacyUrl = in.readString();
        this.appDetailUrl = in.readString();
        this.appIconUrl = in.readString();
    }

    /**
     * CREATOR is the hook Android uses to rebuild instances from a Parcel, including arrays
     * through newArray.
     */
    public static final Creator<GuideTextConfig> CREATOR = new Creator<GuideTextConfig>() {
        @Override
        public GuideTextConfig createFromParcel(Parcel source) {
            return new GuideTextConfig(source);
        }

        @Override
        public GuideTextConfig[] newArray(int size) {
            return new GuideTextConfig[size];
        }
    };
}
