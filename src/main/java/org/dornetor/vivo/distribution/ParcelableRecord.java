/*
 * Adds a device orientation string, an enabled flag and a count to AppInfoResult, and carries them
 * through a Parcel after the base class's fields.
 */
package org.dornetor.vivo.distribution;

import android.os.Parcel;
import android.os.Parcelable;

import org.dornetor.distribution.AppInfoResult;

public class ParcelableRecord extends AppInfoResult {

    private String devOrientation;
    private int count;

    private boolean enabled = false;

    /**
     * Rebuilds instances through the Parcel constructor; it is typed on the base class while
     * producing this subclass.
     */
    public static final Parcelable.Creator<AppInfoResult> CREATOR =
            new Parcelable.Creator<AppInfoResult>() {
                public ParcelableRecord createFromParcel(Parcel p) {
                    return new ParcelableRecord(p);
                }

                public ParcelableRecord[] newArray(int size) {
                    return new ParcelableRecord[size];
                }
            };

    public ParcelableRecord() {
    }

    public ParcelableRecord(Parcel parcel) {
        super(parcel);
        devOrientation = parcel.readString();
        // Reads must follow the write order in writeToParcel: base fields, then orientation, then
        // the flag as 1 or 0, then count. Any change on one side must be mirrored on the other.
        enabled = parcel.readInt() == 1;
        count = parcel.readInt();
    }

    public void setDevOrientation(String orientation) {
        devOrientation = orientation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Removes every closing parenthesis from the base string and appends the orientation
        // before one final parenthesis, e.g. "Info(a=1)" becomes
        // "Info(a=1,mDevOrientation=portrait)".
        return super.toString().replace(")", "") +
                ",mDevOrientation=" + devOrientation +
                ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeString(devOrientation);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(count);
    }
}
