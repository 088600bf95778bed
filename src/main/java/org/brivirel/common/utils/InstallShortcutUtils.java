package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import org.brivirel.source.AppSource;

/**
 * The desktop shortcuts that other apps add for a quick app (ShortcutUtils2's shortcuts): the
 * caller's params are the query of the page the shortcut opens.
 */
public class InstallShortcutUtils extends ShortcutUtils2 {

    /** Asks the launcher to pin pkg's shortcut at path with params, recording source as its source. */
    public static boolean installShortcut(Context context, String pkg, String path, String params,
                                          String name, Bitmap icon, AppSource source) {
        return installShortcut(context, pkg, withParams(path, params), name, icon, source);
    }

    /** Updates the name, page and, with updateIcon, the icon of pkg's pinned shortcut. */
    public static boolean updateShortcut(Context context, String pkg, String path, String params,
                                         String name, Bitmap icon, boolean updateIcon) {
        return updateShortcut(context, pkg, withParams(path, params), name, updateIcon ? icon : null);
    }

    private static String withParams(String path, String params) {
        if (TextUtils.isEmpty(params)) {
            return path;
        }
        return (TextUtils.isEmpty(path) ? "/" : path) + "?" + params;
    }
}
