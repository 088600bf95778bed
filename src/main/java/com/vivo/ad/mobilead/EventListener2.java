package com.vivo.ad.mobilead;

/**
 * Told of each bandwidth sample a bandwidth meter takes.
 */
public interface EventListener2 {

    void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
}
