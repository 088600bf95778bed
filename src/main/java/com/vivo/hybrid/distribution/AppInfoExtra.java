/*
 * Parcelable preview info that adds a device orientation, an enabled flag and a rotation after the
 * parent's data. writeToParcel writes these three after super, and the Parcel constructor reads
 * them back in the same order after super, so the two must change together. CREATOR rebuilds this
 * subclass.
 */
package com.vivo.hybrid.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import org.brivirel.distribution.AppPreviewInfo;

public class AppInfoExtra extends AppPreviewInfo {
    /**
     * Declared with the parent type, so the objects and arrays it makes are typed as
     * AppPreviewInfo although they are AppInfoExtra.
     */
    public static final Parcelable.Creator<AppPreviewInfo> CREATOR = new Parcelable.Creator<AppPreviewInfo>() {
        @Override
        public AppPreviewInfo createFromParcel(Parcel parcel) {
            return new AppInfoExtra(parcel);
        }

        @Override
        public AppPreviewInfo[] newArray(int size) {
            return new AppInfoExtra[size];
        }
    };

    private String devOrientation;
    private boolean enabled = false;
    private int rotation;

    public AppInfoExtra() {
    }

    public AppInfoExtra(Parcel parcel) {
        super(parcel);
        devOrientation = parcel.readString();
        // The flag travels as an int; 1 reads as true and any other value as false.
        enabled = parcel.readInt() == 1;
        rotation = parcel.readInt();
    }

    public void setDevOrientation(String value) {
        devOrientation = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return this.rotation;
    }

    @Override
    public String toString() {
        // Every ")" is stripped from the parent's text, not only the last one, before the
        // orientation and a closing ")" are appended; enabled and rotation are not printed.
        StringBuilder builder = new StringBuilder(super.toString()
                .replace(")", ""));
        builder.append(",mDevOrientation=");
        builder.append(devOrientation).append(")");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeString(devOrientation);
        out.writeInt(enabled?1:0);
        out.writeInt(rotation);
    }
}
