/*
 * Stands in for MediaCodecManager of the vendor's ExoPlayer fork (no real ExoPlayer has it), which
 * creates decoders ahead of playback so the first one starts sooner. A plain stand-in: nothing is
 * created ahead here, and each player creates its decoders when it needs them.
 */
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecManager {

    /**
     * False: no decoder was created ahead for this MIME type.
     */
    public static boolean preCreateMediaCodec(String mimeType, boolean secure) {
        return false;
    }
}
