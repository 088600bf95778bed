/*
 * Reads sample rate, channel count, bit depth and total sample count from a FLAC STREAMINFO block
 * that starts after the given prefix length, and derives bitrate and duration from them.
 */
package com.vivo.ad.mobilead;

public final class FlacStreamInfo {

    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    public final long totalSamples;

    public FlacStreamInfo(byte[] data, int streamMarkerAndInfoBlockLength) {
        BitReader scratch = new BitReader(data, 0, data.length);
        scratch.skipBits(streamMarkerAndInfoBlockLength * 8);
        // Fields read here but not kept.
        scratch.readBits(16);
        scratch.readBits(16);
        scratch.readBits(24);
        scratch.readBits(24);
        sampleRate = scratch.readBits(20);
        channels = scratch.readBits(3) + 1;
        bitsPerSample = scratch.readBits(5) + 1;
        int totalSamplesMsb = scratch.readBits(4);
        // The 36-bit sample count is split into 4 high bits and 32 low bits. The low word is
        // masked so it is not sign-extended.
        totalSamples = ((totalSamplesMsb & 0xFL) << 32) | (scratch.readBits(32) & 0xFFFFFFFFL);
    }

    public int getBitrate() {
        return bitsPerSample * sampleRate;
    }

    public long getDurationUs() {
        return totalSamples * 1000000L / sampleRate;
    }
}
