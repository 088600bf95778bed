/*
 * Completes a WuKong task for the running game. Given a task path, it reads the ext_params JSON
 * from the path's query, performs the task locally when needed, and reports completion to the
 * server. All work, including the network call, runs on ExecutorThread. Any missing or invalid
 * input ends it silently, so callers get no result.
 */
package com.vivo.hybrid.qgame.task;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.mygame.ShortcutHelper;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WuKongTaskReporter {


    /**
     * 悟空任务执行后续流程 [ 结果反馈也在内部处理 , 外部无需处理任务结果反馈 ]
     *
     * @param wuKongTaskPath 任务 跳转地址
     */
    public static void runWuKongTask(final String wuKongTaskPath) {
        LogUtils.logWarning("WuKongTask", "runWukongTask wuKongTaskPath:" + wuKongTaskPath);
        // Work runs off the caller's thread, so the call returns immediately.
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                // A cheap substring check on the whole path before any parsing. The values
                // actually used come from the ext_params query parameter, not from these
                // substrings.
                if (TextUtils.isEmpty(wuKongTaskPath)
                        || !wuKongTaskPath.contains("taskType")
                        || !wuKongTaskPath.contains("ext_params")) {
                    return;
                }
                // Requires the currently running game's activity and app info. The package
                // reported is the running game's, not one named in the path.
                Activity activity = GameRuntime.getInstance().getActivity();
                AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
                if (activity == null || appInfo == null) {
                    return;
                }
                String packageName = appInfo.getPackage();
                String gameName = appInfo.getName();

                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(gameName)) {
                    return;
                }

                // Uri decodes the ext_params value, which must be a JSON object with an openId
                // string and a taskType int. If either is missing, JSONException aborts the task.
                // For example, taskType 1 in ext_params is reported as "1".
                String wukongTaskExtParamString = Uri.parse(wuKongTaskPath).getQueryParameter("ext_params");
                if (TextUtils.isEmpty(wukongTaskExtParamString)) {
                    return;
                }
                String openId = null;
                int wukongTaskType = 0;
                try {
                    JSONObject paramJson = new JSONObject(wukongTaskExtParamString);
                    openId = paramJson.getString("openId");
                    wukongTaskType = paramJson.getInt("taskType");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                String wuKongServerTaskType = "";

                // 1: 启动游戏 ,  2: 添加桌面
                switch (wukongTaskType) {
                    case 1:
                        wuKongServerTaskType = "1";
                        break;
                    case 2:
                        // If the shortcut already exists, the task counts as done and is reported
                        // without creating a shortcut.
                        if (!ShortcutHelper.isShortcutInstalled(activity, packageName)) {
                            Uri mIconUri = CacheStorage.getInstance(activity).getCache(appInfo.getPackage()).getIconUri();
                            if (null == mIconUri) {
                                return;
                            }

                            // Only the synchronous return value is checked, and the callback is
                            // empty. A false return, like a missing icon, ends the task without
                            // reporting.
                            boolean result = ShortcutHelper.createShortcut(activity, packageName, gameName, mIconUri, new ShortcutHelper.InstallCallback() {
                                @Override
                                public void onResult(boolean result) {

                                }
                            });
                            if (!result) {
                                return;
                            }
                        }
                        wuKongServerTaskType = "2";
                        break;
                    default:
                        return;
                }


                DataLoader2<String> loader = new AutoRetryDataLoader<>(activity, 0);
                Map<String, String> params = new HashMap<>();
                params.put("openId", openId);
                params.put("taskType", wuKongServerTaskType);
                params.put("pkgName", packageName);

                // Sent without a parser or callback, so the server reply and any failure are
                // ignored.
                loader.load("https://games.example/api/quickgame/wuKongTask/complete", params, null, null);
            }
        });

    }
}
