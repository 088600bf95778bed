package org.brivirel.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import org.brivirel.e.LaunchSource;

/**
 * Quick-app desktop shortcuts under the names the host's callers use; the work is done by
 * ShortcutUtils2.
 */
public class QuickAppShortcuts {

    /** Whether pkg has a pinned shortcut. */
    public static boolean hasShortcutInstalled(Context context, String pkg) {
        return ShortcutUtils2.hasShortcutInstalled(context, pkg);
    }

    /** Asks the launcher to pin a shortcut of pkg with the icon at iconUri. */
    public static boolean installShortcut(Context context, String pkg, String name, Uri iconUri, LaunchSource source) {
        return ShortcutUtils2.installShortcut(context, pkg, name, iconUri, source);
    }

    /** Updates the pinned shortcut of pkg: its page (path with params), label and icon. */
    public static boolean updateShortcut(Context context, String pkg, String path, String params, String name,
                                         Bitmap icon, boolean keepIcon) {
        return ShortcutUtils2.updateShortcut(context, pkg, pagePath(path, params), name, keepIcon ? null : icon);
    }

    /**
     * Asks the launcher to pin a shortcut of pkg opening path with params; type and iconUrl tell
     * where the request and the icon came from, icon is the picture shown.
     */
    public static boolean installShortcut(Context context, String pkg, String path, String params, String name,
                                          String type, String iconUrl, Bitmap icon, LaunchSource source) {
        return ShortcutUtils2.installShortcut(context, pkg, pagePath(path, params), name, icon, source);
    }

    /** Asks the launcher to pin a shortcut of pkg with the icon at iconUri, with no launch source. */
    public static boolean installShortcut(Context context, String pkg, String name, Uri iconUri) {
        return installShortcut(context, pkg, name, iconUri, null);
    }

    /** The id the shortcut of pkg is pinned under: ShortcutUtils2 pins each under its package, whatever its source. */
    public static String getShortcutId(String pkg, String source) {
        return pkg;
    }

    private static String pagePath(String path, String params) {
        if (TextUtils.isEmpty(params)) {
            return path;
        }
        return (path == null ? "" : path) + "?" + params;
    }

    /** Whether pkg may ask for desktop shortcuts: false while the shortcut checker restricts it. */
    public static boolean isShortcutAllowed(String pkg) {
        return !org.brivirel.shortcut.ShortcutChecker.isRestricted(pkg);
    }

    /**
     * Asks the launcher to pin a shortcut of pkg opening path, with its launch source; callback is
     * told when the user pinned it, extras go with the shortcut (type is where the request came from).
     */
    public static boolean installShortcut(Context context, String pkg, String name, Bitmap icon, String type,
                                          String path, LaunchSource source, android.content.IntentSender callback,
                                          android.os.PersistableBundle extras) {
        return ShortcutUtils2.installShortcut(context, pkg, path, name, icon, source, callback, extras);
    }
}
