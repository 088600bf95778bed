/*
 * Carries one media buffer with codec-style offset, size, timestamp and flags, plus a frame type
 * and, for PCM audio, a derived frame count and duration. setInfo must come before setFormat,
 * since setFormat derives its results from size. The factories build a stereo 16-bit PCM frame at
 * the editor sample rate or wrap an encoded packet with its MediaCodec.BufferInfo, and
 * toBufferInfo converts back.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Media buffer with its codec buffer info and format
 */
public class MediaFrame {
    public enum FrameType {
        Bitmap, Yuv420sp, AudioPCM, VideoES, AudioES, ESPacket
    }
    // pcm or video elementary stream
    public Object buffer;

    public int offset;
    public int size;
    public long presentationTimeUs;
    public int flags;

    // pcm format
    public int width;
    public int height;
    public FrameType type;

    public int reserved;

    // derived from the pcm format
    public int frameCount;
    public long durationUs;

    public MediaFrame() {
    }

    public MediaFrame(Object buffer, FrameType type) {
        this.buffer = buffer;
        this.type = type;
    }

    public void setInfo(int offset, int size, long presentationTimeUs, int flags) {
        this.offset = offset;
        this.size = size;
        this.presentationTimeUs = presentationTimeUs;
        this.flags = flags;
    }

    public void setFormat(int width, int height, int bitsPerSample) {
        int sampleSize = bitsPerSample / 8;
        this.width = width;
        this.height = height;
        // With the sample rate in width and the channel count in height, frameCount is samples per
        // channel: 4096 bytes of 16-bit stereo give 4096/2/2 = 1024.
        this.frameCount = this.size / sampleSize / this.height;
        // Duration in microseconds is bytes divided by bytes per second: 4096 bytes at 44100 Hz,
        // stereo, 16-bit give 1000000*4096/176400 = 23219 after truncation. A zero height, width
        // or sample size divides by zero.
        this.durationUs = 1000L * 1000L * this.size / (sampleSize * this.height * this.width);
    }

    public MediaCodec.BufferInfo toBufferInfo() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.set(this.offset, this.size, this.presentationTimeUs, this.flags);

        return bufferInfo;
    }

    public static MediaFrame createPcmFrame(int sampleCount) {
        ByteBuffer byteBuffer = null;
        if (sampleCount > 0) {
            // Two channels of two bytes each, so 1024 samples take 4096 bytes. A zero or negative
            // count leaves the buffer null, with no info or format set.
            byteBuffer = ByteBuffer.allocate(sampleCount * 2 * 2);
        }
        MediaFrame mediaFrame = new MediaFrame(byteBuffer, FrameType.AudioPCM);


        if (sampleCount > 0) {
            mediaFrame.setInfo(0, byteBuffer.capacity(), 0, 0);
            mediaFrame.setFormat(EditorConfig.getSampleRate(), 2, 16);
        }

        return mediaFrame;
    }

    public static MediaFrame wrapPacket(ByteBuffer packet, MediaCodec.BufferInfo packetInfo) {
        // The frame shares the given packet buffer and copies its offset, size, timestamp and
        // flags from the codec info.
        MediaFrame mediaFrame = new MediaFrame(packet, FrameType.ESPacket);
        mediaFrame.setInfo(packetInfo.offset, packetInfo.size,
                packetInfo.presentationTimeUs, packetInfo.flags);

        return mediaFrame;
    }
}
