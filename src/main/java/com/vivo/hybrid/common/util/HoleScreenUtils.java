/*
 * Reports whether the device has a hole-punch screen and, if so, the hole's x, y and radius. It
 * reads one hardware feature and its attributes through reflection on android.util.FtFeature. Each
 * public getter goes through one of the two private reflective helpers, and failures are printed
 * and turned into false or 0.
 */
package com.vivo.hybrid.common.util;

import java.lang.reflect.Method;

/**
 * holescreen 相关的工具类
 */
public class HoleScreenUtils {

    public static boolean hasHoleScreen() {
        return isFtFeatureSupported("vivo.hardware.holescreen");
    }

    public static int getHoleX() {
        int x = 0;
        try {
            // A missing class, method or attribute makes the helper return null, and
            // parseInt(null) throws NumberFormatException; the catch then leaves the result at 0,
            // as it does for any unparsable text.
            x = Integer.parseInt(getFtFeatureAttribute("vivo.hardware.holescreen", "hole_x", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    public static int getHoleY() {
        int y = 0;
        try {
            y = Integer.parseInt(getFtFeatureAttribute("vivo.hardware.holescreen", "hole_y", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    public static int getHoleRadius() {
        int radius = 0;
        try {
            radius = Integer.parseInt(getFtFeatureAttribute("vivo.hardware.holescreen", "hole_radius", "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return radius;
    }

    /*************************** 以下是反射 android.util.FtFeature 的代码 ********************************************/

    /**
     * 调用 FtFeature.isFeatureSupport(feature)
     */
    private static boolean isFtFeatureSupported(final String feature) {
        boolean ret = false;
        try {
            // The class and method are looked up again on every call, with no caching. A null
            // result from invoke fails the unboxing cast, which is caught like any other failure
            // and leaves false.
            Class<?> ftFeatureClass = Class.forName("android.util.FtFeature");
            Method isFeatureSupportMethod = ftFeatureClass.getDeclaredMethod("isFeatureSupport", String.class);
            isFeatureSupportMethod.setAccessible(true);
            ret = (boolean) isFeatureSupportMethod.invoke(ftFeatureClass, feature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 调用 FtFeature.getFeatureAttribute(feature, attributeName, default)
     */
    private static String getFtFeatureAttribute(String feature, String attributedName, String defaultAttribute) {
        // Stays null when any reflective step fails, so callers get null rather than the default
        // they passed.
        String firstPrintAttribute = null;
        try {
            Class<?> ftFeatureClass = Class.forName("android.util.FtFeature");
            Method getFeatureAttributeMethod = ftFeatureClass.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
            getFeatureAttributeMethod.setAccessible(true);
            firstPrintAttribute = (String) getFeatureAttributeMethod.invoke(ftFeatureClass, feature, attributedName, defaultAttribute);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstPrintAttribute;
    }
}
