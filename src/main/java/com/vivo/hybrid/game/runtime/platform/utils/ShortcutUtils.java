package com.vivo.hybrid.game.runtime.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.Cache;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.IntentUtils;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** Desktop shortcuts of games. */
public class ShortcutUtils {

    private static final String TAG = "ShortcutUtils";
    private static final String EXTRA_APP = "EXTRA_APP";

    /**
     * Whether the launcher has pinned a shortcut that launches appId: its intent carries the
     * platform's launch action and an EXTRA_APP equal to appId.
     */
    public static boolean hasShortcutInstalled(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }
        List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
        if (shortcutInfos == null) {
            return false;
        }
        String launchAction = IntentUtils.getLaunchAction(context);
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            Intent intent = shortcutInfo.getIntent();
            if (intent != null && launchAction.equals(intent.getAction())
                    && appId.equals(intent.getStringExtra(EXTRA_APP))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disables the pinned shortcuts that launch appId, named shortcutName on the desktop (an app
     * cannot unpin them itself).
     */
    public static void uninstallShortcut(Context context, String appId, String shortcutName) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }
        String launchAction = IntentUtils.getLaunchAction(context);
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
            Intent intent = shortcutInfo.getIntent();
            if (intent != null && launchAction.equals(intent.getAction())
                    && appId.equals(intent.getStringExtra(EXTRA_APP))) {
                ids.add(shortcutInfo.getId());
            }
        }
        if (!ids.isEmpty()) {
            LogUtils.logInfo(TAG, "uninstallShortcut " + shortcutName + " ids:" + ids);
            shortcutManager.disableShortcuts(ids);
        }
    }

    /**
     * Pins a shortcut of an installed game, with the name and icon of its package; false when the
     * game is not installed or the launcher cannot pin.
     */
    public static boolean installShortcut(Context context, String appId, Source source) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        CacheStorage storage = CacheStorage.getInstance(context);
        if (!storage.hasCache(appId)) {
            return false;
        }
        Cache cache = storage.getCache(appId);
        String name = cache.getAppInfo() == null ? appId : cache.getAppInfo().getName();
        return com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager.install(context, appId, name,
                cache.getIconUri(), source);
    }

    /**
     * Whether the player forbade the game's shortcut prompts: for seven days after the forbidden
     * time PreferenceUtils stores in the game's preferences, as the platform's shortcut interface
     * does.
     */
    public static boolean isShortcutForbidden(Context context, String appId) {
        long forbiddenTime = new ApplicationContext(context, appId).getSharedPreference()
                .getLong("shortcut_forbidden_time", 0L);
        return forbiddenTime > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
    }
}
