package com.vivo.ad.mobilead;

/**
 * Estimates the bandwidth from the transfers it is told of.
 */
public interface BandwidthMeter2 {

    /**
     * The estimated bandwidth in bits per second.
     */
    long getBitrateEstimate();
}
