/*
 * Carries preview info through a Parcel with three extra fields: a device orientation string, an
 * enabled flag and an integer state. They are written after the superclass fields, so the Parcel
 * constructor and writeToParcel must read and write them in exactly the same order.
 */
package org.dornetor.vivo.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import org.brivirel.distribution.PreviewInfo;

public class VivoPreviewInfo extends PreviewInfo {

    /**
     * The creator builds the subclass, so a PreviewInfo restored through it keeps the orientation,
     * enabled and state fields.
     */
    public static final Parcelable.Creator<PreviewInfo> CREATOR = new Parcelable.Creator<PreviewInfo>() {

        @Override
        public PreviewInfo createFromParcel(Parcel in) {
            return new VivoPreviewInfo(in);
        }

        @Override
        public PreviewInfo[] newArray(int size) {
            return new VivoPreviewInfo[size];
        }
    };
    private String devOrientation;
    private boolean enabled = false;
    private int state;

    public VivoPreviewInfo() {
    }

    /**
     * Reads after super(in) in the order writeToParcel writes: orientation string, then enabled as
     * an int, then state. Any int other than 1 reads as false.
     */
    public VivoPreviewInfo(Parcel in) {
        super(in);
        devOrientation = in.readString();
        enabled = (in.readInt() == 1);
        state = in.readInt();
    }

    public void setDevOrientation(String devOrientation) {
        this.devOrientation = devOrientation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Removes every ')' from the parent text and then closes it again after mDevOrientation.
        // Enabled and state do not appear in the output.
        return super.toString().replace(")", "") + ",mDevOrientation="
                + devOrientation + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(devOrientation);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(state);
    }
}
