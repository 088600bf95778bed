/*
 * Draws its child nodes inside a saved and restored matrix state. It first applies a scale read
 * from a FloatValue source, then brackets the children with a path clip's enter and exit calls.
 * The source is either one value used for all three axes or a per-axis vector whose unset
 * components default to 1.
 */
package com.vivo.videoeditorsdk.render2;

import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.MatrixState;

// Scales its children by the source values and optionally clips them to a path.
// With mode = "mask" the source scale is not applied.
public class MaskLayer2 extends RenderNode {

    FloatValue source;
    String mode;
    PathClipping.PathClip path;

    public void setSource(FloatValue source) {
        // Only component 0 of the wrapped value is read, so a source reading 2 scales by (2, 2,
        // 2).
        this.source = new WrappedValue(source);
    }

    public void setSourceAt(int i, FloatValue v) {
        // Any other source, including one from setSource, is replaced by a fresh vector, so
        // whichever setter style is used last wins.
        if (source == null || !(source instanceof ComponentVector)) {
            this.source = new ComponentVector();
        }

        ((ComponentVector)this.source).set(i, v);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPath(String path) {
        this.path = new PathClipping.PathClip(path);
    }

    @Override
    public void draw(LayerRenderer layerRenderer, int frame, int frameMax) {
        MatrixState ms = layerRenderer.isVideoReady();
        ms.save();
        if (source != null) {
            if (mode == null || !mode.equals("mask")) {
                ms.scale(source.get(0), source.get(1), source.get(2));
            }
        }
        if (path != null) {
            path.enter();
        }
        this.drawChildren(layerRenderer, frame, frameMax);
        if (path != null) {
            path.exit();
        }
        ms.restore();
    }

    class WrappedValue implements FloatValue {
        FloatValue inner;
        WrappedValue(FloatValue v) {
            inner = v;
        }

        @Override
        public float get(int i) {
            return inner.get(0);
        }
    }

    class ComponentVector implements FloatValue {

        FloatValue[] values = new FloatValue[3];

        @Override
        public float get(int i) {
            // Unset axes keep scale 1: setting only index 0 to a value of 2 gives (2, 1, 1).
            if (values[i] == null) {
                return 1.0f;
            }

            return values[i].get(0);
        }

        void set(int i, FloatValue v) {
            values[i] = v;
        }
    }
}
