/*
 * Decides whether a launch channel may start a package. One fixed set of channels needs the
 * package to be a system app, a second fixed set is always refused, and any other value passes.
 */
package com.vivo.hybrid.main;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.brivirel.common.utils.PackageHelper;

public class ChannelFilter {

    /**
     * This list is checked before blockedChannels, so a value found here is judged only by the
     * system-app test.
     */
    public static final List<String> shortcutChannels =
            Arrays.asList("shortcut",
                    "menubar",
                    "sdk",
                    "push",
                    "debugger",
                    "titlebar",
                    "internal_push");

    /**
     * A channel listed here is refused for every package. For example, "nfc" returns false
     * whatever packageName is.
     */
    public static final List<String> blockedChannels =
            Arrays.asList("url",
                    "deeplink",
                    "rpk",
                    "barcode",
                    "nfc",
                    "bluetooth",
                    "iframe",
                    "notification");

    /**
     * Shortcut channels pass only when PackageHelper.isSystemApp returns true for the package. Blocked
     * channels are always refused, and any other channel, including null, is allowed.
     */
    public static boolean isChannelAllowed(Context context, String packageName, String channel) {
        boolean allow = true;
        if (shortcutChannels.contains(channel)) {
            if (!PackageHelper.isSystemApp(context, packageName)) {
                allow = false;
            }
        } else if (blockedChannels.contains(channel)) {
            allow = false;
        }
        return allow;
    }
}
