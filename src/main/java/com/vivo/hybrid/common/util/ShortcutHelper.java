/*
 * Checks whether the app's game-center shortcut is pinned on the home screen. On API 26 and later
 * it scans ShortcutManager's pinned shortcuts. Before that, it queries the launcher's favorites
 * content provider for rows of itemType 31 and parses each stored intent URI. Both paths count a
 * match only when the action is the package name plus ".action.gamecenter.LAUNCH" and the
 * EXTRA_APP extra equals the app id.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.logging.LogUtils;

import java.net.URISyntaxException;
import java.util.List;

public class ShortcutHelper {
    /**
     * Read once when the class loads; when false, hasShortcutInstalled answers true without
     * looking.
     */
    private static final boolean romSupported = DeviceInfo.isHighDensity();

    public static boolean hasGameCenterShortcut(Context context) {
        if (context == null) {
            return false;
        }
        // For a package "com.a" the app id is "com.a.game.center" and the expected action is
        // "com.a.action.gamecenter.LAUNCH".
        return hasShortcutInstalled(context, context.getPackageName() + ".game.center");
    }

    private static boolean hasShortcutInstalled(Context context, String appId) {
        if (!romSupported) {
            LogUtils.logDebug("ShortcutHelper", "hasShortcutInstalled return, lower than rom2.0");
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Like the rom check above, an unsupported pin request reports the shortcut as present
            // rather than absent.
            if (!shortcutManager.isRequestPinShortcutSupported()) {
                LogUtils.logDebug("ShortcutHelper",
                    "hasShortcutInstalled return, isRequestPinShortcutSupported false!");
                return true;
            }
            List<ShortcutInfo> shortcutInfos = shortcutManager.getPinnedShortcuts();
            // A null or empty pinned list falls through to false, and shortcuts without an intent
            // are skipped.
            if (shortcutInfos != null
                && shortcutInfos.size() > 0) {
                String shortcutAction = getLaunchAction(context);
                for (ShortcutInfo shortcutInfo : shortcutInfos) {
                    Intent intent = shortcutInfo.getIntent();
                    if (intent == null) {
                        continue;
                    }
                    String action = intent.getAction();
                    String extra_app = intent.getStringExtra("EXTRA_APP");
                    // equals is called on shortcutAction, which is built from the package name, so
                    // an intent with no action simply fails the test.
                    if (shortcutAction.equals(action) && !TextUtils.isEmpty(extra_app)
                        && extra_app.equals(appId)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            Cursor cursor = null;
            try {
                String uriStr = "content://com.evmerel.launcher2.settings/favorites?notify=true";
                Uri uri = Uri.parse(uriStr);
                // Only rows whose itemType is 31 are read, and only their intent column.
                cursor = context.getContentResolver().query(uri, new String[]{"intent"}, "itemType = ?",
                        new String[]{String.valueOf(31)}, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        String shortcutAction = getLaunchAction(context);

                        while (cursor.moveToNext()) {
                            String intentString = cursor.getString(0);
                            if (TextUtils.isEmpty(intentString)) {
                                continue;
                            }
                            try {
                                // A malformed URI in one row is logged and skipped, and the scan
                                // continues with the next row.
                                Intent intent = Intent.parseUri(intentString, 0);
                                if (intent == null) {
                                    continue;
                                }

                                String action = intent.getAction();
                                String extra_app = intent.getStringExtra("EXTRA_APP");

                                if (shortcutAction.equals(action) && !TextUtils.isEmpty(extra_app)
                                        && extra_app.equals(appId)) {
                                    return true;
                                }
                            } catch (URISyntaxException e) {
                                LogUtils.logError("ShortcutHelper", "hasShortcutInstalled exception: ", e);
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // SQL and runtime failures from the provider end the scan, and the method returns
                // false.
                LogUtils.logError("ShortcutHelper", "hasShortcutInstalled SQLException:", e);
            } catch (RuntimeException e) {
                LogUtils.logError("ShortcutHelper", "hasShortcutInstalled RuntimeException:", e);
            } finally {
                // The cursor is closed on every exit, including the early return of true inside
                // the loop.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
    }



    private static String getLaunchAction(Context context) {
        return context.getPackageName() + ".action.gamecenter.LAUNCH";
    }
}
