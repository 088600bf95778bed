package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 摇一摇触发参数: the angle and speed the server sets for a shake ad.
 */
public class AdScaleInfo implements Parcelable {
    private double shakeAngle;
    private double shakeSpeed;

    public AdScaleInfo(JSONObject json) {
        if (json != null) {
            shakeAngle = json.optDouble("shakeAngle", 0);
            shakeSpeed = json.optDouble("shakeSpeed", 0);
        }
    }

    public double getShakeAngle() {
        return shakeAngle;
    }

    public double getShakeSpeed() {
        return shakeSpeed;
    }

    protected AdScaleInfo(Parcel in) {
        shakeAngle = in.readDouble();
        shakeSpeed = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(shakeAngle);
        dest.writeDouble(shakeSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdScaleInfo> CREATOR = new Creator<AdScaleInfo>() {
        @Override
        public AdScaleInfo createFromParcel(Parcel source) {
            return new AdScaleInfo(source);
        }

        @Override
        public AdScaleInfo[] newArray(int size) {
            return new AdScaleInfo[size];
        }
    };
}
