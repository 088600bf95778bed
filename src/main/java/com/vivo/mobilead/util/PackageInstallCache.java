/*
 * Answers whether a package is installed (1) or not (0), caching each answer in a small LRU map
 * created on the first call. Empty names or a null context return 0 without touching the cache. A
 * cached answer is reused until the entry is evicted, so a later install or uninstall of that
 * package is not seen while it stays cached.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class PackageInstallCache {
    private static LruPackageCache cache;

    public static int isPackageInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return 0;
        }
        if (cache == null) {
            cache = new LruPackageCache();
        }
        return cache.checkInstalled(context, pkg);
    }

    private static class LruPackageCache extends LinkedHashMap<String, Integer> {

        public LruPackageCache() {
            //10 + 1 避免扩容操作
            //0.75会提前扩容
            super(11, (float) 1, true);
        }

        public int checkInstalled(Context context, String pkg) {
            // containsKey followed by get also counts as an access, moving the entry to the
            // most-recent end.
            if (containsKey(pkg)) {
                return get(pkg);
            }
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    packageInfo = packageManager.getPackageInfo(
                            pkg, 0);
                } catch (Exception e) {
                    // 未安装或查询失败
                }
            }
            // Both a failed lookup and an uninstalled package are cached as 0.
            int result = (packageInfo != null) ? 1 : 0;
            put(pkg, result);
            return result;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Adding an 11th entry drops the least recently accessed one.
            return size() > 10;
        }
    }

}
