package org.brivirel.widgets.video;

import android.content.Context;

import org.brivirel.runtime.HapEngine;

/** The ExoVideoPlayer the player manager creates for its pool. */
public class PooledExoVideoPlayer extends ExoVideoPlayer {

    public PooledExoVideoPlayer(Context context, HapEngine hapEngine, boolean debug, String mark) {
        super(context, hapEngine, debug, mark);
    }
}
