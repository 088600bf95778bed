package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.MatrixState;

/**
 * Rotates its children by angle (degrees, component 0) around axis; without an axis around z.
 */
public class RotateTransform extends RenderNode {
    FloatValue axis;
    FloatValue angle;
    String type;

    public void setAxis(FloatValue axis) {
        this.axis = axis;
    }

    public void setAngle(FloatValue angle) {
        this.angle = angle;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        MatrixState ms = layerRenderer.isVideoReady();
        ms.save();
        if (angle != null) {
            if (axis != null) {
                ms.rotate(angle.get(0), axis.get(0), axis.get(1), axis.get(2));
            } else {
                ms.rotate(angle.get(0), 0, 0, 1);
            }
        }
        this.drawChildren(layerRenderer, frame, frameMax);
        ms.restore();
    }
}
