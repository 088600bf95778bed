/*
 * Decides whether a click on a tagged ad view goes through, by reading numbered bits of the ad
 * config's clickableCtl mask. shouldBlockClick maps the view's Integer tag to one of the checkBit
 * methods. That method picks the bit to read and the fallback used when the ad or its config is
 * missing, and isBitSet reads the bit through getBit.
 */
package com.vivo.mobilead.util;

import android.view.View;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;

import vivo.util.VivoLog;

/**
 * 广告合规判断
 */

public class AdClickComplianceUtil {
    /**
     * Request type 21 reads bit 10 instead of 8, and that branch already knows the config exists,
     * so its fallback is never used. A click-limited ad without a config falls back to false,
     * while any other ad falls back to true.
     */
    public static boolean checkBit8(AdItem2 ad) {
        if (ad != null && ad.getAdConfig() != null && ad.getAdConfig().getRequestType() == 21) {
            return checkBitOrDefault(ad, 10, true);
        } else if (ad != null && ad.isClickLimited()) {
            return checkBitOrDefault(ad, 8, false);
        } else {
            return checkBitCode(ad, 8);
        }
    }

    public static boolean checkBit1(AdItem2 ad) {
        return checkBitCode(ad, 1);
    }

    public static boolean checkBit3(AdItem2 ad) {
        return checkBitCode(ad, 3);
    }

    /**
     * Material type 9 falls back to false when there is no config, and every other case falls back
     * to true.
     */
    public static boolean checkBit7(AdItem2 ad) {
        if (ad != null && ad.getMaterialType() == 9) {
            return checkBitOrDefault(ad, 7, false);
        } else {
            return checkBitCode(ad, 7);
        }
    }


    public static boolean isBitSet(int code, int bit) {
        return getBit(code, bit) != 0;
    }

    private static boolean checkBitCode(AdItem2 ad, int bit) {
        return checkBitOrDefault(ad, bit, true);
    }

    /**
     * config为空时返回默认值
     */
    private static boolean checkBitOrDefault(AdItem2 ad, int bit, boolean defaultValue) {
        if (ad != null) {
            AdConfig config = ad.getAdConfig();
            if (config != null) {
                return isBitSet(config.getClickableCtl(), bit);
            }
        }
        return defaultValue;
    }

    private static int getBit(int source, int position) {
        VivoLog.debug("AdClickComplianceUtil", Integer.toBinaryString(source) + " bit = " + position);
        // Bits count from 1 at the lowest: clickableCtl 128 with bit 8 gives 128 >> 7 = 1, so the
        // bit is set.
        return (source >> (position - 1)) & 1;
    }

    /**
     * 根据广告item数据和view点击区域数据，决定view点击是否事件拦截
     * @param view 广告图片区域 等tag
     * @param ad 广告item对象
     */
    public static boolean shouldBlockClick(View view, AdItem2 ad) {
        boolean configValidate = false;

        if (view == null || !(view.getTag() instanceof Integer)) {
            return false;
        }

        Integer code = (Integer) view.getTag();
        if (code == 8) {
            configValidate = checkBit8(ad);
        } else if (code == 7) {
            configValidate = checkBit7(ad);
        } else if (code == 1) {
            configValidate = checkBit1(ad);
        } else if (code == 3) {
            configValidate = checkBit3(ad);
        } else {
            //未找到定义
            return false;
        }

        // A set bit means clickable, so the result is inverted. With clickableCtl 5, tags 1 and 3
        // pass, while tag 8 on an ordinary ad with a config is blocked. Unknown tags are never
        // blocked.
        return !configValidate;
    }
}
