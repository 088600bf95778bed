/*
 * Checks two points tasks, launching a number of apps and creating a number of shortcuts, and
 * posts a notification once each target is reached. Each check reads the app or shortcut records,
 * drops the quick app center and game entries, and compares the remaining count with a target. The
 * target comes from remote config or, failing that, from the value saved in AppPrefs. On success
 * the check marks the task done and fetches optional notification text from an operation config
 * endpoint, falling back to string resources when that text is missing or too long. It then sends
 * a notification that opens the center's receive page and reports an inform event.
 */
package com.vivo.hybrid.main.points;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.notification.NotificationUtils2;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.storage.AppsModel;
import com.vivo.hybrid.main.storage.ShortcutHistory;
import com.vivo.hybrid.main.storage.ShortcutHistoryModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.brivirel.common.utils.PlatformActions;
import org.brivirel.e.LaunchSource;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsTaskUtils {

    /**
     * 运行自定义app数量 达到可领取条件后推送
     */
    public static void notifyAppLaunchTask(Context context) {
        // While the done flag stays true this check returns at once, so the notification is not
        // repeated.
        boolean isDone = AppPrefs.isTaskLaunchAppDone(context);
        if (isDone) {
            return;
        }
        Map<String, AppItem> allRecentApps = AppsModel.queryRecentApps(context);
        if (allRecentApps == null) {
            return;
        }
        // The quick app center itself never counts toward the task; game entries are removed next.
        allRecentApps.remove("com.quickapp.center");
        removeFilteredApps(allRecentApps);
        int taskLaunchAppNum;
        // A configured target of 1 or more wins and is saved for later. 0, the default when the
        // key is absent, falls back to the saved value. For example, config 3 with 3 non-game apps
        // meets the target.
        int configNumber = ConfigManager2.getInstance(context).getInt("appLaunchTaskNumber", 0);
        if (configNumber >= 1) {
            taskLaunchAppNum = configNumber;
            AppPrefs.setAppLaunchTaskNumber(context, taskLaunchAppNum);
        } else {
            taskLaunchAppNum = AppPrefs.getAppLaunchTaskNumber(context);
        }
        int launchedAppNum = allRecentApps.size();
        if (launchedAppNum >= taskLaunchAppNum) {
            // Set before the network fetch, so a failed fetch still sends the notification with
            // default text and the task is not checked again.
            AppPrefs.setTaskLaunchAppDone(context, true);
            String notificationTitle = "";
            String notificationContent = "";
            Map<String, String> params = new HashMap<>();
            params.put("key", "appLaunchTaskNotificationTitle,appLaunchTaskNotificationContent");
            // Both text keys are requested in one comma-separated key parameter. A null result
            // leaves both strings empty.
            JSONObject data = fetchOperationConfig(context, "https://config.example/settings/operation/list", params);
            if (data != null) {
                notificationTitle = data.optString("appLaunchTaskNotificationTitle");
                notificationContent = data.optString("appLaunchTaskNotificationContent");
            }
            // Remote text is used only if it is non-empty and within the limit. A 16-character
            // title or 26-character content falls back to the resource.
            String title = !isTitleValid(notificationTitle) ? context.getString(R.string.task_app_launch_title) : notificationTitle;
            String content = !isContentValid(notificationContent) ? context.getString(R.string.task_app_launch_content) : notificationContent;
            // This task uses source 0, notify id 1 and request code 1. The shortcut task uses 1, 2
            // and 2, so the two notifications and their pending intents stay separate.
            sendTaskNotification(context, title, content, "?page=mine&redirect=/score_web?page=receive", "0", 1, 1);
            Logger.info("PointsUtils", "The task of launching app has been done, send notification");
            // The inform type matches the source passed to the notification.
            reportInformEvent("00077|022", "0");
        }
    }

    /**
     * 创建自定义app快捷方式数量 达到可领取条件后推送
     */
    public static void notifyShortcutTask(Context context) {
        boolean isDone = AppPrefs.isTaskShortcutDone(context);
        if (isDone) {
            return;
        }
        Map<String, ShortcutHistory> shortcutApps = ShortcutHistoryModel.getShortcutHistoriesToday(context);
        if (shortcutApps == null) {
            return;
        }
        shortcutApps.remove("com.quickapp.center");
        // Here games are recognised by an app type of game, not by AppItem.isGame.
        removeGameApps(shortcutApps);
        int shortcutsNum;
        // Same target rule as the launch task, with its own config key and saved value.
        int configNumber = ConfigManager2.getInstance(context).getInt("appShortcutTaskNumber", 0);
        if (configNumber >= 1) {
            shortcutsNum = configNumber;
            AppPrefs.setAppShortcutTaskNumber(context, shortcutsNum);
        } else {
            shortcutsNum = AppPrefs.getAppShortcutTaskNumber(context);
        }
        int createdShortcutNum = shortcutApps.size();

        if (createdShortcutNum >= shortcutsNum) {
            AppPrefs.setTaskShortcutDone(context, true);
            String notificationTitle = "";
            String notificationContent = "";
            Map<String, String> params = new HashMap<>();
            params.put("key", "appShortcutTaskNotificationTitle,appShortcutTaskNotificationContent");
            JSONObject data = fetchOperationConfig(context, "https://config.example/settings/operation/list", params);
            if (data != null) {
                notificationTitle = data.optString("appShortcutTaskNotificationTitle");
                notificationContent = data.optString("appShortcutTaskNotificationContent");
            }
            String title = !isTitleValid(notificationTitle) ? context.getString(R.string.task_app_shortcut_title) : notificationTitle;
            String content = !isContentValid(notificationContent) ? context.getString(R.string.task_app_shortcut_content) : notificationContent;
            sendTaskNotification(context, title, content, "?page=mine&redirect=/score_web?page=receive", "1", 2, 2);
            Logger.info("PointsUtils", "The task of shortcut has been done, send notification");
            reportInformEvent("00077|022", "1");
        }
    }

    public static void reportInformEvent(String eventName, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("inform_type", type);
        ReportHelper2.reportSingleDelay(eventName, params);
    }

    /**
     * 过滤掉不需要的小程序---游戏
     */
    private static void removeFilteredApps(Map<String, AppItem> allRecentApps) {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // from the map during iteration would throw.
        Iterator<Map.Entry<String, AppItem>> it = allRecentApps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AppItem> item = it.next();
            AppItem app = item.getValue();
            if (app.isGame()) {
                it.remove();
            }
        }
    }

    /**
     * 过滤掉不需要的小程序---游戏
     */
    private static void removeGameApps(Map<String, ShortcutHistory> gameApps) {
        Iterator<Map.Entry<String, ShortcutHistory>> it = gameApps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ShortcutHistory> item = it.next();
            ShortcutHistory app = item.getValue();
            if ("game".equals(app.getAppType())) {
                it.remove();
            }
        }
    }

    private static void sendTaskNotification(Context context, String title, String content, String intentPath,
                                             String source, int notifyId, int requestCode) {
        Notification.Builder builder = new Notification.Builder(context);
        // An empty title or content is simply not set on the builder. Only a non-empty path adds a
        // tap action.
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        if (!TextUtils.isEmpty(intentPath)) {
            // The tap opens the quick app center at intentPath through DispatcherActivity with the
            // platform launch action. It carries a launch source whose type is the given source.
            Intent intent = new Intent(PlatformActions.getLaunchAction(context));
            intent.setClassName(context, DispatcherActivity.class.getName());
            intent.putExtra("EXTRA_APP", "com.quickapp.center");
            intent.putExtra("EXTRA_PATH", intentPath);
            LaunchSource appSource = new LaunchSource();
            appSource.setType(source);
            intent.putExtra("EXTRA_SOURCE", appSource.toReportJson().toString());
            // PendingIntents whose intents differ only in extras are told apart by request code.
            // FLAG_UPDATE_CURRENT would overwrite the extras of a match, so each task passes its
            // own code. FLAG_IMMUTABLE stops other apps from filling in the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }
        String appName = context.getApplicationContext().getResources().getString(R.string.quick_app_center);
        NotificationUtils2.showNoticeWithIcon(context, notifyId, builder, "com.quickapp.center",
                appName, null, false, "1");
    }

    private static JSONObject fetchOperationConfig(Context context, String url, Map<String, String> params) {
        NetDataLoader<JSONObject> loader = new NetDataLoader<>(context.getApplicationContext());
        // Both parser hooks return the response's data object. parseData also throws
        // CryptoException for any code other than 2000; a missing code reads as -1.
        LoadResult<JSONObject> result = loader.fetchSync(url, params, new JsonResultParser() {
            @Override
            public Object parse(JSONObject jsonBody) throws JSONException {
                return extractData(jsonBody);
            }

            @Override
            public Object parseData(String body) throws CryptoException, JSONException {
                return parseBody(body);
            }

            public JSONObject parseBody(String body) throws CryptoException, JSONException {
                JSONObject jsonBody = new JSONObject(body);
                int code = jsonBody.optInt("code", -1);
                if (code != 2000) {
                    throw new CryptoException("code =  " + code);
                }
                return extractData(jsonBody);
            }

            public JSONObject extractData(JSONObject jsonBody) throws JSONException {
                // getJSONObject throws JSONException when data is missing or is not an object.
                return jsonBody.getJSONObject("data");
            }
        });
        JSONObject data = null;
        // Only result code 0 yields data. Any other code returns null, and the callers fall back
        // to the default text.
        if (result.getCode() == 0) {
            data = result.getData();
        } else {
            Logger.warn("PointsUtils", "failed to fetch config data");
        }
        return data;
    }

    private static boolean isTitleValid(String title) {
        // Length is counted in UTF-16 chars: at most 15 for titles and 25 for content.
        return !TextUtils.isEmpty(title) && title.length() <= 15;
    }

    private static boolean isContentValid(String content) {
        return !TextUtils.isEmpty(content) && content.length() <= 25;
    }
}
