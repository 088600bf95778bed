/*
 * Draws child nodes inside a saved and restored matrix state after translating by a FloatValue's
 * three components. The translation defaults to no movement.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.MatrixState;
import com.vivo.videoeditorsdk.util.Logger;

public class TranslateNode extends RenderNode {

    public TranslateNode() {

    }

    FloatValue translation = new ConstantValue(0, 0, 0);

    /**
     * Each setter also fixes the mode, so whichever of the two is called last decides between
     * translate and translateAux.
     */
    public void setTranslation(FloatValue t) {
        this.translation = t;
        this.relative = false;
    }

    boolean relative = false;
    public void setRelativeTranslation(FloatValue t) {
        this.translation = t;
        this.relative = true;
    }

    int repeat = 1;

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int maxFrame) {
        MatrixState ms = layerRenderer.isVideoReady();
        ms.save();
        // Repeat only affects this log line; the children are still drawn once per call.
        if (repeat > 1) {
            Logger.info("Translate", "Repeat time " + repeat + " x translate " + translation.get(0) + " y " + translation.get(1) + " z " + translation.get(2));
        }

        // A null translation skips the move but still draws the children.
        if (translation != null) {
            if (relative) {
                ms.translateAux(translation.get(0), translation.get(1), translation.get(2));
            } else {
                ms.translate(translation.get(0), translation.get(1), translation.get(2));
            }
        }
        this.drawChildren(layerRenderer, frame, maxFrame);
        ms.restore();
    }
}
