package org.brivirel.common.utils;

public class AdClickRules {

    /** The directory the app's installed package is kept in, counted with its caches. */
    public static java.io.File getQuickAppSize(android.content.Context context, String pkg) {
        return org.brivirel.cache.a_2.b(context, pkg);
    }
}
