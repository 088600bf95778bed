/*
 * Holds a rectangle's position and size read from JSON and scales them by multipliers set after
 * construction. One shared multiplier, set by applyDensity or setModulus, feeds the getScaled
 * getters. Separate X and Y multipliers, set from dpi values, feed the per-axis getters behind
 * getAreaWidth, getAreaHeight, getLeftMargin and getBottomMargin. A multiplier at or near zero
 * counts as unset, so raw values come back until one is set. Parcels carry the four raw values and
 * only the shared multiplier.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ViewRect implements Parcelable, Serializable {

    /**
     * All three multipliers start at 0, which every scaled getter treats as "return the raw
     * value".
     */
    private float modulus = 0.0f;
    private float modulusX = 0.0f;
    private float modulusY = 0.0f;
    private float posX;
    private float posY;
    private float width;
    private float height;

    /**
     * A missing key gives -1, which hasValidSize and isValid then reject as a negative size or
     * position.
     */
    public ViewRect(JSONObject jSONObject) {
        this.posX = JsonParserUtil.getFloat("posX", jSONObject, -1);
        this.posY = JsonParserUtil.getFloat("posY", jSONObject, -1);
        this.width = JsonParserUtil.getFloat("width", jSONObject, -1);
        this.height = JsonParserUtil.getFloat("height", jSONObject, -1);
    }

    public float getScaledHeight() {
        // A multiplier below 0.01 counts as unset. For example, modulus 2.0 with height 50 gives
        // 100, while modulus 0 gives 50.
        if (modulus < 0.01) return height;
        return modulus * height;
    }

    public float getScaledPosX() {
        if (modulus <= 0.01) return posX;
        return modulus * posX;
    }

    public float getScaledPosY() {
        if (modulus <= 0.01) return posY;
        return modulus * posY;
    }

    public float getScaledWidth() {
        if (modulus <= 0.01) return width;
        return modulus * width;
    }

    public float getScaledHeightByModulusY() {
        // Uses only the vertical multiplier: densityDpi 480 sets modulusY to 3.0, so a height of
        // 20 gives 60.
        if (modulusY < 0.01) return height;
        return modulusY * height;
    }

    /**
     * Uses only the horizontal multiplier: xdpi 320 sets modulusX to 2.0, so a posX of 10 gives
     * 20.
     */
    public float getScaledPosXByModulusX() {
        if (modulusX <= 0.01) return posX;
        return modulusX * posX;
    }

    public float getScaledPosYByModulusY() {
        if (modulusY <= 0.01) return posY;
        return modulusY * posY;
    }

    public float getScaledWidthByModulusX() {
        if (modulusX < 0.01) return width;
        return modulusX * width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    public boolean hasValidSize() {
        // Position is not checked, so a rect with posX -1 can still pass. Only isValid requires
        // all four values to be non-negative.
        return !(this.height < 0.0f) && !(this.width < 0.0f);
    }

    public boolean isSizeValid() {
        return hasValidSize();
    }

    /**
     * A size given in dp is scaled by the screen density.
     */
    public void applyDensity(float density) {
        setModulus(density);
    }

    /**
     * A position is given against a 160 dpi screen: vertically it scales by the density dpi,
     * horizontally by the screen's x dpi.
     */
    public void applyDensityDpi(float densityDpi) {
        // Divides by 160, the Android baseline dpi at which one dp is one pixel, so 160 gives 1.0
        // and 480 gives 3.0.
        setModulusY(densityDpi / 160f);
    }

    public void applyXdpi(float xdpi) {
        setModulusX(xdpi / 160f);
    }

    /**
     * Width and height here scale on separate axes, x by modulusX and y by modulusY, unlike
     * getScaledWidth and getScaledHeight, which share one multiplier.
     */
    public float getAreaWidth() {
        return getScaledWidthByModulusX();
    }

    public float getAreaHeight() {
        return getScaledHeightByModulusY();
    }

    public float getLeftMargin() {
        return getScaledPosXByModulusX();
    }

    public float getBottomMargin() {
        return getScaledPosYByModulusY();
    }

    public boolean isValid() {
        return !(this.posX < 0.0f) && !(this.posY < 0.0f) && !(this.height < 0.0f) && !(this.width < 0.0f);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four raw values and then modulus. modulusX and modulusY are not written, so a
        // rebuilt instance returns unscaled values from the per-axis getters until applyXdpi and
        // applyDensityDpi are called again.
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.modulus);
    }

    public void setModulus(float modulus) {
        this.modulus = modulus;
    }

    public void setModulusX(float modulus) {
        this.modulusX = modulus;
    }

    public void setModulusY(float modulus) {
        this.modulusY = modulus;
    }

    protected ViewRect(Parcel parcel) {
        this.posX = parcel.readFloat();
        this.posY = parcel.readFloat();
        this.width = parcel.readFloat();
        this.height = parcel.readFloat();
        this.modulus = parcel.readFloat();
    }

    public static final Creator<ViewRect> CREATOR = new Creator<ViewRect>() {
        @Override
        public ViewRect createFromParcel(Parcel source) {
            return new ViewRect(source);
        }

        @Override
        public ViewRect[] newArray(int size) {
            return new ViewRect[size];
        }
    };
}
