/*
 * Wraps an ad entry built from JSON and gives it parcel support without adding fields of its own.
 * The JSON constructor, writeToParcel and the Parcel constructor all pass straight to UrlStatus,
 * so the parcel holds exactly what UrlStatus writes and reads.
 */
package com.vivo.ad.model;

import android.os.Parcel;

import org.json.JSONObject;

public class AdItem extends UrlStatus {

    public AdItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected AdItem(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds each AdItem through the protected Parcel constructor, so the reads happen in the
     * order UrlStatus wrote them.
     */
    public static final Creator<AdItem> CREATOR = new Creator<AdItem>() {
        @Override
        public AdItem createFromParcel(Parcel source) {return new AdItem(source);}

        @Override
        public AdItem[] newArray(int size) {return new AdItem[size];}
    };
}
