/*
 * ID3 PRIV frame that holds an owner identifier string and its private byte payload, with value
 * equality and Parcel support. writeToParcel writes the owner and then the data, and the Parcel
 * constructor that CREATOR uses reads them back in that same order, so the two must change
 * together.
 */
package com.vivo.ad.mobilead;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class PrivateFrame extends Id3Frame {

    public static final String ID = "PRIV";

    public final String owner;
    /**
     * The array is kept as passed in, so later changes by whoever holds it show through here and
     * in equals and hashCode.
     */
    public final byte[] privateData;

    public PrivateFrame(String owner, byte[] privateData) {
        super(ID);
        this.owner = owner;
        this.privateData = privateData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || PrivateFrame.class != o.getClass()) {
            return false;
        }
        PrivateFrame other = (PrivateFrame) o;
        // Payload bytes are compared by content rather than by reference, which matches
        // Arrays.hashCode in hashCode.
        return MimeUtils.areEqual(owner, other.owner)
                && Arrays.equals(privateData, other.privateData);
    }

    @Override
    public int hashCode() {
        int result = 17;
        // A null owner contributes 0. E.g. a null owner and null data give 31 * (31 * 17) = 16337.
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(privateData);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner);
        dest.writeByteArray(privateData);
    }

    public static final Parcelable.Creator<PrivateFrame> CREATOR =
            new Parcelable.Creator<PrivateFrame>() {

                @Override
                public PrivateFrame createFromParcel(Parcel in) {
                    return new PrivateFrame(in);
                }

                @Override
                public PrivateFrame[] newArray(int size) {
                    return new PrivateFrame[size];
                }
            };

    /* package */ PrivateFrame(Parcel in) {
        super(ID);
        owner = in.readString();
        privateData = in.createByteArray();
    }

}
