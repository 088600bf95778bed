/*
 * Records which app id runs in each of five numbered launcher-activity slots, using the last
 * character of the activity class name as the slot index. notifyAppIdChange stores a slot's new
 * app id and posts a content-change notification for it. fillRunningApps copies every filled slot
 * into a Bundle, and getAppIdFromActivity looks one up by class name. All three share the static
 * runningApps array.
 */
package com.vivo.hybrid.main.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RunningAppUtils {

    /**
     * Each slot holds {"appId", "isGame"} or null until saveRunningApp fills it; valid indices are
     * 0 to 4.
     */
    private static final JSONObject[] runningApps = new JSONObject[5];

    public static void notifyAppIdChange(Intent intent, final String appId, final Context context, int appType) {
        final String className = intent.getComponent().getClassName();
        int tempIndex;
        try {
            // A class name ending in "3" gives slot 3; a name ending in a non-digit throws, is
            // logged, and the call returns without change.
            tempIndex = Integer.parseInt(className.substring(className.length() - 1));
        } catch (Exception e) {
            Logger.error("RunningAppUtils",
                    "getAppIdFromActivity e:" + e + "  " + className);
            return;
        }
        final int runningAppIndex = tempIndex;
        boolean isGame = false;
        // Without upslide support the intent is only flagged to stay out of recents and nothing is
        // recorded; a digit from 5 to 9 falls into the empty branch and is ignored too.
        if(!UpslideUtil2.isSupportHybrid()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else if (runningAppIndex > runningApps.length - 1 || runningAppIndex < 0) {
        } else {
            final String prefix;
            // Types 2 and 4 mark a game and pick the Game or GameLand prefix; 1, 3 and any other
            // value use the Launcher prefix.
            switch (appType) {
                case 2:
                    isGame = true;
                    prefix = "com.vivo.hybrid.qgame.GameLauncherActivity$Game";
                    break;
                case 4:
                    isGame = true;
                    prefix = "com.vivo.hybrid.qgame.GameLauncherActivity$GameLand";
                    break;
                case 1:
                case 3:
                default:
                    prefix = "com.vivo.hybrid.LauncherActivity$Launcher";
                    break;
            }
            // Nothing happens for a null app id or one equal to the id already in the slot, so
            // repeated calls send no duplicate notification.
            if(appId != null && !appId.equals(getAppId(runningAppIndex))) {
                final String launcherName = prefix;
                ScheduleWorker.post(new Runnable() {
                    @Override
                    public void run() {
                        // The URI ends in the prefix with the slot digit appended, then the app
                        // id, e.g. type 1, slot 2 and app id "a.b" end in "Launcher2/a.b".
                        String changeUri = "content://com.vivo.hybrid.hybridData/appIdChange/" + launcherName + runningAppIndex + "/" + appId;
                        Uri uri = Uri.parse(changeUri);
                        context.getContentResolver().notifyChange( uri, null);
                    }
                });
                // The slot is updated on the calling thread right away, while the notification
                // runs later on the worker.
                saveRunningApp(runningAppIndex, isGame, appId);
            }
        }
    }

    /**
     * A game slot is written under both the Game and GameLand keys, because the saved info does
     * not say which one was used; slot 1 holding a game "x" puts "x" under "...$GameLand1" and
     * "...$Game1".
     */
    public static void fillRunningApps(Bundle bundle) {
        for (int i = 0; i < runningApps.length; i++) {
            if (runningApps[i] != null) {
                String pkg = runningApps[i].optString("appId", "");
                boolean game = runningApps[i].optBoolean("isGame", false);
                if (!TextUtils.isEmpty(pkg)) {
                    Logger.debug("RunningAppUtils", "getRunningApp:" + runningApps[i]);
                    if (game) {
                        bundle.putString("com.vivo.hybrid.qgame.GameLauncherActivity$GameLand" + i, pkg);
                        bundle.putString("com.vivo.hybrid.qgame.GameLauncherActivity$Game" + i, pkg);
                    } else {
                        bundle.putString("com.vivo.hybrid.LauncherActivity$Launcher" + i, pkg);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string for a name whose last character is not a digit, for an index outside
     * 0 to 4, and for a slot that has not been saved.
     */
    public static String getAppIdFromActivity(String className) {
        int index;
        try {
            index = Integer.parseInt(className.substring(className.length() - 1));
        } catch (Exception e) {
            Logger.error("RunningAppUtils",
                    "getAppIdFromActivity e:" + e + "  " + className);
            return "";
        }
        if (index >= 0 && index < runningApps.length) {
            return getAppId(index);
        } else {
            Logger.error("RunningAppUtils",
                    "getAppIdFromActivity error index:" + index + "  " + className);
            return "";
        }
    }

    /**
     * If the JSON put throws, the slot keeps its earlier value.
     */
    private static void saveRunningApp(int index, boolean isGame, String pkg) {
        JSONObject runningAppInfo = new JSONObject();
        try {
            runningAppInfo.put("appId", pkg);
            runningAppInfo.put("isGame", isGame);
            runningApps[index] = runningAppInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getAppId(int index) {
        JSONObject object = getRunningAppInfo(index);
        if (object != null) {
            return object.optString("appId", "");
        }
        return "";
    }

    private static JSONObject getRunningAppInfo(int index) {
        if (index >= 0 && index < runningApps.length) {
            return runningApps[index];
        }
        return null;
    }
}
