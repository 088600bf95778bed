package com.vivo.hybrid.game.runtime.hapjs.common.utils;

import android.text.TextUtils;

/** Names of packages the game runtime meets. */
public class PackageUtils {

    /** Card packages are named "host_vivo_card_card"; they are not games of their own. */
    public static boolean isCardPackage(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.contains("_vivo_card_");
    }
}
