/*
 * Holds one permission entry: a type, a description and a title. The entry is read from JSON by
 * key, or from a parcel. writeToParcel and the Parcel constructor carry the three strings in the
 * fixed order type, describe, title, and CREATOR rebuilds instances through that constructor.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class Permission implements Parcelable {
    private String permissionType;
    private String describe;
    private String title;

    /**
     * Each field is looked up by its own key, so the order of these three lines does not matter.
     */
    public Permission(JSONObject jsonObject) {
        permissionType = JsonParserUtil.getString("permissionType", jsonObject);
        describe = JsonParserUtil.getString("describe", jsonObject);
        title = JsonParserUtil.getString("title", jsonObject);
    }

    private Permission() {
    }

    public String getDescribe() {
        return describe;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.permissionType);
        dest.writeString(this.describe);
        dest.writeString(this.title);
    }

    /**
     * Reads must stay in writeToParcel's order. All three fields are strings, so reordering would
     * swap values between fields with no error raised.
     */
    protected Permission(Parcel in) {
        this.permissionType = in.readString();
        this.describe = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework and typed-list reads rebuild a Permission from the three strings written
     * above.
     */
    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            return new Permission(source);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
}
