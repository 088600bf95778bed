/*
 * Adds an abstract loadModel step to the shared wrap base; both wraps here use it to start a load
 * from a bidding AdItem2.
 */
package com.vivo.mobilead.video;

import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.video.VideoAdListener;

public abstract class VideoAdWrapBase extends BaseVideoAdWrap {
    public VideoAdWrapBase(Context context, VideoAdParams params, VideoAdListener listener) {
        super(context, params, listener);
    }

    public abstract void loadModel(AdItem2 adModel);

}
