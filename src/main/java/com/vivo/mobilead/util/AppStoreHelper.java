package com.vivo.mobilead.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app stores on the device that can take an ad's download, as "package:versionCode" joined
 * by commas; "" when none is installed.
 */
public class AppStoreHelper {
    private static final String[] APP_STORES = {"com.evmerel.appstore"};

    private static class InstanceHolder {
        private static final AppStoreHelper INSTANCE = new AppStoreHelper();
    }

    public static AppStoreHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getAppStoreList(int positionType) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String store : APP_STORES) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(store, 0);
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(store).append(':').append(info.versionCode);
            } catch (Exception ignored) {
                // not installed
            }
        }
        return builder.toString();
    }
}
