package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

/**
 * 广告互动组件: an ad's interactive part (button, slide, shake or click area) with its type, texts,
 * urls, the rects it is drawn in and the shake parameters.
 */
public class AdContent implements Parcelable {
    private int type;
    private int interactType;
    private boolean enabled;
    private boolean clickEnabled;
    private boolean clickAction;
    private boolean slideAction;
    private boolean shakeAction;
    private String title;
    private String description;
    private String buttonUrl;
    private String materialUrl;
    private String resourceUrl;
    private String md5;
    private ViewRect basicRect;
    private ViewRect iconRect;
    private ViewRect backgroundRect;
    private ViewRect animationRect;
    private AdScaleInfo adScaleInfo;

    public AdContent(JSONObject json) {
        if (json != null) {
            type = JsonParserUtil.getInt("type", json);
            interactType = JsonParserUtil.getInt("interactType", json);
            enabled = JsonParserUtil.getBoolean("enable", json);
            clickEnabled = JsonParserUtil.getBoolean("clickEnable", json);
            clickAction = JsonParserUtil.getBoolean("clickAction", json);
            slideAction = JsonParserUtil.getBoolean("slideAction", json);
            shakeAction = JsonParserUtil.getBoolean("shakeAction", json);
            title = JsonParserUtil.getString("title", json);
            description = JsonParserUtil.getString("description", json);
            buttonUrl = JsonParserUtil.getString("buttonUrl", json);
            materialUrl = JsonParserUtil.getString("materialUrl", json);
            resourceUrl = JsonParserUtil.getString("resourceUrl", json);
            md5 = JsonParserUtil.getString("md5", json);
            basicRect = rect("basicRect", json);
            iconRect = rect("iconRect", json);
            backgroundRect = rect("backgroundRect", json);
            animationRect = rect("animationRect", json);
            JSONObject scaleJson = JsonParserUtil.getObject("scaleInfo", json);
            if (scaleJson != null) {
                adScaleInfo = new AdScaleInfo(scaleJson);
            }
        }
    }

    private static ViewRect rect(String name, JSONObject json) {
        JSONObject rectJson = JsonParserUtil.getObject(name, json);
        return rectJson == null ? null : new ViewRect(rectJson);
    }

    public int getType() {
        return type;
    }

    /**
     * The base content takes every type; subclasses narrow it.
     */
    public boolean isTypeSupported() {
        return true;
    }

    public int getInteractType() {
        return interactType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public boolean isClickAction() {
        return clickAction;
    }

    public boolean isSlideAction() {
        return slideAction;
    }

    public boolean isShakeAction() {
        return shakeAction;
    }

    /**
     * 是否是摇一摇类型广告
     */
    public boolean isShakeType() {
        return shakeAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    /**
     * A button is shown only when the server sent its url.
     */
    public boolean isButtonValid() {
        return !TextUtils.isEmpty(buttonUrl);
    }

    public String getMaterialUrl() {
        return materialUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getMd5() {
        return md5;
    }

    public ViewRect getBasicRect() {
        return basicRect;
    }

    public ViewRect getIconRect() {
        return iconRect;
    }

    public ViewRect getBackgroundRect() {
        return backgroundRect;
    }

    public ViewRect getAnimationRect() {
        return animationRect;
    }

    public AdScaleInfo getAdScaleInfo() {
        return adScaleInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(interactType);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (clickEnabled ? 1 : 0));
        dest.writeByte((byte) (clickAction ? 1 : 0));
        dest.writeByte((byte) (slideAction ? 1 : 0));
        dest.writeByte((byte) (shakeAction ? 1 : 0));
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(buttonUrl);
        dest.writeString(materialUrl);
        dest.writeString(resourceUrl);
        dest.writeString(md5);
        dest.writeParcelable(basicRect, flags);
        dest.writeParcelable(iconRect, flags);
        dest.writeParcelable(backgroundRect, flags);
        dest.writeParcelable(animationRect, flags);
        dest.writeParcelable(adScaleInfo, flags);
    }

    protected AdContent(Parcel in) {
        type = in.readInt();
        interactType = in.readInt();
        enabled = in.readByte() != 0;
        clickEnabled = in.readByte() != 0;
        clickAction = in.readByte() != 0;
        slideAction = in.readByte() != 0;
        shakeAction = in.readByte() != 0;
        title = in.readString();
        description = in.readString();
        buttonUrl = in.readString();
        materialUrl = in.readString();
        resourceUrl = in.readString();
        md5 = in.readString();
        basicRect = in.readParcelable(ViewRect.class.getClassLoader());
        iconRect = in.readParcelable(ViewRect.class.getClassLoader());
        backgroundRect = in.readParcelable(ViewRect.class.getClassLoader());
        animationRect = in.readParcelable(ViewRect.class.getClassLoader());
        adScaleInfo = in.readParcelable(AdScaleInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdContent> CREATOR = new Creator<AdContent>() {
        @Override
        public AdContent createFromParcel(Parcel source) {
            return new AdContent(source);
        }

        @Override
        public AdContent[] newArray(int size) {
            return new AdContent[size];
        }
    };
}
