/*
 * Decides whether a click on a view counts for an ad by reading single bits of its link info's
 * click flags. isViewMatchingAd takes the bit from an Integer view tag, or else asks isTargetAd,
 * which uses bit 9 for AdButton views and bit 8 for others. For click-restricted ads missing flag
 * data counts as no match, while the other paths treat it as a match.
 */
package com.vivo.mobilead.util;

import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdButton;

/**
 * 按广告配置的标识位判断广告点击类型。
 */
public class AdTypeChecker {

    /**
     * 判断 view 与广告类型是否匹配
     *
     * @param isAdButtonView true 表示 view 是 AdButton 类型
     * @param adData         广告数据
     */
    public static boolean isTargetAd(boolean isAdButtonView, AdItem2 adData) {
        // With a null ad or no click restriction, missing link info makes the isAdType checks
        // return true; only restricted ads go through isAdTypeByMode, where missing data returns
        // false.
        if (adData == null || !adData.isClickRestricted()) {
            return isAdButtonView ? isAdType9(adData) : isAdType8(adData);
        }
        return isAdTypeByMode(isAdButtonView, adData);
    }

    public static boolean isAdType8(AdItem2 adData) {
        // For request type 21, bit 11 is read in place of bit 8.
        if (adData != null && adData.getAdConfig() != null && adData.getAdConfig().getRequestType() == 21) {
            return checkAdFlag(adData, 11, true);
        }
        return hasAdFlag(adData, 8);
    }

    public static boolean isAdType9(AdItem2 adData) {
        return hasAdFlag(adData, 9);
    }

    public static boolean isAdType1(AdItem2 adData) {
        return hasAdFlag(adData, 1);
    }

    public static boolean isAdType2(AdItem2 adData) {
        return hasAdFlag(adData, 2);
    }

    public static boolean isAdType6(AdItem2 adData) {
        return hasAdFlag(adData, 6);
    }

    public static boolean isAdType3(AdItem2 adData) {
        return hasAdFlag(adData, 3);
    }

    public static boolean isAdType4(AdItem2 adData) {
        return hasAdFlag(adData, 4);
    }

    public static boolean isAdType7(AdItem2 adData) {
        return hasAdFlag(adData, 7);
    }

    public static boolean isAdType5(AdItem2 adData) {
        return hasAdFlag(adData, 5);
    }

    /**
     * 数据缺失时默认不匹配
     */
    private static boolean isAdTypeByMode(boolean isAdButtonView, AdItem2 adData) {
        return isAdButtonView ? checkAdFlag(adData, 9, false) : checkAdFlag(adData, 8, false);
    }

    /**
     * 判断 view 与广告配置是否匹配
     * 若 view 的 tag 为 Integer 则按该标识位匹配，否则按 isTargetAd 判断
     */
    public static boolean isViewMatchingAd(View view, AdItem2 adData) {
        // A null view always matches.
        if (view == null) return true;
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            // An Integer tag is used directly as the 1-based bit position.
            return hasAdFlag(adData, (Integer) tag);
        }
        return isTargetAd(view instanceof AdButton, adData);
    }

    /**
     * 检查广告是否开启指定标识（通过位运算）
     */
    public static boolean hasAdFlag(AdItem2 adData, int num) {
        return checkAdFlag(adData, num, true);
    }

    /**
     * 检查广告是否开启指定标识
     *
     * @param adData      广告数据
     * @param num         标识位序号
     * @param defaultFlag 当 adData 数据缺失时的兜底值
     */
    public static boolean checkAdFlag(AdItem2 adData, int num, boolean defaultFlag) {
        // A null ad or link info yields the caller's default instead of a flag read.
        if (isAdInfoMissing(adData) || adData.getLinkInfo() == null) {
            return defaultFlag;
        }
        return getBitValue(adData.getLinkInfo().getClickFlags(), num) == 1;
    }

    /**
     * 广告配置信息缺失
     */
    public static boolean isAdInfoMissing(AdItem2 adData) {
        return adData == null || adData.getLinkInfo() == null;
    }

    /**
     * 取二进制某个位的值
     *
     * @param value 二进制数
     * @param num   取二进制的倒数第几位
     * @return 取该位的值（0或者1）
     */
    private static int getBitValue(int value, int num) {
        // Positions count from 1 at the lowest bit: with flags 256 and num 9, 256 >> 8 is 1, so
        // the result is 1; num 8 gives 256 >> 7 = 2, which masks to 0.
        int moveNum = value >> (num - 1);
        return moveNum & 1;
    }
}
