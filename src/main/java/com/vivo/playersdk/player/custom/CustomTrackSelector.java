package com.vivo.playersdk.player.custom;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

/**
 * ExoPlayer's default track selector, adapting through a CustomTrackSelection.CustomFactory.
 */
public class CustomTrackSelector extends DefaultTrackSelector {
    private final ExoTrackSelection.Factory trackSelectionFactory;

    public CustomTrackSelector(Context context, boolean firstChunkLow, int initFormat, int minDuration) {
        this(context, new CustomTrackSelection.CustomFactory(firstChunkLow, initFormat, minDuration));
    }

    private CustomTrackSelector(Context context, ExoTrackSelection.Factory factory) {
        super(context, factory);
        this.trackSelectionFactory = factory;
    }

    public ExoTrackSelection.Factory getTrackSelectionFactory() {
        return trackSelectionFactory;
    }
}
