/*
 * Defines six preset color targets, each holding saturation and lightness bounds plus three
 * weights, built once in the static initializer by pairing a lightness helper with a saturation
 * helper. Each bounds array keeps min at index 0, target at 1 and max at 2, starting at 0, 0.5 and
 * 1. The helpers overwrite only some slots, so the others keep those defaults, and the getters
 * read the slots back by index.
 */
package com.vivo.ad.mobilead;

public final class ColorTarget {

    public static final ColorTarget DARK_VIBRANT;
    public static final ColorTarget VIBRANT;
    public static final ColorTarget LIGHT_VIBRANT;
    public static final ColorTarget DARK_MUTED;
    public static final ColorTarget MUTED;
    public static final ColorTarget LIGHT_MUTED;
    final float[] saturationRanges = new float[3];
    final float[] lightnessRanges = new float[3];
    /**
     * Low, mid and high weights; the defaults sum to 1.0.
     */
    final float[] weights = new float[3];
    /**
     * Starts false and is package-private, so only code in this package can set it.
     */
    boolean flagged = false;

    ColorTarget() {
        resetRange(this.saturationRanges);
        resetRange(this.lightnessRanges);
        setDefaultWeights();
    }

    private void setDefaultWeights() {
        weights[0] = 0.24F;
        weights[1] = 0.52F;
        weights[2] = 0.24F;
    }

    public float getWeightMid() {
        return weights[1];
    }

    public float getLightnessMax() {
        return lightnessRanges[2];
    }

    public float getSaturationMax() {
        return saturationRanges[2];
    }

    public float getLightnessMin() {
        return lightnessRanges[0];
    }

    public float getSaturationMin() {
        return saturationRanges[0];
    }

    public float getWeightHigh() {
        return weights[2];
    }

    public float getWeightLow() {
        return weights[0];
    }

    public float getLightnessTarget() {
        return lightnessRanges[1];
    }

    public float getSaturationTarget() {
        return saturationRanges[1];
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Divides each positive weight by the sum of the positive weights and leaves non-positive ones
     * alone; e.g. 1, 2, 1 become 0.25, 0.5, 0.25, the defaults stay as they are, and a zero sum
     * changes nothing.
     */
    void normalizeWeights() {
        float totalWeight = 0;

        int l = weights.length;
        for (int i = 0; i < l; i++) {
            float weight = weights[i];
            if (weight > 0) {
                totalWeight += weight;
            }
        }

        if (totalWeight != 0) {
            l = weights.length;
            for (int i = 0; i < l; i++) {
                if (weights[i] > 0) {
                    weights[i] /= totalWeight;
                }
            }
        }
    }

    private static void resetRange(float[] ranges) {
        ranges[0] = 0;
        ranges[1] = 0.5F;
        ranges[2] = 1;
    }

    /**
     * Lightness becomes 0.55 to 1 with target 0.74; the max slot is untouched.
     */
    private static void setLightnessLow(ColorTarget target) {
        target.lightnessRanges[0] = 0.55F;
        target.lightnessRanges[1] = 0.74F;
    }

    /**
     * Saturation becomes 0 to 0.4 with target 0.3.
     */
    private static void setSaturationHigh(ColorTarget target) {
        target.saturationRanges[1] = 0.3F;
        target.saturationRanges[2] = 0.4F;
    }

    /**
     * Sets all three lightness slots, giving 0.3 to 0.7 with target 0.5.
     */
    private static void setLightnessFull(ColorTarget target) {
        target.lightnessRanges[0] = 0.3F;
        target.lightnessRanges[1] = 0.5F;
        target.lightnessRanges[2] = 0.7F;
    }

    /**
     * Saturation becomes 0.35 to 1 with target 1.0, so the target sits at the max.
     */
    private static void setSaturationFull(ColorTarget target) {
        target.saturationRanges[0] = 0.35F;
        target.saturationRanges[1] = 1.0F;
    }

    /**
     * Lightness becomes 0 to 0.45 with target 0.26.
     */
    private static void setLightnessHigh(ColorTarget target) {
        target.lightnessRanges[1] = 0.26F;
        target.lightnessRanges[2] = 0.45F;
    }

    static {
        // Each preset's two helpers write to different arrays, so their order does not matter;
        // weights stay at the defaults and normalizeWeights is not called here.
        LIGHT_VIBRANT = new ColorTarget();
        ColorTarget.setLightnessLow(LIGHT_VIBRANT);
        ColorTarget.setSaturationFull(LIGHT_VIBRANT);

        VIBRANT = new ColorTarget();
        ColorTarget.setLightnessFull(VIBRANT);
        ColorTarget.setSaturationFull(VIBRANT);

        DARK_VIBRANT = new ColorTarget();
        ColorTarget.setLightnessHigh(DARK_VIBRANT);
        ColorTarget.setSaturationFull(DARK_VIBRANT);

        LIGHT_MUTED = new ColorTarget();
        setLightnessLow(LIGHT_MUTED);
        setSaturationHigh(LIGHT_MUTED);

        MUTED = new ColorTarget();
        setLightnessFull(MUTED);
        setSaturationHigh(MUTED);

        DARK_MUTED = new ColorTarget();
        setLightnessHigh(DARK_MUTED);
        setSaturationHigh(DARK_MUTED);
    }
}
