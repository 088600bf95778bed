package com.vivo.mobilead.util;

/**
 * 公共数字计算工具类
 */

public final class NumberCompareUtil {

    /**
     * 判断两个float是否相等
     *
     * @param f1 float
     * @param f2 float
     * @return boolean
     */
    public static boolean isFloatEqual(float f1, float f2) {
        // The tolerance is absolute, not relative, so it is loose for tiny values and exact-only
        // for large ones.
        return isFloatEqualWithin(f1, f2, 1e-6D);
    }

    /**
     * 判断两个float在误差范围内是否相等
     *
     * @param f1 float
     * @param f2 float
     * @param errorDegree double
     * @return boolean
     */
    public static boolean isFloatEqualWithin(float f1, float f2, double errorDegree) {
        // The difference is taken in float before widening. A NaN on either side always gives
        // false, and the bound is inclusive.
        if (Math.abs(f1 - f2) <= errorDegree) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断两个double是否相等
     *
     * @param f1 double
     * @param f2 double
     * @return boolean
     */
    public static boolean isDoubleEqual(double f1, double f2) {
        return isDoubleEqualWithin(f1, f2, 1e-6D);
    }

    /**
     * 判断两个double在误差范围内是否相等
     *
     * @param f1 double
     * @param f2 double
     * @param errorDegree double
     * @return boolean
     */
    public static boolean isDoubleEqualWithin(double f1, double f2, double errorDegree) {
        // The bound is inclusive. NaN never compares equal, even with itself.
        if (Math.abs(f1 - f2) <= errorDegree) {
            return true;
        } else {
            return false;
        }
    }

}
