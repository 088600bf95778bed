/*
 * Static check that combines a numeric flag with a lock-screen boolean.
 */
package com.vivo.mobilead.web;

/**
 * <p>
 * 标志位处理工具
 */
public class WebFlagUtil {

    /**
     * Returns false only for clickFlag 1 when not on the lock screen; (1, true) and (0, false)
     * both give true.
     */
    public static boolean isAllowed(int clickFlag, boolean lockScreen) {
        if (!lockScreen && clickFlag == 1) {
            return false;
        }
        return true;
    }

}
