/*
 * Shows one app's storage split into app, data and cache sizes and offers clearing data, clearing
 * cache and uninstalling. StorageTask does each job off the main thread: the measuring action
 * resets and fills the static size fields, and the delete actions remove the matching directory
 * sets, with extra cleanup around data clearing and uninstalling. Click handlers start a delete
 * task and at once subtract the cleared amounts from the static sizes and update the summaries,
 * without waiting for the task. Sizes and helpers are static and shared by every instance, and
 * onDestroy zeroes the sizes.
 */
package org.dornetor.vivo.main.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.text.TextUtils;

import com.torviria.widget.dialog.AlertDialogBuilder;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.common.utils.FileUtils2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.common.utils.ModuleSpec;
import org.dornetor.common.utils.PackageSizeUtils;
import org.brivirel.common.utils.StorageUtils;
import org.brivirel.model.AppInfo;
import org.dornetor.permission.PermissionStore;
import org.dornetor.plugin.PluginIdUtils;
import org.dornetor.plugin.PluginUtils;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.datashare.DataShareModel;
import org.dornetor.vivo.main.DispatcherActivity;
import org.dornetor.vivo.main.apps.AppListManager;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class StorageSettingActivity extends PreferenceActivityCompat {
    private static final String TAG = "StorageSettingActivity";
    // 包信息
    private String packageName;
    /**
     * Passed to the title, to each StorageTask and, on uninstall, to the shortcut removal.
     */
    private String appName;
    /**
     * Event source from the launching page, default 1; after clearing data, a value of 3 or 4
     * reopens the app and closes this page.
     */
    private int sourceFrom;
    // 总的存储占用
    private volatile static long totalSize;
    // 应用本身占用的存储
    private volatile static long appSize;
    // 数据占用存储
    private volatile static long dataSize;
    // 缓存占用存储
    private volatile static long cacheSize;
    /**
     * StorageClickListener copies this static in its constructor, so onCreate must assign it
     * before bindPreferences runs.
     */
    private static AppDataPaths appDataPaths;
    /**
     * Shared CacheStorage used by the listener's manifest check and by getAppFiles for the plugin
     * root directory.
     */
    private static CacheStorage appManager;
    /**
     * Preferences held as fields so click handlers can rewrite summaries and disable the clear
     * buttons directly.
     */
    private Preference totalPref;
    private Preference appPref;
    private Preference dataPref;
    private Preference clearDataPref;
    private Preference cachePref;
    private Preference clearCachePref;
    private Preference uninstallPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getStringExtra("pkg");
            appName = intent.getStringExtra("pkgName");
            // A missing extra gives 1, which never triggers the relaunch after clearing data.
            sourceFrom = intent.getIntExtra("sourceFrom", 1);
        }
        // Both statics are bound to this package. StorageTask and the click listener keep their
        // own paths object, so each acts on the package of its own instance.
        appDataPaths = new AppDataPaths(getApplicationContext(), packageName);
        appManager = CacheStorage.getInstance(getApplicationContext());
        super.setupTitle(appName);
        bindPreferences();
    }

    private void bindPreferences() {
        // Both preference resources are expected to define the seven keys looked up below.
        if (isIqooDevice()) {
            addPreferencesFromResource(R.xml.quickapp_storage_management_monster_ui);
        } else {
            addPreferencesFromResource(R.xml.quickapp_storage_management_jovi_ui);
        }
        totalPref = findPreference("sum");
        appPref = findPreference("app");
        dataPref = findPreference("data");
        clearDataPref = findPreference("clear_data");
        cachePref = findPreference("cache");
        clearCachePref = findPreference("clear_cache");
        uninstallPref = findPreference("uninstall");
        // One listener serves the three action rows; the four size rows only display summaries.
        StorageClickListener listener = new StorageClickListener(packageName, appName, this);
        clearDataPref.setOnPreferenceClickListener(listener);
        clearCachePref.setOnPreferenceClickListener(listener);
        uninstallPref.setOnPreferenceClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The literal 0 is ACTION_TYPE_GET_STORAGE, so each resume re-measures; onPreExecute first
        // zeroes the static sizes.
        new StorageTask(this, packageName, appName, 0).execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static sizes outlive this activity, so they are zeroed for the next instance.
        totalSize = 0;
        appSize = 0;
        dataSize = 0;
        cacheSize = 0;
    }

    private boolean isIqooDevice() {
        // True only on API 29 and above, since the check is strictly greater than P, and when the
        // product series equals the fixed string; any other device uses the default layout.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P && "IQOO".equals(SystemPropertiesUtils.getProductSeries());
    }

    // 显示确认对话框
    private void showConfirmDialog(String title, String message,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        // Buttons use the platform OK and Cancel strings and run the listeners passed in; the
        // dialog is created and shown at once.
        new AlertDialogBuilder(this, -3).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), positiveListener)
                .setNegativeButton(getString(android.R.string.cancel), negativeListener)
                .create()
                .show();
    }

    /**
     * Clear data and uninstall ask for confirmation first, while clear cache starts at once; each
     * tap and each dialog answer reports its own event.
     */
    private static class StorageClickListener implements Preference.OnPreferenceClickListener{
        WeakReference<StorageSettingActivity> activityRef;
        private String packageName;
        private String appName;
        private AppDataPaths appDataPaths;

        StorageClickListener(String packageName, String appName, StorageSettingActivity activity) {
            this.appDataPaths = StorageSettingActivity.appDataPaths;
            this.packageName = packageName;
            this.appName = appName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Both the rapid-tap guard and a closed activity return false, meaning not handled,
            // with no event or dialog.
            StorageSettingActivity activity = activityRef.get();
            if(MiscUtils.isRapidClick()){
                return false;
            }
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
            switch (preference.getKey()) {
                case "clear_data":
                    reportEvent("029|001|01|022");
                    activity.showConfirmDialog(activity.getString(R.string.dornetor_clear_confirm),
                            activity.getString(R.string.dornetor_data_clear_message),
                            (dialog, which) -> onClearDataConfirmed(activity, dialog, which),
                            (dialog, which) -> onClearDataCancelled(dialog, which));
                    break;
                case "clear_cache":
                    reportEvent("029|002|01|022");
                    // The task runs asynchronously while the summaries below are set right away
                    // from the static sizes. Example: total 50 MB with cache 10 MB shows 40 MB
                    // total and 0 cache, and the clear-cache row is disabled; the next resume
                    // re-measures.
                    new StorageTask(activity, packageName, appName, StorageTask.ACTION_TYPE_DELETE_CACHE).execute();
                    totalSize -= cacheSize;
                    cacheSize = 0;
                    activity.totalPref.setSummary(FileUtils2.formatSize(totalSize));
                    activity.cachePref.setSummary(FileUtils2.formatSize(cacheSize));
                    activity.clearCachePref.setEnabled(false);
                    activity.clearCachePref.setSelectable(false);
                    break;
                case "uninstall":
                    reportEvent("029|003|01|022");
                    activity.showConfirmDialog(activity.getString(R.string.dornetor_quick_app_delete),
                            activity.getString(R.string.dornetor_delete_message),
                            (dialog, which) -> onUninstallConfirmed(activity, dialog, which),
                            (dialog, which) -> onUninstallCancelled(dialog, which));
                    break;
            }
            return true;
        }

        private void onClearDataConfirmed(StorageSettingActivity activity, DialogInterface dialog, int which) {
            reportEvent("030|001|01|022");
            new StorageTask(activity, packageName, appName, StorageTask.ACTION_TYPE_DELETE_DATA).execute();
            // Subtracts data and cache together, since the compound assignment groups the right
            // side: total 50, data 15, cache 10 gives 25. Both clear rows are then disabled.
            totalSize -= dataSize + cacheSize;
            dataSize = 0;
            cacheSize = 0;
            activity.totalPref.setSummary(FileUtils2.formatSize(totalSize));
            activity.dataPref.setSummary(FileUtils2.formatSize(dataSize));
            activity.clearDataPref.setEnabled(false);
            activity.clearDataPref.setSelectable(false);
            activity.cachePref.setSummary(FileUtils2.formatSize(cacheSize));
            activity.clearCachePref.setEnabled(false);
            activity.clearCachePref.setSelectable(false);
        }

        private void onClearDataCancelled(DialogInterface dialog, int which) {
            reportEvent("030|002|01|022");
            dialog.dismiss();
        }

        /**
         * Starts the uninstall task; no summary is changed here.
         */
        private void onUninstallConfirmed(StorageSettingActivity activity, DialogInterface dialog, int which) {
            reportEvent("031|001|01|022");
            new StorageTask(activity, packageName, appName, StorageTask.ACTION_TYPE_DELETE).execute();
        }

        private void onUninstallCancelled(DialogInterface dialog, int which) {
            reportEvent("031|002|01|022");
            dialog.dismiss();
        }

        /**
         * Unlike the settings page, these reports carry no e_from parameter. Nothing is sent
         * without a manifest for the package or when app info is null, and the app info comes from
         * the listener's own paths object.
         */
        private void reportEvent(String eventId) {
            if (!appManager.hasManifest(packageName)) {
                SdkLogger.warn(TAG, "manifest.json is not available, can not get app info, report failed.");
                return;
            }
            Map<String, String> data = new HashMap<>();
            AppInfo appInfo = appDataPaths.getAppInfo();
            if (appInfo != null) {
                data.put("package", appInfo.getPackageName());
                data.put("rpk_version", String.valueOf(appInfo.getRpkVersion()));
                ReportHelper2.reportTraceDelayEvent(eventId, 5, data);
            } else {
                SdkLogger.warn(TAG, "AppInfo is null");
            }
        }
    }
    
    /**
     * The size fields here shadow the activity's static fields of the same name. onPreExecute
     * and doInBackground reach the statics through the class name.
     */
    private static class StorageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Action codes chosen by the caller: 0 measures, 1 clears data, 2 clears cache, 3
         * uninstalls; any other value does nothing.
         */
        private static final int ACTION_TYPE_GET_STORAGE = 0;
        private static final int ACTION_TYPE_DELETE_DATA = 1;
        private static final int ACTION_TYPE_DELETE_CACHE = 2;
        private static final int ACTION_TYPE_DELETE = 3;
        private WeakReference<StorageSettingActivity> activityRef;
        private String packageName;
        private int actionType;
        private String appName;
        private long totalSize;
        private long appSize;
        private long dataSize;
        private long cacheSize;
        private AppDataPaths appDataPaths;

        StorageTask(StorageSettingActivity activity,
                    String packageName,
                    String appName,
                    int actionType) {
            this.activityRef = new WeakReference<>(activity);
            this.packageName = packageName;
            this.actionType = actionType;
            this.appName = appName;
            this.appDataPaths = new AppDataPaths(activity.getApplicationContext(), packageName);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; only measuring zeroes the statics, so
            // the += sums below start from 0, while delete tasks leave the values the click
            // handler already lowered.
            if (actionType == ACTION_TYPE_GET_STORAGE) {
                StorageSettingActivity.totalSize = 0;
                StorageSettingActivity.appSize = 0;
                StorageSettingActivity.dataSize = 0;
                StorageSettingActivity.cacheSize = 0;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StorageSettingActivity activity = activityRef.get();
            // If the activity is gone, nothing runs, deletes included.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                SdkLogger.warn(TAG, "do not need to execute task");
                return null;
            }
            switch (actionType) {
                case ACTION_TYPE_GET_STORAGE:
                    // Sums each directory set into its static size, then the total. Example: app
                    // 20 MB, data 15 MB, cache 10 MB gives 45 MB.
                    for (File dir : getAppFiles()) {
                        StorageSettingActivity.appSize += FileUtils2.getFileSize(dir);
                    }
                    for (File dir : getDataFiles(activity)) {
                        StorageSettingActivity.dataSize += FileUtils2.getFileSize(dir);
                    }
                    for (File dir : getCacheFiles(activity)) {
                        StorageSettingActivity.cacheSize += FileUtils2.getFileSize(dir);
                    }
                    StorageSettingActivity.totalSize = StorageSettingActivity.appSize
                            + StorageSettingActivity.dataSize + StorageSettingActivity.cacheSize;
                    break;
                case ACTION_TYPE_DELETE_DATA:
                    // Clearing data runs in this order: drop the package from the local URL
                    // blacklist, clear stored permissions, close the app's tasks and kill its
                    // process, delete the data directories, then possibly relaunch.
                    removeUrlBlackList(activity);
                    PermissionStore.clearPermissions(activity, packageName);
                    PluginUtils.PluginInfo pluginInfo = PluginUtils.getPluginInfo(activity, packageName);
                    Map<String, Integer> pluginPidMap = ModuleSpec.getPluginPidMap(activity);
                    if (pluginInfo != null) {
                        Integer pid = pluginPidMap.get(PluginIdUtils.getPluginId(activity, pluginInfo.launcherId));
                        // A plugin with no entry in the pid map gives 0, so killAppTasks closes
                        // matching tasks but kills no process; with no plugin info neither step
                        // runs.
                        pid = pid == null ? 0 : pid;
                        killAppTasks(pluginInfo.launcherId, pid, packageName, activity);
                    }
                    for (File dir : getDataFiles(activity)) {
                        FileUtils2.deleteFile(dir);
                    }
                    // 从来源 3 或 4 进入时，清除数据后重新打开应用
                    if ((activity.sourceFrom == 4 || activity.sourceFrom == 3) &&
                            actionType == ACTION_TYPE_DELETE_DATA) {
                        // The relaunch goes through DispatcherActivity with a view intent whose
                        // URI is built from the package, and this page then finishes.
                        String uri = "hap://app/" + packageName;
                        Intent it = new Intent(activity, DispatcherActivity.class);
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(uri));
                        activity.startActivity(it);
                        activity.finish();
                    }
                    break;
                case ACTION_TYPE_DELETE_CACHE:
                    for (File dir : getCacheFiles(activity)) {
                        FileUtils2.deleteFile(dir);
                    }
                    break;
                case ACTION_TYPE_DELETE:
                    // Uninstalling removes the shortcuts, calls AppListManager.uninstallApp, then
                    // deletes the app directory set.
                    SystemPropertiesUtils.removeShortcuts(packageName, appName, activity);
                    AppListManager.getInstance().uninstallApp(packageName);
                    for (File fileOrDirectory: getAppFiles()){
                        FileUtils2.deleteFile(fileOrDirectory);
                    }
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onTaskFinished(result);
        }

        protected void onTaskFinished(Void result) {
        }

        /**
         * The three lists define both what is measured and what is deleted per category, so
         * changing one changes both. Together they hold the same directories CacheSizeTask sums on
         * the settings page: nine, or eleven from API 28.
         */
        private ArrayList<File> getAppFiles(){
            ArrayList<File> paths = new ArrayList<>();
            paths.add(appDataPaths.getPackageDir());
            paths.add(appDataPaths.getRuntimeDir());
            paths.add(appDataPaths.getDownloadDir());
            paths.add(appManager.getPluginInfo(packageName).getRootDir());
            return paths;
        }

        /**
         * The external data directory joins from API 28 on.
         */
        private ArrayList<File> getDataFiles(Context context) {
            ArrayList<File> paths = new ArrayList<>();
            paths.add(appDataPaths.getSharedPrefsDir());
            paths.add(appDataPaths.getDatabaseDir());
            paths.add(appDataPaths.getDataDir());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                paths.add(StorageUtils.getExternalDataDir(context, packageName));
            }
            return paths;
        }

        private ArrayList<File> getCacheFiles(Context context) {
            ArrayList<File> paths = new ArrayList<>();
            paths.add(appDataPaths.getCacheDir());
            paths.add(PackageSizeUtils.getPackageCacheDir(context, packageName));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                paths.add(StorageUtils.getExternalCacheDir(context, packageName));
            }
            return paths;
        }

        /**
         * Reads the blacklist array from config and returns when there is no array or the package
         * is empty. When an entry equals the package it is removed and the array is saved, wrapped
         * in a JSON object under the same key. Any exception is logged and clearing data
         * continues.
         */
        private void removeUrlBlackList(Context context) {
            try {
                JSONArray localArray = ConfigManager2.getInstance(context).getJSONArray(
                        "local_url_black_List");
                if (localArray == null || TextUtils.isEmpty(packageName)) {
                    return;
                }
                for (int i = 0; i < localArray.length(); i++) {
                    if (packageName.equals(localArray.getString(i))) {
                        localArray.remove(i);
                        DataShareModel.saveData(context, "url_black_list", String.valueOf(new JSONObject().put(
                                "local_url_black_List", localArray)));
                    }
                }
            } catch (Exception e) {
                SdkLogger.warn(TAG, "removeUrlBlackList failed", e);
            }
        }

        /**
         * getAppTasks lists this app's own tasks; those whose base intent carries the same
         * launcher id and the package as EXTRA_APP are finished and removed. An exception stops
         * the loop and is logged. The pid is killed afterwards whenever it is above 0, whatever
         * happened to the tasks.
         */
        private void killAppTasks(int launcherId, int pid, String packageName, Context context){
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> taskList = am.getAppTasks();
                if (taskList != null && !taskList.isEmpty()) {
                    try {
                        for (ActivityManager.AppTask task : taskList) {
                            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                            if (taskInfo != null) {
                                Intent intent = taskInfo.baseIntent;
                                if (intent != null) {
                                    int launchId = intent.getIntExtra("EXTRA_LAUNCHER_ID", -1);
                                    String app = intent.getStringExtra("EXTRA_APP");
                                    if (launchId == launcherId && packageName.equals(app)) {
                                        task.finishAndRemoveTask();
                                    }
                                } else {
                                    SdkLogger.info(TAG, "null of intent.");
                                }
                            } else {
                                SdkLogger.info(TAG, "null of taskInfo.");
                            }
                        }
                    } catch (Exception e) {
                        SdkLogger.error(TAG, "Failed to clear activity task: ", e);
                    }
                } else {
                    SdkLogger.info(TAG, "null of taskList.");
                }
            } else {
                SdkLogger.info(TAG, "null of am.");
            }
            if (pid > 0) {
                Process.killProcess(pid);
            }
        }
}}
