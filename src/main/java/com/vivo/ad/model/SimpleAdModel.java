/*
 * Adds no fields of its own to UrlStatus. JSON parsing and Parcel writing and reading all go to
 * the parent, and this class supplies the CREATOR so Android can rebuild instances as
 * SimpleAdModel.
 */
package com.vivo.ad.model;

import android.os.Parcel;

import org.json.JSONObject;

public class SimpleAdModel extends UrlStatus {

    public SimpleAdModel(JSONObject json) {
        super(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected SimpleAdModel(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleAdModel> CREATOR = new Creator<SimpleAdModel>() {
        @Override
        public SimpleAdModel createFromParcel(Parcel source) {
            return new SimpleAdModel(source);
        }

        @Override
        public SimpleAdModel[] newArray(int size) {
            return new SimpleAdModel[size];
        }
    };
}
