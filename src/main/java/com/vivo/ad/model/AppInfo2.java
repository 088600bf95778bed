/*
 * Describes an app by id, name, description and icon, parsed from a JSON object and passed between
 * Android components as a Parcelable. Only the JSON constructor and the Parcel constructor fill
 * the fields, and the getters expose them read-only.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.webview.JsonParserUtil;

import org.json.JSONObject;

public class AppInfo2 implements Parcelable {
    private String mIcon;
    private String mId;
    private String mName;
    private String mDesc;

    /**
     * Each field comes from the same-named key via JsonParserUtil, so what a missing key yields
     * depends on that helper.
     */
    public AppInfo2(JSONObject jSONObject) {
        mId = JsonParserUtil.getString("id", jSONObject);
        mName = JsonParserUtil.getString("name", jSONObject);
        mDesc = JsonParserUtil.getString("desc", jSONObject);
        mIcon = JsonParserUtil.getString("icon", jSONObject);
    }

    public String getDesc() {
        return this.mDesc;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public String getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mIcon);
        dest.writeString(this.mName);
        dest.writeString(this.mDesc);
    }

    protected AppInfo2(Parcel in) {
        this.mId = in.readString();
        this.mIcon = in.readString();
        this.mName = in.readString();
        this.mDesc = in.readString();
    }

    /**
     * Android uses this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<AppInfo2> CREATOR = new Creator<AppInfo2>() {
        @Override
        public AppInfo2 createFromParcel(Parcel source) {
            return new AppInfo2(source);
        }

        @Override
        public AppInfo2[] newArray(int size) {
            return new AppInfo2[size];
        }
    };
}
