/*
 * Installs a game's launcher shortcut through the runtime ShortcutManager, and checks whether a
 * pinned shortcut for a given app id already exists. The check reports true without looking when
 * the device flag is false or the launcher cannot pin shortcuts, so callers treat the shortcut as
 * present. On Android O and later it scans the pinned shortcuts; earlier versions query the
 * launcher's favorites provider. A match needs both the intent action built by getLaunchAction and
 * an EXTRA_APP extra equal to the id. createShortcut reports its result both through the callback
 * and as its return value.
 */
package com.vivo.hybrid.game.main.mygame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.logging.LogUtils;

import java.net.URISyntaxException;
import java.util.List;

public class ShortcutHelper {
    /**
     * Evaluated once when the class loads; when false, hasShortcutInstalled always returns true.
     */
    private static final boolean isShortcutSupported = DeviceInfo.isHighDensity();

    public static boolean isShortcutInstalled(Context context, String appId){
        if(context == null){
            return false;
        }
        // The appId is passed as the value that is compared with each shortcut's EXTRA_APP extra.
        return hasShortcutInstalled(context, appId);
    }

    /**
     * create shortcut on launcher
     *
     * @param appContext runtime context
     * @param appId      application id
     * @param appName    application name
     * @param iconUri    icon uri used to install
     * @param callback   install result callback
     */
    public static boolean createShortcut(Context appContext, String appId, String appName, Uri iconUri, InstallCallback callback) {
        // A null callback returns false without trying to install; a null context still notifies
        // the callback with false.
        if (callback == null){
            return false;
        }
        if (appContext == null) {
            callback.onResult(false);
            return false;
        }
        boolean installRet = installShortcut(appContext, appId, appName, iconUri);
        // The callback runs synchronously on the calling thread with the same value that is
        // returned.
        callback.onResult(installRet);
        return installRet;
    }

    /**
     * install shortcut
     *
     * @param appContext runtime context
     * @param appId      application id
     * @param appName    application name
     * @param iconUri    icon uri used to install
     */
    private static boolean installShortcut(Context appContext, String appId, String appName, Uri iconUri) {
        if (appContext == null) {
            return false;
        }
        Source source = new Source();
        // Tags the install with the dialog scene and the "runtime.source" system property, which
        // is null when the property is unset.
        source.putExtra("scene", "dialog");
        source.putExtra("original", System.getProperty("runtime.source"));
        boolean result = ShortcutManager.install(appContext, appId, appName, iconUri, source);
        if (!result) {
            LogUtils.logWarning("ShortcutHelper", "install game shortcut failed!");
        }
        return result;
    }

    /**
     * check shortcut whether installed or not.
     *
     * @param context runtime context
     * @param appName application to look up
     * @return true if shortcut has installed or the check is not supported, else false
     */
    private static boolean hasShortcutInstalled(Context context, String appName) {
        // Stays false when nothing matches, when the list or cursor is empty, or when the query
        // throws SQLException.
        boolean isInstalled = false;
        if(!isShortcutSupported){
            LogUtils.logDebug("ShortcutHelper", "hasShortcutInstalled return, lower than rom2.0");
            return true;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.content.pm.ShortcutManager shortcutManager = context.getSystemService(android.content.pm.ShortcutManager.class);
            // A launcher that cannot pin shortcuts is reported as already installed, so callers
            // will not offer to add one.
            if (!shortcutManager.isRequestPinShortcutSupported()) {
                LogUtils.logDebug("ShortcutHelper", "hasShortcutInstalled return, isRequestPinShortcutSupported false!");
                return true;
            }
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            if(shortcutInfoList != null && shortcutInfoList.size() > 0) {
                String targetAction = getLaunchAction(context);
                for(ShortcutInfo shortcutInfo : shortcutInfoList){
                    Intent intent = shortcutInfo.getIntent();
                    if(intent == null){
                        continue;
                    }
                    String action = intent.getAction();
                    String installedAppName = intent.getStringExtra("EXTRA_APP");
                    // Calling equals on the non-null target means a shortcut with no action counts
                    // as a non-match rather than throwing.
                    if(!targetAction.equals(action)){
                        continue;
                    }
                    if(TextUtils.isEmpty(installedAppName)){
                        continue;
                    }
                    // The comparison is exact and case-sensitive.
                    if(installedAppName.equals(appName)){
                        isInstalled = true;
                        break;
                    }
                }
            }
        }else {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://com.evmerel.launcher2.settings/favorites?notify=true");
                // Reads only the intent column from rows whose itemType equals 31, so getString(0)
                // below is that column.
                cursor = context.getContentResolver().query(uri, new String[]{"intent"}, "itemType = ?", new String[]{String.valueOf(31)}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    String targetAction = getLaunchAction(context);
                    while (cursor.moveToNext()) {
                        String intentString = cursor.getString(0);
                        if (TextUtils.isEmpty(intentString)) {
                            continue;
                        }
                        Intent intent = null;
                        try {
                            // A row whose intent string will not parse is logged and skipped, not
                            // treated as an error for the whole check.
                            intent = Intent.parseUri(intentString, 0);
                        } catch (URISyntaxException e) {
                            LogUtils.logError("ShortcutHelper", "hasShortcutInstalled exception: ", e);
                        }
                        if (intent == null) {
                            continue;
                        }
                        String action = intent.getAction();
                        String installedAppName = intent.getStringExtra("EXTRA_APP");
                        if (!targetAction.equals(action)) {
                            continue;
                        }
                        if (TextUtils.isEmpty(installedAppName)) {
                            continue;
                        }
                        if (installedAppName.equals(appName)) {
                            isInstalled = true;
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                LogUtils.logError("ShortcutHelper", "hasShortcutInstalled exception: ", e);
            } finally {
                // The cursor is closed on every path, including after a break out of the loop or a
                // caught SQLException.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return isInstalled;
    }

    private static String getLaunchAction(Context context) {
        // For a host package "com.example.game" this yields
        // "com.example.game.action.gamecenter.LAUNCH".
        return context.getPackageName() + ".action.gamecenter.LAUNCH";
    }

    /**
     * Receives the outcome of createShortcut, including false when the context is null.
     */
    public interface InstallCallback {

        /**
         * called when shortcut install callback
         *
         * @param result whether result is success
         */
        void onResult(boolean result);
    }

}
