package org.brivirel.widgets.video;

import android.content.Context;

import org.brivirel.runtime.HapEngine;

/** ExoVideoPlayer under the short name the player manager creates it by. */
public class b_2 extends ExoVideoPlayer {

    public b_2(Context context, HapEngine hapEngine, boolean debug, String mark) {
        super(context, hapEngine, debug, mark);
    }
}
