/*
 * Holds a MediaCodec output buffer index together with the BufferInfo that describes that buffer,
 * as one value.
 */
package com.vivo.videoeditorsdk.clip;

import android.media.MediaCodec;

public class OutputFrame {
    public int bufferIndex;
    public MediaCodec.BufferInfo bufferInfo;

    public OutputFrame(int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        this.bufferIndex = bufferIndex;
        this.bufferInfo = bufferInfo;
    }
}
