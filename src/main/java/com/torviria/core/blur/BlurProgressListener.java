package com.torviria.core.blur;

/**
 * Values arrive in 0 to 1, rounded to 0.01. A callback may repeat an unchanged value.
 */
public interface BlurProgressListener {
    /**
     * <pre>
     *     当前四舍五入两位小数，范围 0.0 ~ 1.0, 增量 0.01
     * </pre>
     */
    void onTopBlurChanged(float topBlur);

    /**
     * <pre>
     *     当前四舍五入两位小数，范围 0.0 ~ 1.0, 增量 0.01
     * </pre>
     */
    void onBottomBlurChanged(float bottomBlur);
}
