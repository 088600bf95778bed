/*
 * Decides whether a package may post a notification of a given source type by stacking checks: a
 * global system switch read from a content provider, a remotely configured push blacklist keyed on
 * engine version, OS version and device product, and per-package switches from stored notify
 * settings. isNotificationEnabled is the entry point and calls the other two helpers before it
 * reads the per-package map. Each check can only veto, and missing or unreadable data counts as
 * allowed.
 */
package org.dornetor.vivo.main.notification;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;
import com.vivo.hybrid.main.storage.NotifySettingsModel;

public class NotificationUtils2 {
    /**
     * Content provider table of key/value rows; isSystemNotifySwitchOn reads the row whose dataKey
     * is the system switch key and takes its data column.
     */
    private static final Uri DATA_URI = Uri.parse("content://com.vivo.hybrid.hybridData/datas");

    /**
     * Returns false at the first veto, in this order: system switch, push blacklist (push only),
     * main switch, then the switch for the type. A null type returns true before the blacklist or
     * any stored switch is checked, and a type with no case of its own passes once the main switch
     * is on.
     */
    public static boolean isNotificationEnabled(Context context, String pkg, String type) {
        if (!isSystemNotifySwitchOn(context)) {
            SdkLogger.debug("NotificationUtils", "system notification settings is not allowed by user, pkg = " + pkg);
            return false;
        }
        SdkLogger.debug("NotificationUtils", "system notification settings is allowed, pkg = " + pkg);

        // Queried before the type check even though a null type ignores the result; null means the
        // package has no stored settings.
        Map<String, Integer> notificationSettings = NotifySettingsModel.queryNotifySettings(context, pkg);
        if (type == null) {
            SdkLogger.debug("NotificationUtils", "unkown source, pkg = " + pkg);
            return true;
        }

        // The blacklist only applies to push sources, and it runs before the stored settings so it
        // vetoes even packages that have none.
        if ("push".equals(type) && isInPushBlacklist(context)) {
            return false;
        }
        if (notificationSettings == null) {
            SdkLogger.debug("NotificationUtils", "don't has notification setting, pkg = " + pkg);
            return true;
        }

        SdkLogger.debug("NotificationUtils", "isNotificationEnable,"  + "pkg = " + pkg + ", source = " + type);
        // Only an explicit 0 disables; a missing key yields null, which does not equal 0, so
        // absent switches count as on. For example {notifyAllAllow=1, notifyPushAllow=0} with type
        // push passes here and returns false in the push case.
        if (Integer.valueOf(0).equals(notificationSettings.get("notifyAllAllow"))) {
            SdkLogger.debug("NotificationUtils", "notification settings, main switch off");
            return false;
        }

        switch (type) {
            case "push":
                if (Integer.valueOf(0).equals(notificationSettings.get("notifyPushAllow"))) {
                    return false;
                }
                SdkLogger.debug("NotificationUtils", "notification settings, push switch on");
                break;
            case "notification":
                if (Integer.valueOf(0).equals(notificationSettings.get("notifyConmmonAllow"))) {
                    return false;
                }
                SdkLogger.debug("NotificationUtils", "notification settings, notification switch on");
                break;
            // Audio has no switch of its own and falls through to default, so it is allowed once
            // the main switch passes.
            case "audio":

            default:
                break;
        }
        return true;
    }

    /**
     * A missing row, a null cursor or any query exception leaves result null, and the method then
     * returns true. A stored value disables only when Boolean.valueOf does not read it as true
     * (case-insensitive), e.g. "false" or "0".
     */
    public static boolean isSystemNotifySwitchOn(Context context) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DATA_URI, null, "dataKey=? ", new String[]{"system_notify_swich"}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("data"));
            } else {
                SdkLogger.debug("NotificationUtils", "data has not be init");
            }
        } catch (Exception e) {
            SdkLogger.error("NotificationUtils", "get SystemSettingsChecked failed" + e);
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            } else {
                SdkLogger.debug("NotificationUtils", "Cursor abnormal closure");
            }
        }
        return result == null || Boolean.valueOf(result);
    }

    /**
     * Returns true only when the engine version check and a ROM-plus-product match both succeed; a
     * JSON error stops the scan and the flags set so far decide the result.
     */
    private static boolean isInPushBlacklist(Context context) {
        boolean whiteList = false;
        boolean blackVersion = false;
        boolean blackProduct = false;

        try {
            JSONArray pushBlackarray = ConfigManager2.getInstance(context).getJSONArray("pushBlacklist");
            if (pushBlackarray != null && pushBlackarray.length() > 0) {
                // Only the first entry's engineVersion is compared, and the engine matches when
                // its version code is at or below it; e.g. a listed 1000 and an installed 1000 set
                // blackVersion.
                int pushEngineMinVersion = pushBlackarray.getJSONObject(0).getInt("engineVersion");
                int pushEngineVersion = HybridContext.getHybridPlatformInfo(context).getPkgVersionCode();

                if (pushEngineVersion <= pushEngineMinVersion) {
                    blackVersion = true;
                    SdkLogger.debug("NotificationUtils", "isInPushBlacklist,match pushEngineMinVersion = " + pushEngineMinVersion);
                }
                for (int i = 0; i < pushBlackarray.length(); i++) {
                    JSONObject pushBlack = pushBlackarray.getJSONObject(i);
                    // getJSONArray throws if either key is absent, which ends the whole scan
                    // through the outer catch.
                    JSONArray pushProductBlackArray = pushBlack.getJSONArray("modelList");
                    JSONArray pushRomBlackArray = pushBlack.getJSONArray("romList");

                    if (pushRomBlackArray != null && pushRomBlackArray.length() > 0) {
                        for (int j = 0; j < pushRomBlackArray.length(); j++) {
                            // An entry's product list is consulted only after its romList holds
                            // the current OS version as a string; the break below stops that entry
                            // at the first ROM match whether or not a product matched, while later
                            // entries are still scanned.
                            if (String.valueOf(SystemPropertiesUtils.getOsVersion()).equals(pushRomBlackArray.getString(j))) {
                                SdkLogger.debug("NotificationUtils", "isInPushBlacklist,match pushRomBlacklist = " + pushRomBlackArray.getString(j));
                                if (pushProductBlackArray != null && pushProductBlackArray.length() > 0) {
                                    for (int k = 0; k < pushProductBlackArray.length(); k++) {
                                        if (Build.PRODUCT.equals(pushProductBlackArray.getString(k))) {
                                            blackProduct = true;
                                            SdkLogger.debug("NotificationUtils", "isInPushBlacklist,match pushProductBlacklist = " + pushProductBlackArray.getString(k));
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            SdkLogger.error("NotificationUtils", "isInPushBlacklist,get pushProductBlacklist fail", e);
        }
        // Blacklisted only when both the engine version and the device product match
        if (blackVersion && blackProduct) {
            whiteList = true;
        }

        return whiteList;
    }
}
