/*
 * Extends PreviewInfo with a device orientation string, an orientation flag and a preview type,
 * and writes them to a Parcel after the superclass's own fields.
 */
package com.vivo.hybrid.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import org.brivirel.distribution.PreviewInfo;

public class VivoPreviewInfo extends PreviewInfo {
    private String devOrientation;
    private boolean orientationFlag = false;
    /**
     * createFromParcel always builds a VivoPreviewInfo through the Parcel constructor, and
     * newArray returns a VivoPreviewInfo array typed as PreviewInfo[].
     */
    public static final Parcelable.Creator<PreviewInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public PreviewInfo createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public PreviewInfo[] newArray(int size) {
            return createArray(size);
        }

        public PreviewInfo parseParcel(Parcel in) {
            return new VivoPreviewInfo(in);
        }

        public PreviewInfo[] createArray(int size) {
            return new VivoPreviewInfo[size];
        }
    };
    private int previewType;

    /**
     * Must read in the order writeToParcel writes: superclass fields, then orientation, then the
     * flag as an int where only 1 means true, then the preview type.
     */
    public VivoPreviewInfo(Parcel in) {
        super(in);
        devOrientation = in.readString();
        orientationFlag = in.readInt() == 1 ? true : false;
        previewType = in.readInt();
    }

    public VivoPreviewInfo() {
        super();
    }

    public void setDevOrientation(String devOrientation) {
        this.devOrientation = devOrientation;
    }

    public boolean getOrientationFlag() {
        return orientationFlag;
    }

    public void setOrientationFlag(boolean orientationFlag) {
        this.orientationFlag = orientationFlag;
    }

    public void setPreviewType(int type){
        previewType = type;
    }

    public int getPreviewType(){
        return previewType;
    }

    @Override
    public String toString() {
        String baseToString = super.toString();
        // Removes every ")" from the base text and then appends the orientation with one closing
        // ")". A base text such as "PreviewInfo(id=1)" becomes
        // "PreviewInfo(id=1,mDevOrientation=land)"; the flag and preview type are not shown.
        baseToString = baseToString.replace(")", "");
        return baseToString + ",mDevOrientation=" + devOrientation + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(devOrientation);
        dest.writeInt(orientationFlag ? 1 : 0);
        dest.writeInt(previewType);
    }
}
