/*
 * Chooses which tip style a network problem gets and carries out the actions behind the dialog's
 * confirm button. resolveTipStyle combines the remote networkAbnormal setting, a daily show
 * counter in the default key-value store, the shield-app check, whether a no-net area can be
 * opened, and the next-game listener. The other methods open Wi-Fi settings, deep-link to the
 * no-net area, or try the next game.
 */
package com.vivo.hybrid.game.jsruntime.nettip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.common.utils.DayUtils;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.batchcache.BatchCacheManager;
import com.vivo.logging.LogUtils;

public class NetTipStyleUtils {

    private static final String NETWORKABNORMAL_CONFIG = "networkAbnormal";
    public static final int NET_TIP_STYLE_USER_NET = 1;
    public static final int NET_TIP_STYLE_GOTO_NO_NET = 2;
    public static final int NET_TIP_STYLE_NO_BUTTON = 3;
    public static final int NET_TIP_STYLE_SWITCH_GAME = 4;
    public static final int NET_TIP_STYLE_SWITCH_GAME_2 = 5;

    private static final String NETROAD_DIALOG_SHOW_TIMES = "netTipDialogShowTimes";
    private static final String NETROAD_DIALOG_SHOW_DAY = "netTipDialogShowDAY";


    public static NetworkStatus resolveTipStyle(Context context, NetworkStatus tipInfo, boolean isUserNetAbnormal) {
        String saveActOpen = MMKVUtils.getDefaultMMKV().getString(NETROAD_DIALOG_SHOW_DAY, "");
        // When compareDateByYMD rejects the saved day, the counter is removed, so the read below
        // falls back to 0.
        if (!DayUtils.compareDateByYMD(saveActOpen)) {
            MMKVUtils.getDefaultMMKV().remove(NETROAD_DIALOG_SHOW_TIMES);
        }

        // A missing setting yields 0, which turns the tip off below.
        int netTipStyle = GameConfig.getInstance().getInt(NETWORKABNORMAL_CONFIG, 0);
        int saveNetTipStyle = MMKVUtils.getDefaultMMKV().getInt(NETROAD_DIALOG_SHOW_TIMES, 0);
        NetworkMonitorManager.NextGameListener abnormalHandlerInterface = NetworkMonitorManager.getInstance().getNextGameListener();

        // Callers may pass null; a fresh status is built, so the result is never null.
        if (tipInfo == null) {
            tipInfo = new NetworkStatus(isUserNetAbnormal, 0);
        }
        // Tip is switched off by config
        if (netTipStyle == 0) {
            tipInfo.setType(0);
            NetworkMonitorManager.getInstance().setNetworkEnabled(false);
            return tipInfo;
        }
        // Runs after the config-off check, so config 0 still wins. Otherwise shield apps ignore
        // the configured style and the counter.
        if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
            tipInfo.setType(isUserNetAbnormal ? NET_TIP_STYLE_USER_NET : NET_TIP_STYLE_SWITCH_GAME_2);
            return tipInfo;
        }
        // Style 2 needs an openable no-net area; without one it falls back to style 1.
        if (netTipStyle == NET_TIP_STYLE_GOTO_NO_NET && !hasNoNetArea(context)) {
            LogUtils.logWarning("GameNetworkMonitor_TipStyleUtils", "no-net Area is not enable!");
            netTipStyle = NET_TIP_STYLE_USER_NET;
        }
        if (isUserNetAbnormal) {
            // The configured value is used unchanged while the counter is below 3. Example: config
            // 2 with an area and counter 2 gives style 2, while counter 3 gives style 3.
            if (saveNetTipStyle < 3) {
                tipInfo.setType(netTipStyle);
            } else {
                tipInfo.setType(NET_TIP_STYLE_NO_BUTTON);
            }
        } else {
            // Style 4 needs a listener that reports fast switching open; otherwise style 5.
            if(abnormalHandlerInterface != null && abnormalHandlerInterface.isFastSwitchOpen()) {
                tipInfo.setType(NET_TIP_STYLE_SWITCH_GAME);
            } else {
                tipInfo.setType(NET_TIP_STYLE_SWITCH_GAME_2);
            }
        }
        return tipInfo;
    }


    private static boolean hasNoNetArea(Context context) {
        // True only when one of the two launch checks passes and the batch cache reports an
        // installed preload.
        if (GameStartHelper.shouldGotoMiniGameApk(context, 1020)
                || GameStartHelper.shouldGotoMiniGameRpk(47)) {
            LogUtils.logInfo("GameNetworkMonitor_TipStyleUtils", "getNoNetAreaConfig check has no-net area cache!");
            return BatchCacheManager.getInstance().hasInstalledPreload();
        }
        return false;
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Returns 2 when the app check passes and the first link opens, and 3 when the fallback link
     * is used. When parsing or startActivity throws, for example because nothing handles the link,
     * it shows a toast and returns -1.
     */
    public static int gotoNoNetArea(Activity activity) {
        int noNetType;
        try {
            Uri uri = Uri.parse(String.format("vmini://app-store.example/%s?sourcePkg=%s&sourceType=%s", "cacheGame", "com.vivo.hybrid", "userNetEx"));
            if(!GameStartHelper.shouldGotoMiniGameApk(activity, 1020)) {
                uri = Uri.parse(String.format("hap://app/com.vivo.quickgamecenter/%s?__SRC__={packageName:%s,type:%s,extra:{source:%s}}&source_pkg=%s&source_type=%s", "silentgame", "com.vivo.hybrid", "userNetEx", "userNetEx", "com.vivo.hybrid", "userNetEx"));
                noNetType = 3;
            } else {
                noNetType = 2;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e){
            LogUtils.logError("GameNetworkMonitor_TipStyleUtils", "gotoNoNetArea fail!", e);
            ToastUtils.makeToast(activity, activity.getResources().getString(R.string.net_tip_jump_fail), Toast.LENGTH_SHORT).show();
            noNetType = -1;
        }
        return noNetType;
    }

    public static void showJumpFailToast(Activity activity) {
        // Despite the name, it first asks the manager to load the next game and shows the toast
        // only when that returns false.
        if (!NetworkMonitorManager.getInstance().loadNextGame()) {
            ToastUtils.makeToast(activity, activity.getResources().getString(R.string.net_tip_jump_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
