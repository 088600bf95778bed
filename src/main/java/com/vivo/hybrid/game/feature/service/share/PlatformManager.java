/*
 * Static registry of the four share platforms, keyed by their NAME constants and filled once when
 * the class loads. isShareSupport(name) checks isAvailable() and permanently removes a platform
 * that is missing or unavailable, so later lookups return null. The no-argument form is true if
 * any one of the four is still supported.
 */
package com.vivo.hybrid.game.feature.service.share;

import com.vivo.hybrid.game.feature.service.share.platform.Platform;
import com.vivo.hybrid.game.feature.service.share.platform.QQ;
import com.vivo.hybrid.game.feature.service.share.platform.QZone;
import com.vivo.hybrid.game.feature.service.share.platform.WeChat;
import com.vivo.hybrid.game.feature.service.share.platform.WeChatMoments;

import java.util.HashMap;
import java.util.Map;

public class PlatformManager {

    private static Map<String, Platform> platformMap = new HashMap<>();

    static {
        platformMap.put(QZone.NAME, new QZone());
        platformMap.put(QQ.NAME, new QQ());
        platformMap.put(WeChat.NAME, new WeChat());
        platformMap.put(WeChatMoments.NAME, new WeChatMoments());
    }

    /**
     * Returns null for unknown names and for platforms already removed by isShareSupport.
     */
    public static Platform getPlatform(String platformName) {
        if (platformMap.containsKey(platformName)) {
            return platformMap.get(platformName);
        }
        return null;
    }

    /**
     * 分享功能是否支持
     *
     * @return true支持
     */
    public static boolean isShareSupport() {
        // Short-circuits at the first supported platform. Later platforms are checked, and
        // possibly removed, only when earlier ones fail.
        return isShareSupport(QZone.NAME) || isShareSupport(QQ.NAME)
                || isShareSupport(WeChat.NAME) || isShareSupport(WeChatMoments.NAME);
    }

    /**
     * 分享功能是否支持，不可用的平台会被移除
     *
     * @param name 平台名
     * @return true支持
     */
    public static boolean isShareSupport(String name) {
        // Once every platform has been removed, this returns false without any lookup.
        if (platformMap.size() == 0) {
            return false;
        }
        Platform platform = getPlatform(name);
        if (platform != null && platform.isAvailable()) {
            return true;
        }
        // Removal happens for unknown names too, where it changes nothing.
        platformMap.remove(name);
        return false;
    }
}
