package com.vivo.videoeditorsdk.render;

/**
 * A keyframe: a value of three components at a time given as a fraction (0 to 1) of the
 * animation.
 */
public class ItemLayer {
    float time;
    float[] value = new float[3];

    public void setTime(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }

    public void setValue(float x, float y, float z) {
        value[0] = x;
        value[1] = y;
        value[2] = z;
    }

    public float get(int i) {
        return i < value.length ? value[i] : 0.0f;
    }
}
