/*
 * Shows how much storage one installed quick app package uses, and lets the user clear its cache,
 * clear its data or uninstall it. onCreate checks the "pkg" extra, creates the static package
 * storage handle and cache manager, loads the preference layout and attaches one shared click
 * listener. onResume starts a StorageTask in MODE_INIT_DATA, which sums directory sizes in the
 * background and publishes them to the static size fields and the preference summaries. Clicks
 * start StorageTask in the other modes, some after a confirmation dialog, and adjust the static
 * sizes and summaries at once instead of waiting for the task to finish. The deletion modes share
 * steps through switch fall-through: uninstall includes everything clear data does, and clear data
 * includes everything clear cache does.
 */
package com.vivo.hybrid.main.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import androidx.preference.Preference;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.report.ReportHelper2;
import com.vivo.hybrid.main.apps.AppManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.launcher.LauncherProcess;
import org.brivirel.cache.ProcessPackageCache;
import org.brivirel.common.utils.AppWebViewDirs;
import org.brivirel.common.utils.DocumentTypeProvider;
import org.brivirel.common.utils.MediaCacheUtils;
import org.brivirel.common.utils.PlatformActions;
import org.brivirel.features.storage.data.a.AppKeyValueStores;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ExportedPreferenceActivity")
public class StorageSettingActivity extends PreferenceActivityCompat {

    private static final String TAG = "StorageSettingActivity";

    private static final String SUM_PREFERENCE_KEY = "sum";
    private static final String APP_PREFERENCE_KEY = "app";
    private static final String DATA_PREFERENCE_KEY = "data";
    private static final String CLEAR_DATA_PREFERENCE_KEY = "clear_data";
    private static final String CACHE_PREFERENCE_KEY = "cache";
    private static final String CLEAR_CACHE_PREFERENCE_KEY = "clear_cache";
    private static final String UNINSTALL_PREFERENCE_KEY = "uninstall";

    /**
     * Passed to StorageTask as its mode. Because the switch in runTask falls through, a mode only
     * picks where deletion starts, so the case order there matters more than these values.
     */
    private static final int MODE_INIT_DATA = 0;
    private static final int MODE_CLEAR_DATA_AND_CACHE = 1;
    private static final int MODE_CLEAR_CACHE = 2;
    private static final int MODE_UNINSTALL = 3;

    /**
     * Opaque trace event ids passed unchanged to reportEvent, one for each button click and dialog
     * choice.
     */
    private static final String EVENT_ID_CLEAR_DATA = "029|001|01|022";
    private static final String EVENT_ID_CLEAR_CACHE = "029|002|01|022";
    private static final String EVENT_ID_UNINSTALL = "029|003|01|022";
    private static final String EVENT_ID_CLEAR_DATA_OK = "030|001|01|022";
    private static final String EVENT_ID_CLEAR_DATA_CANCEL = "030|002|01|022";
    private static final String EVENT_ID_UNINSTALL_OK = "031|001|01|022";
    private static final String EVENT_ID_UNINSTALL_CANCEL = "031|002|01|022";

    /**
     * Shared between the activity, StorageTask and the click listener, and written on the main
     * thread. After an init run, appSize holds the getCacheDirs total, dataSize the getDataDirs
     * total and cacheSize the getExternalDirs total. Being static, they outlive an instance, so
     * onDestroy and the init task's onPreExecute reset them to zero.
     */
    private static volatile long totalSize;
    private static volatile long appSize;
    private static volatile long dataSize;
    private static volatile long cacheSize;

    private Preference sumPreference;
    private Preference appPreference;
    private Preference dataPreference;
    private Preference clearDataPreference;
    private Preference cachePreference;
    private Preference clearCachePreference;
    private Preference uninstallPreference;

    /**
     * These are static and replaced on every onCreate. StorageTask and PreferenceClickListener
     * keep their own storage object, so both act on the package of their own instance.
     */
    private static InstalledAppContext appStorage;
    private static ProcessPackageCache cacheManager;

    /**
     * packageName comes from the "pkg" extra and names the package in every storage, process and
     * uninstall call. pkgName comes from "pkgName" and is only used for the toolbar and shortcut
     * removal. sourceFrom defaults to 1.
     */
    private String packageName;
    private String pkgName;
    private int sourceFrom;

