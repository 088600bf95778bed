package com.vivo.ad.mobilead;

import android.os.Parcelable;

/**
 * Metadata found in a media stream, made of entries such as ID3 frames.
 */
public final class Metadata {

    /**
     * One entry of stream metadata.
     */
    public interface Entry extends Parcelable {
    }
}
