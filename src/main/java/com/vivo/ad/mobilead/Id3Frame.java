package com.vivo.ad.mobilead;

/**
 * An ID3 frame, named by its four-character id.
 */
public abstract class Id3Frame extends ParcelableBase {

    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }
}
