/*
 * Describes a playable ad through its entry string, an active time, the easy-playable address and
 * the allowed screen orientation. Values are parsed from JSON or restored from a Parcel, in the
 * field order entry, activeTime, easyPlayable, orientationType on both sides.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class PlayableConfig implements Parcelable
{
    private String entry;
    /**
     * 视频播放动态可操作时间
     */
    private int activeTime;
    /**
     * 视频播放时可操作地址
     */
    private String easyPlayable;
    /**
     * 横竖屏类型 1：只适应竖屏  2：只适应横屏
     */
    private int orientationType;

    /**
     * These are the expected values of orientationType, and the -1 passed as the parsing default
     * matches neither constant.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public PlayableConfig(JSONObject json)
    {
        entry = JsonParserUtil.getString("entry", json);
        // The -1 default argument here, as for orientationType, stays distinct from a real zero.
        activeTime = JsonParserUtil.getInt("activeTime", json, -1);
        easyPlayable = JsonParserUtil.getString("easyPlayable", json);
        orientationType = JsonParserUtil.getInt("orientationType", json, -1);
    }

    public int getActiveTime() {
        return activeTime;
    }

    public String getEasyPlayable() {
        return easyPlayable;
    }

    public String getEntry() {
        return entry;
    }

    public int getOrientationType() {
        return orientationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entry);
        dest.writeInt(this.activeTime);
        dest.writeString(this.easyPlayable);
        dest.writeInt(this.orientationType);
    }

    /**
     * Public, unlike the other Parcel constructors here, and it must read in the same order that
     * writeToParcel writes.
     */
    public PlayableConfig(Parcel in) {
        this.entry = in.readString();
        this.activeTime = in.readInt();
        this.easyPlayable = in.readString();
        this.orientationType = in.readInt();
    }

    public static final Creator<PlayableConfig> CREATOR = new Creator<PlayableConfig>() {
        @Override
        public PlayableConfig createFromParcel(Parcel source) {
            return new PlayableConfig(source);
        }

        @Override
        public PlayableConfig[] newArray(int size) {
            return new PlayableConfig[size];
        }
    };
}
