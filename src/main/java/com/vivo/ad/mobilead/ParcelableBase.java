/*
 * Metadata entries extending this report describeContents as 0.
 */
package com.vivo.ad.mobilead;

public abstract class ParcelableBase implements Metadata.Entry {
    @Override
    public int describeContents() {
        return 0;
    }
}
