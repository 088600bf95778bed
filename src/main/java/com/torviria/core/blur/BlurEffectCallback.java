package com.torviria.core.blur;

/** Corner radii (top-left, top-right, bottom-right, bottom-left) of the blurred area. */
public class BlurEffectCallback {

    private final float[] mCornerRadii;

    public BlurEffectCallback(float radius) {
        this(radius, radius, radius, radius);
    }

    public BlurEffectCallback(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        mCornerRadii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    public float[] getCornerRadii() {
        return mCornerRadii.clone();
    }
}
