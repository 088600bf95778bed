/*
 * Holds one block of media data together with MediaCodec-style offset, size, pts and flags, plus
 * optional PCM format details, and converts it to and from MediaCodec.BufferInfo.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class MediaSample {
    /**
     * Typed as Object so it can carry different payload kinds; the encoder and writer code cast it
     * to ByteBuffer.
     */
    public Object buffer;
    public int offset;
    public int size;
    public long presentationTimeUs;
    public int flags;
    public SampleType type;
    /**
     * Index of the codec output buffer this sample wraps, used to hand it back through
     * releaseOutputBuffer.
     */
    public int outputBufferIndex;
    public int sampleRate;
    public int channelCount;
    public int sampleCount;
    public long durationUs;
    public enum SampleType
    {
        Bitmap,
        Yuv420sp,
        AudioPCM,
        VideoES,
        AudioES,
        ESPacket,
    }
    public MediaSample(){
    }
    public MediaSample(Object buffer, SampleType type) {
        this.buffer = buffer;
        this.type = type;
    }

    public void setBufferInfo(int offset, int size, long pts, int flags){
        this.offset = offset;
        this.size = size;
        this.presentationTimeUs = pts;
        this.flags = flags;
    }

    /**
     * size must be set first. For example, 4096 bytes of 16-bit stereo at 44100 Hz gives byteCount
     * 2, sampleCount 4096/2/2 = 1024, and durationUs 4096*1,000,000/(2*2*44100) = 23219.
     */
    public void setAudioFormat(int sampleRate, int channelCount, int bitsPerSample){
        int byteCount = bitsPerSample/8;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        sampleCount = size / byteCount / channelCount;
        durationUs = (long)size * 1_000_000 / (byteCount * channelCount * sampleRate);
    }
    public MediaCodec.BufferInfo toBufferInfo(){
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(offset, size, presentationTimeUs, flags);
        return info;
    }
    // 16-bit stereo PCM: 4 bytes per sample frame
    public static MediaSample createPcmSample(int sampleCount){
        ByteBuffer buffer = null;
        // A sampleCount of 0 or less gives a sample with no buffer and size 0.
        if (sampleCount > 0){
            buffer = ByteBuffer.allocate(sampleCount*4);
        }
        MediaSample sample = new MediaSample(buffer, SampleType.AudioPCM);
        if (sampleCount > 0) {
            sample.setBufferInfo(0, buffer.capacity(), 0, 0);
            sample.setAudioFormat(EditorConfig.getSampleRate(), 2, 16);
        }
        return sample;
    }
    public static MediaSample fromOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info){
        // The sample keeps the codec's ByteBuffer itself, so its data is valid only until that
        // output buffer is released.
        MediaSample sample = new MediaSample(buffer, SampleType.ESPacket);
        sample.setBufferInfo(info.offset, info.size, info.presentationTimeUs, info.flags);
        return sample;
    }
}
