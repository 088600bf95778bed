package com.vivo.hybrid.game.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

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

    /** Games run limited for a restricted user (RestrictModeUtils). */
    public static boolean isLimited() {
        return RestrictModeUtils.isRestricted();
    }

    /** This app's own version code; 0 when it cannot be read. */
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens an app page by its deep link; false when no app handles it. */
    public static boolean launchApk(Context context, String url) {
        return GameStartHelper.openDeepLink(context, url);
    }

    /** Opens a quick app or game by its hap link in this platform; false when it cannot be opened. */
    public static boolean launchRpk(Context context, String url, String source) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("EXTRA_SOURCE", source);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
