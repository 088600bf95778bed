package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 摇一摇触发参数: the angle and speed the server sets for a shake ad, and the shake and turn
 * thresholds the shake detector uses (0 where the server sets none).
 */
public class AdScaleInfo implements Parcelable {
    private double shakeAngle;
    private double shakeSpeed;
    private double shakeAcceleration;
    private int shakeCount;
    private long shakeDuration;
    private double turnAngle;
    private int turnCount;
    private long turnDuration;
    private float density = 1.0f;

    public AdScaleInfo(JSONObject json) {
        if (json != null) {
            shakeAngle = json.optDouble("shakeAngle", 0);
            shakeSpeed = json.optDouble("shakeSpeed", 0);
            shakeAcceleration = json.optDouble("shakeAcceleration", 0);
            shakeCount = json.optInt("shakeCount", 0);
            shakeDuration = json.optLong("shakeDuration", 0);
            turnAngle = json.optDouble("turnAngle", 0);
            turnCount = json.optInt("turnCount", 0);
            turnDuration = json.optLong("turnDuration", 0);
        }
    }

    public double getShakeAngle() {
        return shakeAngle;
    }

    public double getShakeSpeed() {
        return shakeSpeed;
    }

    public double getShakeAcceleration() {
        return shakeAcceleration;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public long getShakeDuration() {
        return shakeDuration;
    }

    public double getTurnAngle() {
        return turnAngle;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public long getTurnDuration() {
        return turnDuration;
    }

    /**
     * The screen density the layer is drawn at, for thresholds given in dp.
     */
    public void applyDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return density;
    }

    protected AdScaleInfo(Parcel in) {
        shakeAngle = in.readDouble();
        shakeSpeed = in.readDouble();
        shakeAcceleration = in.readDouble();
        shakeCount = in.readInt();
        shakeDuration = in.readLong();
        turnAngle = in.readDouble();
        turnCount = in.readInt();
        turnDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(shakeAngle);
        dest.writeDouble(shakeSpeed);
        dest.writeDouble(shakeAcceleration);
        dest.writeInt(shakeCount);
        dest.writeLong(shakeDuration);
        dest.writeDouble(turnAngle);
        dest.writeInt(turnCount);
        dest.writeLong(turnDuration);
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
