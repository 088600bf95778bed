package com.vivo.ad.mobilead;

import android.content.Context;
import android.widget.ImageView;

/**
 * The mute/unmute button over a playing video ad; its icon is set by the player.
 */
public class SoundButton extends ImageView {

    public SoundButton(Context context) {
        super(context);
    }
}
