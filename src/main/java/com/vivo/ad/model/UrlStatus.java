/*
 * Pairs a URL with an integer status, parsed from the "url" and "status" keys of a JSON object,
 * and carries both through Android Parcels. TypedUrlStatus reuses its JSON and Parcel constructors
 * and appends a type field.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class UrlStatus implements Parcelable {
    private String url;
    private int status;

    public UrlStatus(JSONObject jSONObject) {
        this.url = JsonParserUtil.getString("url", jSONObject);
        this.status = JsonParserUtil.getInt("status", jSONObject);
    }



    public int getStatus() {
        return this.status;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.status);
    }

    /**
     * Protected so a subclass can read this shared prefix first and then read its own trailing
     * fields from the same Parcel.
     */
    protected UrlStatus(Parcel in) {
        this.url = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<UrlStatus> CREATOR = new Creator<UrlStatus>() {
        @Override
        public UrlStatus createFromParcel(Parcel source) {
            return new UrlStatus(source);
        }

        @Override
        public UrlStatus[] newArray(int size) {
            return new UrlStatus[size];
        }
    };
}
