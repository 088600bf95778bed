/*
 * Extends UrlStatus with an integer type, read from the "type" JSON key with a default of 0.
 * Parcels carry it after the parent's url and status.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class TypedUrlStatus extends UrlStatus implements Parcelable {
    public static final Creator<TypedUrlStatus> CREATOR = new Creator<TypedUrlStatus>() {
        @Override
        public TypedUrlStatus createFromParcel(Parcel in) {
            return new TypedUrlStatus(in);
        }

        @Override
        public TypedUrlStatus[] newArray(int size) {
            return new TypedUrlStatus[size];
        }
    };
    private int type;

    public int getType() {
        return this.type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes url and status first, so the private Parcel constructor can call
        // super(in) and then read type last. Swapping this order would misalign every field on
        // read.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
    }

    public TypedUrlStatus(JSONObject jSONObject) {
        super(jSONObject);
        this.type = JsonParserUtil.getInt("type", jSONObject, 0);
    }

    private TypedUrlStatus(Parcel in) {
        super(in);
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
