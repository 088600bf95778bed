package org.brivirel.common.game.util;

import android.content.Context;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;

/** Whether an installed package is a game, by the type its manifest declares. */
public class AppTypeChecker {

    public static boolean isGame(String pkg) {
        Context context = Runtime.getInstance().getContext();
        if (context == null || pkg == null || !CacheManager2.getInstance(context).hasEntry(pkg)) {
            return false;
        }
        CacheEntry entry = CacheManager2.getInstance(context).getEntry(pkg);
        AppInfo appInfo = entry == null ? null : entry.getAppInfo();
        return appInfo != null && appInfo.isGame();
    }

    public static boolean isQuickGame(String pkg) {
        return isGame(pkg);
    }
}
