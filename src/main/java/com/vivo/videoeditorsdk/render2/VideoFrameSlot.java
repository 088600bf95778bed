package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.Geometry;

/**
 * The video frame an effect gets as input for the current draw.
 */
public class VideoFrameSlot implements TextureRenderSource {
    Geometry frame;

    public void setFrame(Geometry frame) {
        this.frame = frame;
    }

    @Override
    public Geometry getRenderData() {
        return frame;
    }
}
