/*
 * Extends AdContent with the display window of an ad: where it shows, its start and end times,
 * transparency, a self-defined rect, and float-layer settings such as id, dynamic style and
 * alignment. The JSON constructor lets AdContent parse first and then reads its own keys. The
 * Parcel path writes and reads the parent's data first, then this class's fields in one fixed
 * order. isAreaValid and isValid combine inherited rects with local values to report whether the
 * rects qualify.
 */
package com.vivo.ad.model;

import android.os.Parcel;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

/**
 * 广告展示区域配置
 */
public class ShowAreaConfig extends AdContent
{
    /**
     * 广告展示位置配置
     */
    private int showArea;
    /**
     * 开始显示时间
     */
    private int startTime;
    /**
     * 结束显示时间
     */
    private int endTime;
    /**
     * 透明度
     */
    private int transparency;
    /**
     * 自定义区域rect
     */
    private ViewRect selfDefineArea;
    /**
     * 浮层id、动态样式与对齐方式（1居中，其余左下）
     */
    private String id;
    private int dynamicStyle;
    private int alignment;

    public ShowAreaConfig(JSONObject json)
    {
        super(json);

        // The null guard covers only this class's keys, because the parent constructor has already
        // received json.
        if(json != null)
        {
            showArea = JsonParserUtil.getInt("showArea", json);
            // JSON keys differ from field names here, with showStartTime and showEndTime feeding
            // startTime and endTime.
            startTime = JsonParserUtil.getInt("showStartTime", json);
            endTime = JsonParserUtil.getInt("showEndTime", json);
            transparency = JsonParserUtil.getInt("transparency", json);
            showArea = JsonParserUtil.getInt("showArea", json);
            id = JsonParserUtil.getString("id", json);
            dynamicStyle = JsonParserUtil.getInt("dynamicStyle", json);
            alignment = JsonParserUtil.getInt("alignment", json);
            JSONObject selfdefineJson = JsonParserUtil.getObject("selfDefineArea", json);
            // selfDefineArea is built only when the inherited basic rect is non-null. Without a
            // basic rect it stays null, and isAreaValid then returns false.
            if(getBasicRect() != null)
            {
                selfDefineArea = new ViewRect(selfdefineJson);
            }
        }
    }

    public int getEndTime() {
        return endTime;
    }
    
    /**
     * 获取自定义区域大小
     */
    public ViewRect getSelfDefineArea() {
        return selfDefineArea;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTransparency() {
        return transparency;
    }

    @Override
    public boolean isTypeSupported()
    {
        // Accepts only types 1, 2, 9 and 10, as returned by the inherited getType.
        return getType() == 1 || getType() == 2 || getType() == 10 || getType() == 9;
    }

    public boolean isAreaValid()
    {
        ViewRect basicRect = getBasicRect();
        ViewRect selfdefineRect = getSelfDefineArea();
        // All six conditions must hold. For example, a basic rect of 100 by 50 passes against a
        // self-defined rect of 120 by 50 but fails against 90 by 60, because width 100 exceeds 90.
        return basicRect != null && basicRect.isValid() && selfdefineRect != null && selfdefineRect.isValid()
                && basicRect.getWidth() <= selfdefineRect.getWidth()
                && basicRect.getHeight() <= selfdefineRect.getHeight();
    }

    /**
     * As a float layer of a video ad: its id, dynamic style, the area it covers (the background
     * rect), its scale, which gestures it takes, its alignment and the alpha (in percent) of its
     * background. A layer shows only when its type is supported and its area is valid.
     */
    public String getId() {
        return id;
    }

    public int getDynamicStyle() {
        return dynamicStyle;
    }

    public ViewRect getAreaRect() {
        return getBackgroundRect();
    }

    public AdScaleInfo getScaleInfo() {
        return getAdScaleInfo();
    }

    public boolean isSlideEnabled() {
        return isSlideAction();
    }

    public boolean isShakeEnabled() {
        return isShakeAction();
    }

    public int getAlignment() {
        return alignment;
    }

    public int getBackgroundAlpha() {
        return transparency;
    }

    public boolean isValid() {
        // Unlike isAreaValid, this checks the inherited background rect rather than the basic and
        // self-defined rects.
        return isTypeSupported() && getAreaRect() != null && getAreaRect().isValid();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.showArea);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.transparency);
        // The self-defined rect is written as a nested Parcelable and read back with ViewRect's
        // class loader in the constructor below.
        dest.writeParcelable(this.selfDefineArea, flags);
        dest.writeString(this.id);
        dest.writeInt(this.dynamicStyle);
        dest.writeInt(this.alignment);
    }

    protected ShowAreaConfig(Parcel in) {
        // super(in) must run first because the parent wrote its data ahead of this class's fields.
        super(in);
        this.showArea = in.readInt();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.transparency = in.readInt();
        this.selfDefineArea = in.readParcelable(ViewRect.class.getClassLoader());
        this.id = in.readString();
        this.dynamicStyle = in.readInt();
        this.alignment = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShowAreaConfig> CREATOR = new Creator<ShowAreaConfig>() {
        @Override
        public ShowAreaConfig createFromParcel(Parcel source) {
            return new ShowAreaConfig(source);
        }

        @Override
        public ShowAreaConfig[] newArray(int size) {
            return new ShowAreaConfig[size];
        }
    };
}
