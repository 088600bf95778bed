/*
 * Settings for the drama detail view: two listener references and two integer counts that default
 * to 5 and 2. Only the two integers travel through a Parcel, written and read in the same order.
 * The listeners are therefore null on any copy rebuilt from a parcel and must be assigned again.
 */
package com.vivo.mobilead.unified.dj;

import android.os.Parcel;
import android.os.Parcelable;

public class VDJDramaDetailConfig implements Parcelable {

    /**
     * Not parcelled; it survives only on the original instance.
     */
    public IDJVAdListener mAdListener;

    public IDJVDramaListener mListener;

    public int mFreeSet = 5;

    public int mRewardSkipSet = 2;


    public VDJDramaDetailConfig() {

    }

    /**
     * Must read in the same order writeToParcel writes: mFreeSet first, then mRewardSkipSet.
     */
    public void readFromParcel(Parcel in) {
        this.mFreeSet = in.readInt();
        this.mRewardSkipSet = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFreeSet);
        dest.writeInt(mRewardSkipSet);
    }

    public static final Creator<VDJDramaDetailConfig> CREATOR = new Creator<VDJDramaDetailConfig>() {
        @Override
        public VDJDramaDetailConfig createFromParcel(Parcel source) {
            return new VDJDramaDetailConfig(source);
        }

        @Override
        public VDJDramaDetailConfig[] newArray(int size) {
            return new VDJDramaDetailConfig[size];
        }
    };

    /**
     * Mirrors readFromParcel, so the field defaults are overwritten by the parcelled values.
     */
    protected VDJDramaDetailConfig(Parcel in) {
        this.mFreeSet = in.readInt();
        this.mRewardSkipSet = in.readInt();
    }


}
