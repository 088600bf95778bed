// Stand-in for the vendor ExoPlayer fork's MediaCodecManager: creates no decoder ahead of playback.
// The fork creates decoders ahead so that the first one starts sooner (no real ExoPlayer has it);
// here each player creates its decoders when it needs them.
package com.google.android.exoplayer2.mediacodec;

public class MediaCodecManager {

    /**
     * False: no decoder was created ahead for this MIME type.
     */
    public static boolean preCreateMediaCodec(String mimeType, boolean secure) {
        return false;
    }
}
