package com.vivo.playersdk.player.custom;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.vivo.playersdk.player.listener.ExportTransferListener;

/**
 * ExoPlayer's default bandwidth meter, also handing each transfer to an export listener and
 * keeping the player's "suspend transfer" switch.
 */
public class CustomBandwidthMeter implements BandwidthMeter, TransferListener {
    private final DefaultBandwidthMeter meter;
    private volatile ExportTransferListener exportTransferListener;
    private volatile boolean suspendTransfer;

    public CustomBandwidthMeter() {
        meter = new DefaultBandwidthMeter.Builder(null).build();
    }

    @Override
    public long getBitrateEstimate() {
        return meter.getBitrateEstimate();
    }

    @Override
    public TransferListener getTransferListener() {
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }

    public void setExportTransferListener(ExportTransferListener listener) {
        this.exportTransferListener = listener;
    }

    public void setSuspendTransfer(boolean suspend) {
        this.suspendTransfer = suspend;
    }

    public boolean getSuspendTransfer() {
        return suspendTransfer;
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
        ExportTransferListener listener = exportTransferListener;
        if (listener != null) {
            listener.onBytesTransferred(bytesTransferred);
        }
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
