/*
 * Holds one video's metadata, such as id, URL, duration, size, type, dimensions, title,
 * description, preview image and an attribution value. It is read from a JSON object and passed
 * between Android components as a Parcelable. Getters expose most fields, but size and type are
 * only parsed and parcelled, with no getter here. getOrientation derives a landscape or portrait
 * code from width and height.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class VideoInfo implements Parcelable {
    private String videoId;
    private String videoUrl;
    private int duration;
    private int size;
    private String type;
    private int width;
    private int height;
    private String title;
    private String desc;
    private String previewImgUrl;
    private int videoAttribution;
    
    public VideoInfo(JSONObject jSONObject) {
        this.videoId = JsonParserUtil.getString("videoId", jSONObject);
        this.videoUrl = JsonParserUtil.getString("videoUrl", jSONObject);
        this.duration = JsonParserUtil.getInt("duration", jSONObject);
        this.size = JsonParserUtil.getInt("size", jSONObject);
        this.type = JsonParserUtil.getString("type", jSONObject);
        this.width = JsonParserUtil.getInt("width", jSONObject);
        this.height = JsonParserUtil.getInt("height", jSONObject);
        // videoAttribution is the only int here with an explicit default of 0. The other ints use
        // JsonParserUtil's own default when a key is missing.
        this.videoAttribution = JsonParserUtil.getInt("videoAttribution",jSONObject,0);
        this.title = JsonParserUtil.getString("title", jSONObject);
        this.desc = JsonParserUtil.getString("desc", jSONObject);
        this.previewImgUrl = JsonParserUtil.getString("previewImgUrl", jSONObject);
    }
    
    /**
     * 2 for a landscape video (wider than high), 1 otherwise.
     */
    public Integer getOrientation() {
        // Anything not strictly wider counts as portrait. For example, 1920x1080 gives 2,
        // 1080x1920 gives 1, and a square or a 0x0 video from missing keys also gives 1.
        return width > height ? 2 : 1;
    }

    public String getDesc() {
        return this.desc;
    }
    
    public int getDuration() {
        return this.duration;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public String getPreviewImgUrl() {
        return this.previewImgUrl;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public int getVideoAttribution() {
        return videoAttribution;
    }
    
    public String getVideoId() {
        return this.videoId;
    }
    
    public String getVideoUrl() {
        return this.videoUrl;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoUrl);
        dest.writeInt(this.duration);
        dest.writeInt(this.size);
        dest.writeString(this.type);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.previewImgUrl);
        dest.writeInt(this.videoAttribution);
    }
    
    /**
     * Reads in the writeToParcel order: videoId, videoUrl, duration, size, type, width, height,
     * title, desc, previewImgUrl, videoAttribution.
     */
    protected VideoInfo(Parcel in) {
        this.videoId = in.readString();
        this.videoUrl = in.readString();
        this.duration = in.readInt();
        this.size = in.readInt();
        this.type = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.previewImgUrl = in.readString();
        this.videoAttribution = in.readInt();
    }
    
    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of this type.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }
        
        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
