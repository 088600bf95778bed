package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;

/**
 * A styled group of the theme ("style" element): alpha, blend mode and color adjustments for its
 * children, and the animated value that picks the frame of an animated texture.
 */
public class RenderItem extends RenderNode {
    String dest;
    String compMode;
    String renderTest;
    AnimatedValue animFrame;
    FloatValue alpha;
    FloatValue brightness;
    FloatValue contrast;
    FloatValue saturation;

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setAnimFrame(AnimatedValue animFrame) {
        this.animFrame = animFrame;
    }

    public void setAlpha(FloatValue alpha) {
        this.alpha = alpha;
    }

    public void setCompMode(String compMode) {
        this.compMode = compMode;
    }

    public void setBrightness(FloatValue brightness) {
        this.brightness = brightness;
    }

    public void setContrast(FloatValue contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(FloatValue saturation) {
        this.saturation = saturation;
    }

    public void setRenderTest(String renderTest) {
        this.renderTest = renderTest;
    }

    /**
     * Fully transparent groups are skipped.
     */
    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        if (alpha != null && alpha.get(0) <= 0.0f) {
            return;
        }
        this.drawChildren(layerRenderer, frame, frameMax);
    }
}
