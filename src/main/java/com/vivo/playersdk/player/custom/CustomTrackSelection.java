package com.vivo.playersdk.player.custom;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Adaptive selection that may play its first chunk in the lowest quality (or a given format)
 * before adapting to the bandwidth, and that keeps the selection model the player sets.
 */
public class CustomTrackSelection extends AdaptiveTrackSelection {
    private final boolean firstChunkLow;
    private final int initFormat;
    private boolean adapted;
    private Object trackSelectModel;

    CustomTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter, boolean firstChunkLow, int initFormat) {
        super(group, tracks, bandwidthMeter);
        this.firstChunkLow = firstChunkLow;
        this.initFormat = initFormat;
    }

    public void setTrackSelectModel(Object model) {
        this.trackSelectModel = model;
    }

    public Object getTrackSelectModel() {
        return trackSelectModel;
    }

    /**
     * Before the first adaptation: the lowest-bitrate track (tracks are sorted by decreasing
     * bitrate) or, without firstChunkLow, the track at initFormat when there is one.
     */
    @Override
    public int getSelectedIndex() {
        if (!adapted) {
            if (firstChunkLow) {
                return length() - 1;
            }
            if (initFormat >= 0 && initFormat < length()) {
                return initFormat;
            }
        }
        return super.getSelectedIndex();
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                    List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        if (!queue.isEmpty()) {
            adapted = true;
        }
        super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
    }

    /**
     * Builds CustomTrackSelections and keeps the last one built.
     */
    public static class CustomFactory extends AdaptiveTrackSelection.Factory {
        private final boolean firstChunkLow;
        private final int initFormat;
        private CustomTrackSelection trackSelection;

        public CustomFactory(boolean firstChunkLow, int initFormat, int minDurationForQualityIncreaseMs) {
            super(minDurationForQualityIncreaseMs, DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
                    DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, DEFAULT_BANDWIDTH_FRACTION);
            this.firstChunkLow = firstChunkLow;
            this.initFormat = initFormat;
        }

        @Override
        protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type,
                BandwidthMeter bandwidthMeter, ImmutableList<AdaptationCheckpoint> adaptationCheckpoints) {
            trackSelection = new CustomTrackSelection(group, tracks, bandwidthMeter, firstChunkLow, initFormat);
            return trackSelection;
        }

        public CustomTrackSelection getTrackSelection() {
            return trackSelection;
        }
    }
}