    /**
     * Keeps the most recent confirmation dialog so that onDestroy can dismiss it if it is still
     * showing.
     */
    private static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including a missing preference in initPreferences, is only
        // logged; the activity is not finished in that case.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent != null) {
                packageName = intent.getStringExtra("pkg");
                pkgName = intent.getStringExtra("pkgName");
                sourceFrom = intent.getIntExtra("sourceFrom", 1);
            }
            // packageName later becomes part of directory paths that get deleted, so names with
            // separators, NUL, "." or ".." end the activity. A null name passes this check.
            if (!isSinglePathSegment(packageName)) {
                Logger.e(TAG, "invalid pkg, finish");
                finish();
                return;
            }
            // Must run before initPreferences, because the PreferenceClickListener constructor
            // copies this static field.
            appStorage = new InstalledAppContext(getApplicationContext(), packageName);
            cacheManager = ProcessPackageCache.getInstance(getApplicationContext());
            super.setupToolbar(pkgName);
            initPreferences();
        } catch (Exception e) {
            Logger.e(TAG, "onCreate get error");
        }
    }

    /**
     * Every key looked up here has to exist in both XML layouts. A missing clear or uninstall
     * preference makes the setOnPreferenceClickListener calls throw, and onCreate's catch handles
     * it.
     */
    private void initPreferences() {
        // Load the preferences from an XML resource
        if (isIqooDevice()) {
            addPreferencesFromResource(R.xml.quickapp_storage_management_monster_ui);
        } else {
            addPreferencesFromResource(R.xml.quickapp_storage_management_jovi_ui);
        }

        sumPreference = findPreference(SUM_PREFERENCE_KEY);
        appPreference = findPreference(APP_PREFERENCE_KEY);
        dataPreference = findPreference(DATA_PREFERENCE_KEY);
        clearDataPreference = findPreference(CLEAR_DATA_PREFERENCE_KEY);
        cachePreference = findPreference(CACHE_PREFERENCE_KEY);
        clearCachePreference = findPreference(CLEAR_CACHE_PREFERENCE_KEY);
        uninstallPreference = findPreference(UNINSTALL_PREFERENCE_KEY);

        // One listener instance serves all three action preferences and tells them apart by
        // preference key.
        Preference.OnPreferenceClickListener listener = new PreferenceClickListener(packageName, pkgName, this);
        clearDataPreference.setOnPreferenceClickListener(listener);
        clearCachePreference.setOnPreferenceClickListener(listener);
        uninstallPreference.setOnPreferenceClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the sizes refresh when the user comes back to this screen.
        if (!TextUtils.isEmpty(packageName)) {
            new StorageTask(this, packageName, pkgName, MODE_INIT_DATA).execute();
        } else {
            Logger.e(TAG, "pkg is null do nothing");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog field is static, so it is cleared here so that a dialog tied to this finished
        // instance is not kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        totalSize = 0;
        appSize = 0;
        dataSize = 0;
        cacheSize = 0;
    }

    /**
     * Accepts a name only when it is a single path segment. For example, "com.a.b" passes, while
     * "../x" (contains '/') and ".." both fail. null returns true.
     */
    private static boolean isSinglePathSegment(String name) {
        if (name == null) {
            return true;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * True only on API levels above P (29 and later) when the product series is exactly "IQOO".
     * This picks which of the two preference layouts is loaded.
     */
    private boolean isIqooDevice() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&
                "IQOO".equals(SystemPropertiesUtils.getProductSeries());
    }

    /**
     * Shows the dialog right away and returns it; callers store it in the static dialog field. The
     * positive button runs confirmClickListener and the negative button runs cancelClickListener.
     */
    private AlertDialog showConfirmDialog(String title,
                                          String content,
                                          DialogInterface.OnClickListener confirmClickListener,
                                          DialogInterface.OnClickListener cancelClickListener) {
        // Dialog theme resource id
        AlertDialog.Builder alertdialogbuilder =
                new AlertDialog.Builder(new ContextThemeWrapper(this, 51314792));
        alertdialogbuilder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(getString(android.R.string.ok), confirmClickListener)
                .setNegativeButton(getString(android.R.string.cancel), cancelClickListener);
        AlertDialog alert = alertdialogbuilder.create();
        alert.show();
        return alert;
    }

    /**
     * Works through a weak reference, so a task that outlives its activity does nothing. It builds
     * its own InstalledAppContext for the package it was given. Sizes are summed in doInBackground
     * and published on the main thread in onPostExecute.
     */
    private static class StorageTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<StorageSettingActivity> activityRef;
        private String packageName;
        private String pkgName;
        private int mode;

        /**
         * Per-task sums. In MODE_INIT_DATA, dataSize accumulates the getCacheDirs sizes, cacheSize
         * the getDataDirs sizes and externalSize the getExternalDirs sizes.
         */
        private long totalSize;
        private long dataSize;
        private long cacheSize;
        private long externalSize;
        private InstalledAppContext appStorage;

        @Override
        protected Void doInBackground(Void... voids) {
            return runTask(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateUi(aVoid);
        }

        public StorageTask(StorageSettingActivity activity, String packageName, String pkgName, int mode) {
            activityRef = new WeakReference<>(activity);
            this.packageName = packageName;
            this.mode = mode;
            this.pkgName = pkgName;
            this.appStorage = new InstalledAppContext(activity.getApplicationContext(), packageName);
        }

        @Override
        protected void onPreExecute() {
            // Only the init run zeroes the shared sizes. The clearing modes keep the values the
            // click handler has already adjusted.
            if (MODE_INIT_DATA == mode) {
                StorageSettingActivity.totalSize = 0;
                StorageSettingActivity.appSize = 0;
                StorageSettingActivity.dataSize = 0;
                StorageSettingActivity.cacheSize = 0;
            }
        }

        /**
         * Returns early when the activity is gone or finishing. Otherwise it holds a strong
         * reference to the activity for the whole run.
         */
        protected Void runTask(Void... voids) {
            StorageSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger.d(TAG, "do not need to execute task");
                return null;
            }

            switch (mode) {
                case MODE_INIT_DATA: {
                    for (File item : getCacheDirs()) {
                        dataSize += DocumentTypeProvider.getFileSize(item);
                    }
                    for (File item : getDataDirs(activity)) {
                        cacheSize += DocumentTypeProvider.getFileSize(item);
                    }
                    for (File item : getExternalDirs(activity)) {
                        externalSize += DocumentTypeProvider.getFileSize(item);
                    }
                    // For example, 4 MB of cache dirs, 2 MB of data dirs and 1 MB of external dirs
                    // give a total of 7 MB.
                    totalSize = dataSize + cacheSize + externalSize;
                    break;
                }
                // Removes shortcuts, uninstalls through AppManager and deletes the getCacheDirs
                // entries, which include the cached package directory. It then continues with
                // every clear-data and clear-cache step.
                case MODE_UNINSTALL: {
                    SystemPropertiesUtils.removeShortcuts(packageName, pkgName, activity);
                    AppManager.getInstance().uninstallApp(packageName);
                    for (File item : getCacheDirs()) {
                        DocumentTypeProvider.deleteFile(item);
                    }
                    // fall through
                }
                // Clear data removes the package from the URL block list, clears its permission
                // states, finishes its tasks and process, deletes the data dirs and the key-value
                // store, and then continues into the clear-cache step.
                case MODE_CLEAR_DATA_AND_CACHE:
                    removeUrlBlackList(activity);
                    org.brivirel.e.AppPermissionStates.clear(activity, packageName);
                    org.brivirel.c.LauncherSlots.Slot cache = org.brivirel.c.LauncherSlots.getSlot(activity, packageName);
                    Map<String, Integer> taskReferCounts = PlatformActions.getRunningProcesses(activity);
                    // Without a launcher slot for the package, no tasks are finished and no
                    // process is killed.
                    if (cache != null) {
                        String versionKey = LauncherProcess.getProcessName(activity, cache.id);
                        Integer referCount;
                        if (taskReferCounts != null) {
                            referCount = taskReferCounts.get(versionKey);
                        } else {
                            referCount = null;
                        }
                        // When the process map is missing or lacks the slot's process name, the
                        // value falls back to 0, and finishTasksAndKill then skips killProcess.
                        if (referCount == null) {
                            referCount = 0;
                        }
                        finishTasksAndKill(cache.id, referCount, packageName, activity);
                    }
                    for (File item : getDataDirs(activity)) {
                        DocumentTypeProvider.deleteFile(item);
                    }
                    clearMmkvCache(packageName);
                    // fall through
                case MODE_CLEAR_CACHE:
                    for (File item : getExternalDirs(activity)) {
                        DocumentTypeProvider.deleteFile(item);
                    }
                    break;
                default:
                    break;
            }

            return null;
        }

        /**
         * Runs on the main thread after runTask. It does nothing if the activity is gone, and
         * otherwise reacts according to the mode.
         */
        protected void updateUi(Void aVoid) {
            StorageSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger.d(TAG, "do not need to update activity");
                return;
            }
            // After uninstalling, broadcasts ACTION_UNINSTALL with EXTRA_APP, returns RESULT_OK
            // with "uninstall" set to true to the caller, and closes the screen.
            if (MODE_UNINSTALL == mode) {
                Intent uninstall = new Intent("com.vivo.hybrid.ACTION_UNINSTALL");
                uninstall.putExtra("EXTRA_APP", packageName);
                activity.sendBroadcast(uninstall);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("uninstall", true);
                activity.setResult(RESULT_OK, resultIntent);
                activity.finish();
            } else if (MODE_INIT_DATA == mode) {
                // Publishes the task sums to the shared fields, for example getCacheDirs total to
                // appSize, before the summaries read them back.
                StorageSettingActivity.totalSize = totalSize;
                StorageSettingActivity.appSize = dataSize;
                StorageSettingActivity.dataSize = cacheSize;
                StorageSettingActivity.cacheSize = externalSize;
                activity.sumPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.totalSize));
                activity.appPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.appSize));
                activity.dataPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.dataSize));
                activity.cachePreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.cacheSize));

                // Each clear button is enabled only when its size is above zero. A size of 0
                // disables it and makes it unselectable. The app size has no button of its own.
                if (StorageSettingActivity.dataSize > 0) {
                    activity.clearDataPreference.setEnabled(true);
                    activity.clearDataPreference.setSelectable(true);
                } else {
                    activity.clearDataPreference.setEnabled(false);
                    activity.clearDataPreference.setSelectable(false);
                }

                if (StorageSettingActivity.cacheSize > 0) {
                    activity.clearCachePreference.setEnabled(true);
                    activity.clearCachePreference.setSelectable(true);
                } else {
                    activity.clearCachePreference.setEnabled(false);
                    activity.clearCachePreference.setSelectable(false);
                }
            } else if (MODE_CLEAR_DATA_AND_CACHE == mode) {
                Intent clearData = new Intent("com.vivo.hybrid.ACTION_CLEAR_DATA");
                clearData.putExtra("EXTRA_APP", packageName);
                activity.sendBroadcast(clearData);
                if (activity.sourceFrom == 4 || activity.sourceFrom == 3) {
                    String hapUrl = "hap://app/" + packageName;
                    Intent it = new Intent(activity, DispatcherActivity.class);
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(hapUrl));
                    activity.startActivity(it);
                    activity.finish();
                }
            } else {
                // MODE_CLEAR_CACHE ends up here, because its summaries were already updated when
                // the button was clicked.
                Logger.d(TAG, "unexpected mode");
            }
        }

        /**
         * An empty package is skipped. Failures are logged and not rethrown, so the clear-cache
         * step that follows still runs.
         */
        private void clearMmkvCache(String pkg) {
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            try {
                AppKeyValueStores.getInstance().clear(pkg);
            } catch (Exception e) {
                Logger.i(TAG, "clear MMKV cache data failed");
            }
        }

        /**
         * Reads the static cacheManager, so it uses the instance set by the most recent onCreate.
         */
        private ArrayList<File> getCacheDirs() {
            ArrayList<File> list = new ArrayList<>();
            list.add(appStorage.cacheDir());
            list.add(appStorage.codeCacheDir());
            list.add(appStorage.webviewDataDir());
            list.add(cacheManager.getCachedPackage(packageName).getPackageDir());
            return list;
        }

        /**
         * On API 28 and later, this list also includes the per-package WebView cache directory.
         */
        private ArrayList<File> getDataDirs(Context context) {
            ArrayList<File> list = new ArrayList<>();
            list.add(appStorage.databasesDir());
            list.add(appStorage.filesDir());
            list.add(appStorage.sharedPrefsDir());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                list.add(AppWebViewDirs.getCacheDir(context, packageName));
            }
            return list;
        }

        /**
         * On API 28 and later, this list also includes the per-package WebView data directory.
         */
        private ArrayList<File> getExternalDirs(Context context) {
            ArrayList<File> list = new ArrayList<>();
            list.add(appStorage.externalDataDir());
            list.add(MediaCacheUtils.getMediaCacheDir(context, packageName));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                list.add(AppWebViewDirs.getDataDir(context, packageName));
            }
            return list;
        }

        /**
         * Reads the "local_url_black_List" array and removes each entry equal to packageName.
         * After every removal it saves the whole array, wrapped in an object, under
         * "url_black_list". A missing array or an empty package does nothing, and exceptions are
         * logged.
         */
        private void removeUrlBlackList(Context context) {
            try {
                ConfigManager2 settingsManager = ConfigManager2.getInstance(context);
                JSONArray jsonArray = settingsManager.getJSONArray("local_url_black_List");
                if (jsonArray == null || TextUtils.isEmpty(packageName)) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (packageName.equals(jsonArray.getString(i))) {
                        jsonArray.remove(i);
                        JSONObject json = new JSONObject();
                        json.put("local_url_black_List", jsonArray);
                        com.vivo.hybrid.datashare.DataShareModel.saveData(context, "url_black_list", String.valueOf(json));
                    }
                }

            } catch (Exception e) {
                Logger.w(TAG, "removeUrlBlackList failed", e);
            }
        }

        /**
         * Finishes each task whose base intent has EXTRA_LAUNCHER_ID equal to launcherId and
         * EXTRA_APP equal to pkg; intents without the launcher extra read as -1. After that it
         * kills pid if pid is positive, whatever happened in the task loop.
         */
        private void finishTasksAndKill(int launcherId, int pid, String pkg, Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> taskList = am.getAppTasks();
                if (taskList != null && taskList.size() > 0) {
                    // An exception stops the loop for any tasks still left, but the kill step
                    // below still runs.
                    try {
                        for (ActivityManager.AppTask task : taskList) {
                            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                            if (taskInfo != null) {
                                Intent intent = taskInfo.baseIntent;
                                if (intent != null) {
                                    int launcherIdxInTask = intent.getIntExtra("EXTRA_LAUNCHER_ID", -1);
                                    String pkgInTask = intent.getStringExtra("EXTRA_APP");
                                    if (launcherIdxInTask == launcherId && pkg.equals(pkgInTask)) {
                                        task.finishAndRemoveTask();
                                    }
                                } else {
                                    Logger.w(TAG, "null of intent.");
                                }
                            } else {
                                Logger.w(TAG, "null of taskInfo.");
                            }
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "Failed to clear activity task: ", e);
                    }
                } else {
                    Logger.w(TAG, "null of taskList.");
                }
            } else {
                Logger.w(TAG, "null of am.");
            }

            if (pid > 0) {
                Process.killProcess(pid);
            }
        }
    }

    /**
     * Handles the clear data, clear cache and uninstall clicks. It confirms data clearing and
     * uninstalling with a dialog first, and it reports a trace event for each click and each
     * dialog choice.
     */
    private static class PreferenceClickListener implements Preference.OnPreferenceClickListener {
        WeakReference<StorageSettingActivity> activityRef;
        private String packageName;
        private String pkgName;
        private InstalledAppContext appStorage;

        public PreferenceClickListener(String packageName, String pkgName, StorageSettingActivity activity) {
            // Copies the static appStorage when constructed, so reportEvent keeps using the
            // package of the onCreate that created this listener.
            this.appStorage = StorageSettingActivity.appStorage;
            this.packageName = packageName;
            this.pkgName = pkgName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            StorageSettingActivity activity = this.activityRef.get();
            // The rapid-click guard runs first and returns false, so a fast repeat click starts no
            // task and shows no dialog.
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }

            String key = preference.getKey();
            switch (key) {
                case CLEAR_DATA_PREFERENCE_KEY: {
                    reportEvent(EVENT_ID_CLEAR_DATA);
                    PreferenceClickListener self = this;
                    // The dialog is kept in the static field so that onDestroy can dismiss it.
                    dialog = activity.showConfirmDialog(
                            activity.getString(R.string.clear_confirm),
                            activity.getString(R.string.data_clear_message),
                            (alertdialog, which) -> {
                                self.onClearDataConfirmed(activity, alertdialog, which);
                            },
                            (alertdialog, which) -> {
                                self.onClearDataCancelled(alertdialog, which);
                            });
                    break;
                }
                case CLEAR_CACHE_PREFERENCE_KEY:
                    reportEvent(EVENT_ID_CLEAR_CACHE);
                    // Clearing the cache needs no confirmation. The summaries change before the
                    // deletion runs: for a total of 30 MB with a 5 MB cache, the total shows 25 MB
                    // and the cache shows 0.
                    new StorageTask(activity, packageName, pkgName, MODE_CLEAR_CACHE).execute();
                    totalSize -= cacheSize;
                    cacheSize = 0;
                    activity.sumPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.totalSize));
                    activity.cachePreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.cacheSize));
                    activity.clearCachePreference.setEnabled(false);
                    activity.clearCachePreference.setSelectable(false);
                    break;
                case UNINSTALL_PREFERENCE_KEY: {
                    reportEvent(EVENT_ID_UNINSTALL);
                    PreferenceClickListener self = this;
                    dialog = activity.showConfirmDialog(
                            activity.getString(R.string.quick_app_delete),
                            activity.getString(R.string.delete_message),
                            (alertdialog, which) -> {
                                self.onUninstallConfirmed(activity, alertdialog, which);
                            },
                            (alertdialog, which) -> {
                                self.onUninstallCancelled(alertdialog, which);
                            });
                    break;
                }
                default:
                    break;
            }
            return true;

        }

        private void onClearDataConfirmed(StorageSettingActivity activity, DialogInterface alertdialog, int which) {
            reportEvent(EVENT_ID_CLEAR_DATA_OK);
            new StorageTask(activity, packageName, pkgName, MODE_CLEAR_DATA_AND_CACHE).execute();
            // The summaries are updated before the task finishes. For a total of 30 MB with 10 MB
            // of data and 5 MB of cache, the total shows 15 MB, which is the app part only.
            totalSize -= (dataSize + cacheSize);
            dataSize = 0;
            cacheSize = 0;
            activity.sumPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.totalSize));
            activity.dataPreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.dataSize));
            activity.clearDataPreference.setEnabled(false);
            activity.clearDataPreference.setSelectable(false);
            activity.cachePreference.setSummary(DocumentTypeProvider.formatSize(StorageSettingActivity.cacheSize));
            activity.clearCachePreference.setEnabled(false);
            activity.clearCachePreference.setSelectable(false);
        }

        private void onClearDataCancelled(DialogInterface alertdialog, int which) {
            reportEvent(EVENT_ID_CLEAR_DATA_CANCEL);
            alertdialog.dismiss();
        }

        private void onUninstallConfirmed(StorageSettingActivity activity, DialogInterface alertdialog, int which) {
            reportEvent(EVENT_ID_UNINSTALL_OK);
            // No UI change happens here. updateUi broadcasts, sets the result and finishes the
            // activity once the uninstall task is done.
            new StorageTask(activity, packageName, pkgName, MODE_UNINSTALL).execute();
        }

        private void onUninstallCancelled(DialogInterface alertdialog, int which) {
            reportEvent(EVENT_ID_UNINSTALL_CANCEL);
            alertdialog.dismiss();
        }

        /**
         * Reports only when cacheManager says the package is installed and app info is available,
         * and sends the package name and version code along with the event id.
         */
        private void reportEvent(String EVENT_ID) {
            if (!cacheManager.isInstalled(packageName)) {
                Logger.d(TAG, "manifest.json is not available, can not get app info, report failed.");
                return;
            }
            Map<String, String> params = new HashMap<>();
            org.brivirel.model.BaseAppInfo info = appStorage.appInfo();
            if (info != null) {
                params.put("package", info.getPackage());
                params.put("rpk_version", String.valueOf(info.getVersionCode()));
                ReportHelper2.reportTraceImmediate(EVENT_ID, 5, params);
            } else {
                Logger.d(TAG, "AppInfo is null");
            }
        }

    }

}
