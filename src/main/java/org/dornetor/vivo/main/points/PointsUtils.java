/*
 * Grants a one-time "launch apps" task. Once the apps known to AppListManager, minus one package
 * and any upgradable entries, reach a threshold, the task is marked done. Notification text is
 * then fetched from remote config, with string resources as the fallback, showNotification is
 * called and an event is reported. The threshold comes from ConfigManager2 when it is at least 1
 * and is saved to AppPrefs, and otherwise the last saved value is used. fetchConfig accepts only
 * responses with code 2000 and returns their "data" object.
 */
package org.dornetor.vivo.main.points;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.data.CryptoException;
import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.AppPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.manager.AppListManager;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class PointsUtils {
    private static final String NOTIFICATION_TITLE = "appLaunchTaskNotificationTitle";
    private static final String NOTIFICATION_CONTENT = "appLaunchTaskNotificationContent";
    private static final String LOG_TAG = "PointsUtils";
    private static final String CLICK_EVENT_ID = "00077|022";

    public static void grantAppLaunchTask(Context context) {
        // 如果还未领取任务奖励，则尝试领取
        if (!AppPrefs.isTaskLaunchAppDone(context)) {
            Map<String, AppItem> apps = AppListManager.getAllApps(context);
            if (apps != null) {
                apps.remove("com.quickapp.center");
                // Upgradable entries and the package removed above are excluded, so they do not
                // count toward the threshold.
                removeHiddenApps(apps);
                int currentTaskNumber = ConfigManager2.getInstance(context)
                        .getInt("appLaunchTaskNumber", 0);
                // Example: a remote value of 5 is saved and used, while a remote 0 or a missing
                // key falls back to the value saved earlier.
                if (currentTaskNumber >= 1) {
                    AppPrefs.setAppLaunchTaskNumber(context, currentTaskNumber);
                } else {
                    currentTaskNumber = AppPrefs.getAppLaunchTaskNumber(context);
                }

                // Example: with a threshold of 5, six remaining apps complete the task, and four
                // do not.
                if (apps.size() >= currentTaskNumber) {
                    // The flag is set before the fetch, so a failed fetch or notification never
                    // makes the task fire again.
                    AppPrefs.setTaskLaunchAppDone(context, true);
                    String title = "";
                    String content = "";
                    Map<String, String> params = new HashMap<String, String>();
                    // Both config keys are requested in one comma-separated "key" parameter.
                    params.put("key", NOTIFICATION_TITLE + "," + NOTIFICATION_CONTENT);
                    JSONObject jsonObject = fetchConfig(context,
                        "https://config.example/settings/operation/list", params);
                    if (jsonObject != null) {
                        title = jsonObject.optString(NOTIFICATION_TITLE);
                        content = jsonObject.optString(NOTIFICATION_CONTENT);
                    }
                    // The title goes into the fSubTitle parameter and the content into fTitle. A
                    // title of 1 to 15 characters and content of 1 to 25 characters are used as
                    // fetched, and anything else falls back to the resource strings.
                    showNotification(context, !isValidTitle(title)
                            ? context.getString(R.string.dornetor_task_app_launch_title) : title,
                            !isValidContent(content) ? context.getString(R.string.dornetor_task_app_launch_content)
                                    : content, "?page=mine&redirect=/score_web?page=receive", "0", 1, 1);
                    SdkLogger.info(LOG_TAG, "The task of launching app has been done, send notification");
                    reportInform(CLICK_EVENT_ID, "0");
                }
            }
        }

    }
    private static void showNotification(Context context, String fSubTitle, String fTitle, String pendingIntent,String reqCode, int cardType, int priority) {
    }

    /**
     * Sends a single delayed event whose only extra field is "inform_type".
     */
    public static void reportInform(String eventId, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("inform_type", type);
        ReportHelper2.reportSingleDelayEvent(eventId, map);
    }

    private static void removeHiddenApps(Map<String, AppItem> apps) {
        // Entries are removed through the iterator, because removing from the map while iterating
        // its entry set would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, AppItem>> iterator = apps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppItem> item = iterator.next();
            if (item.getValue().isUpgradable()) {
                iterator.remove();
            }
        }
    }

    private static JSONObject fetchConfig(Context context, String url, Map<String, String> params) {
        LoadResult loadResult = new NetDataLoader<JSONObject>(context.getApplicationContext())
                .fetchSync(url, params, new JsonResultParser() {
                    public JSONObject parseResponse(String response) throws CryptoException, JSONException {
                        JSONObject json = new JSONObject(response);
                        // A missing "code" reads as -1, and any code other than 2000 throws a
                        // CryptoException with the message "code =  N".
                        int code = json.optInt("code", -1);
                        if (code == 2000) {
                            return extractData(json);
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append("code =  ");
                        sb.append(code);
                        throw new CryptoException(sb.toString());
                    }

                    public JSONObject extractData(JSONObject json) throws JSONException {
                        // getJSONObject throws if "data" is missing or is not an object.
                        return json.getJSONObject("data");
                    }

                    @Override
                    public Object parseData(String response) throws CryptoException, JSONException {
                        return parseResponse(response);
                    }

                    @Override
                    public Object parse(JSONObject json) throws JSONException {
                        return extractData(json);
                    }
                });
        // A result code of 0 means success. Any other code is logged and yields null, which makes
        // the caller use the default texts.
        if (loadResult.getCode() == 0) {
            return (JSONObject) loadResult.getData();
        }
        SdkLogger.error(LOG_TAG, "failed to fetch config data");
        return null;
    }

    private static boolean isValidTitle(String title) {
        return !TextUtils.isEmpty(title) && title.length() <= 15;
    }

    private static boolean isValidContent(String content) {
        return !TextUtils.isEmpty(content) && content.length() <= 25;
    }
}
