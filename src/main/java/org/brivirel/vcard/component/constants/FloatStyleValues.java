/*
 * Stores nine float slots for one layout property (left, top, right, bottom, start, end,
 * horizontal, vertical, block) and resolves slots that were not set. presentFlags has one bit per
 * defined slot. getValue tries the slot itself, then horizontal or vertical, then block, then the
 * default.
 */
package org.brivirel.vcard.component.constants;

import org.brivirel.vcard.common.utils.FloatUtil;

/**
 * Store values for layout.
 */
public class FloatStyleValues {

    private static final int[] BIT_MASKS = {1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6,
            1 << 7, 1 << 8};

    private final float[] values;

    private boolean hasFallback;

    private int presentFlags = 0;
    private float defaultValue;

    public FloatStyleValues(float defaultValue) {
        values = createUnsetValues();
        this.defaultValue = defaultValue;
    }

    public FloatStyleValues() {
        this(0);
    }

    /**
     * Returns false and changes nothing when the value equals the stored one; storing an undefined
     * value clears the slot's bit.
     */
    public boolean setValue(int index, float value) {
        if (FloatUtil.floatsEqual(values[index], value)) {
            return false;
        }
        values[index] = value;

        if (FloatUtil.isUndefined(value)) {
            presentFlags = presentFlags & ~BIT_MASKS[index];
        } else {
            presentFlags = presentFlags | BIT_MASKS[index];
        }
        // block, vertical, horizontal
        hasFallback = (presentFlags & BIT_MASKS[8]) != 0
                || (presentFlags & BIT_MASKS[7]) != 0
                || (presentFlags & BIT_MASKS[6]) != 0;
        return true;
    }

    /**
     * index must be 0 to 8, or the array access throws.
     */
    public float getValue(int index) {
        // start and end have no default value
        final float fallbackValue = (index == 4 || index == 5) ? Float.NaN : defaultValue;
        if (presentFlags == 0) {
            return fallbackValue;
        }

        final boolean hasExplicitValue = (presentFlags & BIT_MASKS[index]) != 0;
        if (hasExplicitValue) {
            return values[index];
        }

        if (!hasFallback) {
            return fallbackValue;
        }

        // Fallback to horizontal/vertical/block if no explicit is set.
        boolean isVertical = index == 1 || index == 3;
        // Only top and bottom use vertical; every other slot tries horizontal. With only block =
        // 10 set, getValue(0) and getValue(4) both return 10; with only vertical = 5 set,
        // getValue(0) gives the default and getValue(4) gives NaN.
        final int fallbackIndex = isVertical ? 7 : 6;
        if ((presentFlags & BIT_MASKS[fallbackIndex]) != 0) {
            return values[fallbackIndex];
        }

        if ((presentFlags & BIT_MASKS[8]) != 0) {
            return values[8];
        }

        return fallbackValue;
    }

    /**
     * Stored value with no fallback; NaN when the slot was never set.
     */
    public float getRawValue(int index) {
        return values[index];
    }

    private static float[] createUnsetValues() {
        return new float[]{Float.NaN, Float.NaN, Float.NaN, Float.NaN, /* left, top, right, bottom
                */
                Float.NaN, Float.NaN, /* start, end */
                Float.NaN, Float.NaN, /* horizontal, vertical */
                Float.NaN,};           				   /* block				    */
    }

}
