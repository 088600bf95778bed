// Stand-in for com.vivo.media.proxy.network.bandwidth.BitrateEstimate of the vendor media proxy's bandwidth estimate.
package com.vivo.media.proxy.network.bandwidth;

/**
 * One bandwidth estimate of the video cache: the estimate type asked for and the bitrate in bits
 * per second.
 */
public class BitrateEstimate {
    private final int type;
    private final long bitrate;

    public BitrateEstimate(int type, long bitrate) {
        this.type = type;
        this.bitrate = bitrate;
    }

    public int getType() {
        return type;
    }

    public long getBitrate() {
        return bitrate;
    }
}
