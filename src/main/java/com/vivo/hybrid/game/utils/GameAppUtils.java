package com.vivo.hybrid.game.utils;

import android.content.Context;

import com.vivo.hybrid.game.jsruntime.GameRuntime;

public class GameAppUtils {

    public static boolean isMinigameApp(Context context) {
        // context must be non-null. True only when running as the com.vivo.minigame package.
        return "com.vivo.minigame".equals(context.getPackageName());
    }

    /**
     * 判断游戏要求的最低平台版本是否不低于 1070
     * @return true 代表支持
     */
    public static boolean isPlatformVersionSupported() {
        // Throws if GameRuntime has no AppInfo yet.
        int minPlatformVersion = GameRuntime.getInstance().getAppInfo().getMinPlatformVersion();
        return minPlatformVersion >= 1070;
    }

}
