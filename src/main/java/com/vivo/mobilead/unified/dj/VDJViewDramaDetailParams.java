/*
 * Parameters handed to the widget factory to build a drama detail view: a long id, an int index, a
 * reward video position string and a nested detail config. Instances come from obtain. The Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them: long, int,
 * string, then the parcelable. sessionId is not part of the parcel form, so after a round trip it
 * is null.
 */
package com.vivo.mobilead.unified.dj;

import android.os.Parcel;
import android.os.Parcelable;

public class VDJViewDramaDetailParams implements Parcelable {

    /**
     * Not set by obtain or by either constructor; callers assign it directly.
     */
    public String sessionId;

    public long id;

    public int index;

    public String rewardVideoPosId;

    public VDJDramaDetailConfig detailConfig;


    private VDJViewDramaDetailParams(long id, int index, String rewardVideoPosId, VDJDramaDetailConfig detailConfig) {
        this.id = id;
        this.index = index;
        this.detailConfig = detailConfig;
        this.rewardVideoPosId = rewardVideoPosId;
    }

    public static VDJViewDramaDetailParams obtain(long id, int index, String rewardVideoPosId, VDJDramaDetailConfig detailConfig) {
        return new VDJViewDramaDetailParams(id, index, rewardVideoPosId, detailConfig);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.rewardVideoPosId);
        // writeParcelable stores the class name before the config's own fields and writes a null
        // marker for a null config, so a missing config reads back as null.
        dest.writeParcelable(this.detailConfig, flags);
    }


    public static final Creator<VDJViewDramaDetailParams> CREATOR = new Creator<VDJViewDramaDetailParams>() {
        @Override
        public VDJViewDramaDetailParams createFromParcel(Parcel source) {
            return new VDJViewDramaDetailParams(source);
        }

        @Override
        public VDJViewDramaDetailParams[] newArray(int size) {
            return new VDJViewDramaDetailParams[size];
        }
    };


    protected VDJViewDramaDetailParams(Parcel in) {
        this.id = in.readLong();
        this.index = in.readInt();
        this.rewardVideoPosId = in.readString();
        // The config's class loader lets the nested Parcelable class be found when the parcel is
        // read elsewhere.
        this.detailConfig = in.readParcelable(VDJDramaDetailConfig.class.getClassLoader());
    }


}
