package org.dornetor.common.utils;

import android.content.Context;
import android.net.Uri;

import org.brivirel.common.utils.ShortcutUtils2;
import org.dornetor.settings.ShortcutSettings;

/** Desktop shortcuts of quick apps, on the runtime's ShortcutUtils2. */
public class ShortcutUtils {

    public static boolean isShortcutEnabledByApp(String pkg) {
        return ShortcutSettings.getInstance().isEnabledByApp(pkg);
    }

    public static boolean hasShortcutInstalled(Context context, String pkg) {
        return ShortcutUtils2.hasShortcutInstalled(context, pkg);
    }

    /** Gives the pinned shortcut of pkg the name and the icon at iconUri. */
    public static boolean updateShortcut(Context context, String pkg, String name, Uri iconUri) {
        return ShortcutUtils2.updateShortcut(context, pkg, "", name, iconUri, true);
    }
}
