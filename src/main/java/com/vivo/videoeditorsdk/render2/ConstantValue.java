package com.vivo.videoeditorsdk.render2;

/**
 * Fixed value of four components. Components not given to the constructor read as 0.
 */
public class ConstantValue implements FloatValue {
    float[] values = new float[4];

    public ConstantValue() {
    }

    public ConstantValue(float... components) {
        for (int i = 0; i < components.length && i < values.length; i++) {
            values[i] = components[i];
        }
    }

    public void set(int i, float value) {
        values[i] = value;
    }

    public void setComponent(int i, float value) {
        set(i, value);
    }

    @Override
    public float get(int i) {
        return values[i];
    }
}
