/*
 * Turns network transfer callbacks into a bitrate estimate. onTransferStart, onBytesTransferred
 * and onTransferEnd gather time and bytes for the current sample, and each transfer end adds that
 * sample to a percentile window. The estimate stays -1 until at least 2000 ms or 512 KiB have been
 * seen in total, and it is then read from the window. If both a handler and a listener were given,
 * each sample is also posted to the listener on that handler. The transfer callbacks and the
 * getter are synchronized, so overlapping transfers on different threads share one set of
 * counters.
 */
package com.vivo.ad.mobilead;

import com.google.android.exoplayer2.util.Assertions;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Estimates the bitrate as the median of per-transfer samples, each weighted by the square root
 * of its byte count.
 */
public final class DefaultBandwidthMeter2 implements TransferListener<Object>, BandwidthMeter2 {

    private final EventListener2 listener;
    private final Handler eventHandler;
    private final PercentileWindow percentile;

    /**
     * Count of open transfers. startTimeMs marks when the current sample began, and
     * bytesTransferred sums the bytes of all open transfers since then.
     */
    private int streamCount;
    private long startTimeMs;
    private long bytesTransferred;

    private long totalElapsedMs;
    private long totalBytes;
    private long bitrateEstimate;

    public DefaultBandwidthMeter2() {
        this(null, null);
    }

    public DefaultBandwidthMeter2(Handler eventHandler, EventListener2 eventListener) {
        this(eventHandler, eventListener, 2000);
    }

    public DefaultBandwidthMeter2(Handler eventHandler, EventListener2 eventListener,
            int maxWeight) {
        this.eventHandler = eventHandler;
        this.listener = eventListener;
        this.percentile = new PercentileWindow(maxWeight);
        // -1 means there is no estimate yet.
        bitrateEstimate = -1L;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        // Only the first of several overlapping transfers starts the sample clock.
        if (streamCount == 0) {
            startTimeMs = SystemClock.elapsedRealtime();
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        bytesTransferred += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        Assertions.checkState(streamCount > 0);
        long nowMs = SystemClock.elapsedRealtime();
        int sampleElapsedTimeMs = (int) (nowMs - startTimeMs);
        totalElapsedMs += sampleElapsedTimeMs;
        totalBytes += bytesTransferred;
        // A zero-length sample still adds to the totals but is never added to the window, which
        // avoids a division by zero.
        if (sampleElapsedTimeMs > 0) {
            // The product is computed in long before the division. E.g. 250,000 bytes over 1000 ms
            // gives 2,000,000 bits/s, added with weight sqrt(250000) = 500.
            float bitsPerSecond = 8000L * bytesTransferred / sampleElapsedTimeMs;
            percentile.add((int) Math.sqrt(bytesTransferred), bitsPerSecond);
            if (totalElapsedMs >= 2000 || totalBytes >= 512 * 1024) {
                float bitrateEstimateFloat = percentile.getPercentile(0.5f);
                bitrateEstimate = Float.isNaN(bitrateEstimateFloat) ? -1L :
                        (long) bitrateEstimateFloat;
            }
        }
        notifyBandwidthSample(sampleElapsedTimeMs, bytesTransferred, bitrateEstimate);
        // If other transfers are still open, the next sample starts now. The byte count is reset
        // either way.
        if (--streamCount > 0) {
            startTimeMs = nowMs;
        }
        bytesTransferred = 0;
    }

    private void notifyBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
        if (eventHandler != null && listener != null) {
            eventHandler.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    listener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }
}
