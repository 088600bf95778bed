/*
 * Checks an ad style against the global ad mode. Mode 0 passes styles 0 and 2 in
 * isAllowedForStyleA, and 0 and 1 in isAllowedForStyleB. Mode 2 passes only the first check, mode
 * 1 only the second, and any other mode passes neither.
 */
package com.vivo.mobilead.util;

import com.vivo.mobilead.GlobalConfig2;

/**
* 判断当前广告模式下是否允许指定的广告样式
*/

public class AdModeUtils {
    public static boolean isAllowedForStyleA(int adStyle) {
        int currentMode = GlobalConfig2.getInstance().getAdMode();
        if (currentMode != 0 && currentMode != 2) {
            return false;
        } else {
            return (adStyle == 0 || adStyle == 2) ? true : false;
        }
    }

    public static boolean isAllowedForStyleB(int adStyle) {
        int currentMode = GlobalConfig2.getInstance().getAdMode();
        if (currentMode != 0 && currentMode != 1) {
            return false;
        } else {
            return (adStyle == 0 || adStyle == 1) ? true : false;
        }
    }
}
