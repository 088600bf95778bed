/*
 * Supplies the size-dependent tuning for the slide animation. Each calculate method is linear in
 * the area width * height offset by 1339200, and the bases are read from system properties with
 * built-in defaults.
 */
package com.vivo.springkit.animation;

import java.util.ArrayList;

import com.vivo.springkit.util.LogUtil2;
import com.vivo.springkit.util.SystemUtil2;

public class WaterSlideUtils {
    /**
     * Read once when the class loads; later property changes do not affect these values.
     */
    protected static final float friction = SystemUtil2.getSystemFloatProperty("persist.debug.test_calculate_friction", 1.93f);
    protected static final float frictionFactor = SystemUtil2.getSystemFloatProperty("persist.debug.test_calculate_frictionfactor", 11.1f);
    protected static final float frictionFactorFactor = SystemUtil2.getSystemFloatProperty("persist.debug.test_calculate_frictionfactor_factor", 0.1f);
    protected static final float yFactor = SystemUtil2.getSystemFloatProperty("persist.debug.test_calculate_Y_factor", 1.0f);
    protected static final float xFactor = SystemUtil2.getSystemFloatProperty("persist.debug.test_calculate_X_factor", 1.0f);

    public static float calculateFriction(int width, int height) {
        LogUtil2.logVerbose("WaterSlideUtils", "friction=" + friction);
        // Friction falls as area grows. At area 1339200 it equals friction, and each extra
        // 1,000,000 px² lowers it by about 0.92.
        return ((width * height) - 1339200) * -9.23403e-07f + friction;
    }

    public static float calculateFrictionFactor(int width, int height) {
        LogUtil2.logVerbose("WaterSlideUtils", "frictionfactor=" + frictionFactor + " , frictionfactor_factor=" + frictionFactorFactor);
        // Rises with area, then is scaled. With the default property values, area 1339200 gives
        // 11.1 * 0.1 = 1.11.
        return (((width * height) - 1339200) * 3.633061e-06f + frictionFactor) * frictionFactorFactor;
    }

    public static <T> void removeNullElements(ArrayList<T> list) {
        // Walks backwards so removing index i does not shift elements not yet visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    /**
     * Speeds below minVelocity become 0, and speeds above maxVelocity are capped with their sign
     * kept. E.g. -9000 with max 7800 gives -7800; 30 with min 50 gives 0.
     */
    public static float clampVelocity(float velocity, float minVelocity, float maxVelocity) {
        float v = Math.abs(velocity);
        if (v < minVelocity) {
            return 0.0f;
        }
        if (v > maxVelocity) {
            return velocity > 0.0f ? maxVelocity : -maxVelocity;
        }
        return velocity;
    }

    public static float calculateMinEscapeVelocity(int width, int height) {
        return 50.0f + (((float) ((width * height) - 1339200)) * 2.270663E-5f);
    }

    public static float calculateMaxVelocity(int width, int height) {
        return 7800.0f + (((float) ((width * height) - 1339200)) * (-0.00075688766f));
    }

    public static float calculateMinVelocity(int width, int height) {
        return 50.0f + (((float) ((width * height) - 1339200)) * 1.51377535E-5f);
    }
}
