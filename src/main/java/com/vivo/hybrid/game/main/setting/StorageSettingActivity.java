/*
 * Shows one hybrid game's storage as total, app, data and cache sizes, and offers clearing its
 * data, clearing its cache or uninstalling it. Each onResume starts a StorageTask that measures
 * the game's directories on a background thread, then publishes the sizes to static fields and
 * preference summaries. A click handler starts the clear and uninstall tasks, which delete
 * directories in the background. For clear actions the handler first lowers the static sizes and
 * summaries on the UI thread without waiting for the task. The task's directory lists read the
 * static appContext and cacheStorage, so onCreate must have run first.
 */
package com.vivo.hybrid.game.main.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.MediaUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.runtime.provider.Permission;
import com.vivo.hybrid.game.utils.GameWebUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.logging.Logger;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class StorageSettingActivity extends PreferenceActivityCompat {
    private static final String TAG = "StorageSettingActivity";

    /**
     * These keys must match the preference keys in both XML layouts chosen in initPreferences,
     * because findPreference looks preferences up by them.
     */
    private static final String KEY_ENABLE_SUM = "sum";
    private static final String KEY_ENABLE_APP = "app";
    private static final String KEY_ENABLE_DATA = "data";
    private static final String KEY_CLEAR_DATA = "clear_data";
    private static final String KEY_ENABLE_CACHE = "cache";
    private static final String KEY_CLEAR_CACHE = "clear_cache";
    private static final String KEY_UNINSTALL = "uninstall";

    private Preference sumPreference;
    private Preference appPreference;
    private Preference dataPreference;
    private Preference clearDataPreference;
    private Preference cachePreference;
    private Preference clearCachePreference;
    private Preference uninstallPreference;

    /**
     * The last measured sizes in bytes. They are static so the click handler and the task
     * callbacks share them, and they are reset in onDestroy and before each full measurement.
     */
    private volatile static long totalSize;
    private volatile static long appSize;
    private volatile static long dataSize;
    private volatile static long cacheSize;

    /**
     * Set in onCreate and used by StorageTask to build its directory lists. A new activity
     * instance replaces them.
     */
    private static ApplicationContext appContext;
    private static CacheStorage cacheStorage;
    /**
     * Holds the most recent confirm dialog so onDestroy can dismiss it.
     */
    private static AlertDialog dialog;

    private String appPackage;

    private String pkgName;
    /**
     * Defaults to 1 when the extra is absent. onPostExecute relaunches the game after clearing
     * data only for sources 3 and 4.
     */
    private int sourceFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so the activity stays open but may
        // have no preferences or listeners.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent != null) {
                appPackage = intent.getStringExtra("pkg");
                pkgName = intent.getStringExtra("pkgName");
                sourceFrom = intent.getIntExtra("sourceFrom", 1);
            }
            appContext = new ApplicationContext(getApplicationContext(), appPackage);
            cacheStorage = CacheStorage.getInstance(getApplicationContext());
            // The title bar shows pkgName, while all storage work uses appPackage.
            super.setupTitleBar(pkgName);

            initPreferences();
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "onCreate get error");
        }
    }

    private void initPreferences() {
        // Both layouts are expected to define the same preference keys, so the rest of the class
        // does not depend on which one is loaded.
        if (isIqooDevice()) {
            addPreferencesFromResource(R.xml.game_system_storage_management_monster_ui);
        } else {
            addPreferencesFromResource(R.xml.game_system_storage_management_jovi_ui);
        }

        sumPreference = findPreference(KEY_ENABLE_SUM);
        appPreference = findPreference(KEY_ENABLE_APP);
        dataPreference = findPreference(KEY_ENABLE_DATA);
        clearDataPreference = findPreference(KEY_CLEAR_DATA);
        cachePreference = findPreference(KEY_ENABLE_CACHE);
        clearCachePreference = findPreference(KEY_CLEAR_CACHE);
        uninstallPreference = findPreference(KEY_UNINSTALL);

        // One handler serves all three clickable preferences and tells them apart by key.
        PreferenceClickHandler clickHandler = new PreferenceClickHandler(appPackage, pkgName, this);
        clearDataPreference.setOnPreferenceClickListener(clickHandler);
        clearCachePreference.setOnPreferenceClickListener(clickHandler);
        uninstallPreference.setOnPreferenceClickListener(clickHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(appPackage)) {
            // Sizes are measured again on every resume, so the numbers are fresh after returning
            // from another screen.
            new StorageTask(this, appPackage, pkgName, StorageTask.STORAGE_ALL).execute();
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because dialog and the sizes are static, they would outlive this activity instance
        // unless cleared here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        totalSize = 0;
        appSize = 0;
        dataSize = 0;
        cacheSize = 0;
    }

    private boolean isIqooDevice() {
        // Requires an SDK strictly above P and a product series equal to "IQOO".
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                && "IQOO".equals(
                SystemPropertiesUtils.getProductSeries());
    }

    /**
     * Shows the dialog at once and returns it, with the given listeners on the OK and Cancel
     * buttons.
     */
    private AlertDialog showConfirmDialog(String title, String msg, DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
        // dialog theme resource id
        AlertDialog alertDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, 51314792)).setTitle(title).setMessage(msg).setPositiveButton(
                getString(android.R.string.ok), positiveListener).setNegativeButton(getString(
                android.R.string.cancel), negativeListener).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Holds the activity only weakly, so a pending click cannot keep a destroyed activity alive.
     */
    private static class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
        private String packageName;
        private String pkgName;
        WeakReference<StorageSettingActivity> activityRef;

        public PreferenceClickHandler(String pkg, String pkgName, StorageSettingActivity activity) {
            this.packageName = pkg;
            this.pkgName = pkgName;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            StorageSettingActivity activity = activityRef.get();
            // Rapid repeat clicks and clicks on a finishing or destroyed activity are ignored, and
            // false is returned.
            if (MiscUtils.isRapidClick()) {
                return false;
            } else if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }

            switch (preference.getKey()) {
                case StorageSettingActivity.KEY_CLEAR_DATA:
                    dialog = activity.showConfirmDialog(
                            activity.getString(R.string.clear_confirm),
                            activity.getString(R.string.game_data_clear_message),
                            (dialog, which) -> {
                                clearData(activity, dialog, which);
                            },
                            (dialog, which) -> {
                                dismissClearDataDialog(dialog, which);
                            });
                    break;
                case StorageSettingActivity.KEY_CLEAR_CACHE:
                    // The summaries are updated before the background deletion finishes. Example:
                    // with a total of 10 MB and a cache of 3 MB, the total shows 7 MB and the
                    // cache shows 0 B right away, and the clear cache item is disabled.
                    new StorageTask(activity, packageName, pkgName, StorageTask.STORAGE_CLEAR_CACHE).execute();
                    totalSize -= cacheSize;
                    cacheSize = 0;
                    activity.sumPreference.setSummary(FileUtils.formatFileSize(totalSize));
                    activity.cachePreference.setSummary(FileUtils.formatFileSize(cacheSize));
                    activity.clearCachePreference.setEnabled(false);
                    activity.clearCachePreference.setSelectable(false);
                    break;
                case StorageSettingActivity.KEY_UNINSTALL:
                    dialog = activity.showConfirmDialog(
                            activity.getString(R.string.game_delete),
                            activity.getString(R.string.game_delete_message),
                            (dialog, which) -> {
                                uninstallGame(activity, dialog, which);
                            },
                            (dialog, which) -> {
                                dismissDialog(dialog, which);
                            });
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Runs when OK is pressed. Because data clearing also deletes the cache, both sizes are
         * subtracted. Example: with a total of 10 MB, data of 4 MB and cache of 3 MB, the total
         * becomes 3 MB, which is the app size.
         */
        private void clearData(StorageSettingActivity activity, DialogInterface dialog, int which) {
            new StorageTask(activity, packageName, pkgName, StorageTask.STORAGE_CLEAR_DATA).execute();
            totalSize -= dataSize + cacheSize;
            dataSize = 0;
            cacheSize = 0;
            activity.sumPreference.setSummary(FileUtils.formatFileSize(totalSize));
            activity.dataPreference.setSummary(FileUtils.formatFileSize(dataSize));
            activity.clearDataPreference.setEnabled(false);
            activity.clearDataPreference.setSelectable(false);
            activity.cachePreference.setSummary(FileUtils.formatFileSize(cacheSize));
            activity.clearCachePreference.setEnabled(false);
            activity.clearCachePreference.setSelectable(false);
        }

        private static void dismissClearDataDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        /**
         * Everything else happens in the task's background step and in onPostExecute, which
         * finishes the activity.
         */
        private void uninstallGame(StorageSettingActivity activity, DialogInterface dialog, int which) {
            new StorageTask(activity, packageName, pkgName, StorageTask.STORAGE_UNINSTALL_GAME).execute();
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Performs one operation per instance, chosen by mode, on a background thread: measure all
     * sizes, clear data, clear cache, or uninstall. Uninstall falls through to data clearing, and
     * data clearing falls through to cache clearing.
     */
    private static class StorageTask extends AsyncTask<Void, Void, Void> {
        private static final int STORAGE_ALL = 0;
        private static final int STORAGE_CLEAR_DATA = 1;
        private static final int STORAGE_CLEAR_CACHE = 2;
        private static final int STORAGE_UNINSTALL_GAME = 3;
        private WeakReference<StorageSettingActivity> activityRef;
        private String packageName;
        private int mode;
        /**
         * These instance fields shadow the outer static sizes. Unqualified names inside the task
         * refer to these background accumulators, and the outer values are reached only through
         * the StorageSettingActivity prefix.
         */
        private long totalSize;
        private long appSize;
        private long dataSize;
        private long cacheSize;

        private String pkgName;

        public StorageTask(StorageSettingActivity activity, String packageName, String pkgName, int mode) {
            this.activityRef = new WeakReference<>(activity);
            this.packageName = packageName;
            this.mode = mode;
            this.pkgName = pkgName;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before measuring, so the click handler sees zeros until the
            // new sizes are published.
            if (mode == STORAGE_ALL) {
                StorageSettingActivity.totalSize = 0;
                StorageSettingActivity.appSize = 0;
                StorageSettingActivity.dataSize = 0;
                StorageSettingActivity.cacheSize = 0;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            StorageSettingActivity activity = activityRef.get();
            // If the activity has gone away, the task does nothing. This includes skipping the
            // deletion for clear and uninstall.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.logDebug(TAG, "do not need to execute task");
                return null;
            }
            switch (mode) {
                case STORAGE_ALL:
                    // Each category is the sum of getDiskUsage over its directories, and the total
                    // is the sum of the three categories.
                    for (File dir : getAppDirs()) {
                        appSize += FileUtils.getDiskUsage(dir);
                    }
                    for (File dir : getDataDirs(activity)) {
                        dataSize += FileUtils.getDiskUsage(dir);
                    }
                    for (File dir : getCacheDirs(activity)) {
                        cacheSize += FileUtils.getDiskUsage(dir);
                    }
                    totalSize = appSize + dataSize + cacheSize;
                    break;
                case STORAGE_UNINSTALL_GAME:
                    // delete shortcuts
                    SystemPropertiesUtils.removeShortcuts(packageName, pkgName, activity);

                    // The game is removed from the app manager before its files are deleted.
                    GameAppManager.getInstance().deleteGameItem(packageName);

                    // delete from local file
                    for (File dir : getAppDirs()) {
                        FileUtils.rmRF(dir);
                    }
                    // uninstalling also clears the data and the cache
                case STORAGE_CLEAR_DATA:
                    // Before deleting data, the game's permissions are cleared and any running
                    // launcher process for it is stopped.
                    Permission.clearPermissions(activity, packageName);
                    Launcher.LauncherInfo launcherInfo = Launcher.getLauncherInfo(activity, packageName);
                    Map<String, Integer> runningProcesses = ProcessUtils.getAppProcesses(activity);
                    if (launcherInfo != null) {
                        String processName = LauncherManager.getLauncherProcessName(activity, launcherInfo.id);
                        // A missing process map or an unknown process name becomes pid 0, which
                        // cleanLauncherProcess treats as no process to kill.
                        Integer pid = runningProcesses == null ? null : runningProcesses.get(processName);
                        if (pid == null) {
                            pid = 0;
                        }
                        cleanLauncherProcess(launcherInfo.id, pid, packageName, activity);
                    }

                    for (File dir : getDataDirs(activity)) {
                        FileUtils.rmRF(dir);
                    }

                    // MMKV failures are caught inside, so the cache deletion that follows still
                    // runs.
                    clearMmkvCache(activity, packageName);
                    // clearing the data also clears the cache
                case STORAGE_CLEAR_CACHE:
                    for (File dir : getCacheDirs(activity)) {
                        FileUtils.rmRF(dir);
                    }
                    break;
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            StorageSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.logDebug(TAG, "do not need to update activity");
                return;
            }

            // After an uninstall, the activity broadcasts the uninstall, returns RESULT_OK with
            // "uninstall" set to true to its caller, and finishes.
            if (STORAGE_UNINSTALL_GAME == mode) {
                Intent intent = new Intent("com.vivo.hybrid.ACTION_UNINSTALL");
                intent.putExtra("EXTRA_APP", packageName);
                activity.sendBroadcast(intent);

                Intent result = new Intent();
                result.putExtra("uninstall", true);
                activity.setResult(RESULT_OK, result);
                activity.finish();
            } else if (mode == STORAGE_ALL) {
                // The measured sizes are published to the shared static fields used by later
                // click-time updates.
                StorageSettingActivity.totalSize = totalSize;
                StorageSettingActivity.appSize = appSize;
                StorageSettingActivity.dataSize = dataSize;
                StorageSettingActivity.cacheSize = cacheSize;

                activity.sumPreference.setSummary(FileUtils.formatFileSize(totalSize));
                activity.appPreference.setSummary(FileUtils.formatFileSize(appSize));
                activity.dataPreference.setSummary(FileUtils.formatFileSize(dataSize));
                activity.cachePreference.setSummary(FileUtils.formatFileSize(cacheSize));
                // The clear items stay enabled only when there is something to clear.
                if (dataSize > 0) {
                    activity.clearDataPreference.setEnabled(true);
                    activity.clearDataPreference.setSelectable(true);
                } else {
                    activity.clearDataPreference.setEnabled(false);
                    activity.clearDataPreference.setSelectable(false);
                }
                if (cacheSize > 0) {
                    activity.clearCachePreference.setEnabled(true);
                    activity.clearCachePreference.setSelectable(true);
                } else {
                    activity.clearCachePreference.setEnabled(false);
                    activity.clearCachePreference.setSelectable(false);
                }
            } else if (STORAGE_CLEAR_DATA == mode) {
                // The broadcast is sent after the files are removed, naming the cleared package in
                // EXTRA_APP.
                Intent intent = new Intent("com.vivo.hybrid.ACTION_CLEAR_DATA");
                intent.putExtra("EXTRA_APP", packageName);
                activity.sendBroadcast(intent);
                // relaunch the game after clearing its data when opened from these sources
                if (activity.sourceFrom == 4 || activity.sourceFrom == 3) {
                    RecentGameManager.getInstance().openAppWithType(packageName, "hybrid_clear_restart");
                    activity.finish();
                }
            } else {
                LogUtils.logDebug(TAG, "unexpected mode");
            }
        }

        /** clear mmkv data */
        private void clearMmkvCache(Context context, String appPkgName) {
            // Skips empty package names. Any exception is logged at info level and not rethrown.
            if (TextUtils.isEmpty(appPkgName)) {
                return;
            }
            try {
                ApplicationContext appContext = new ApplicationContext(context, appPkgName);
                GameMMKVStore.getPlatformStore(appContext).clearAll();
            } catch (Exception e) {
                Logger.logInfo(TAG, "clear MMKV cache data failed");
            }
        }

        /** Get the application directories */
        private ArrayList<File> getAppDirs() {
            ArrayList<File> ret = new ArrayList<>();
            // These entries count as the app size, and uninstall deletes them. They include the
            // package's cached signature file from CacheStorage.
            ret.add(appContext.getPluginDir());
            ret.add(appContext.getSharedPrefDir());
            ret.add(appContext.getApplicationDir());
            ret.add(cacheStorage.getCache(packageName).getSignatureFile());
            return ret;
        }

        /** Get the application data directory */
        private ArrayList<File> getDataDirs(Context context) {
            ArrayList<File> ret = new ArrayList<>();
            ret.add(appContext.getDatabaseDir());
            ret.add(appContext.getFilesDir());
            ret.add(appContext.getMassDir());
            ret.add(appContext.getFixBackupDir());

            // The WebView directory is added only on P and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ret.add(GameWebUtils.getWebViewDir(context, packageName));
            }
            return ret;
        }

        /** Get the application cache directory */
        private ArrayList<File> getCacheDirs(Context context) {
            ArrayList<File> ret = new ArrayList<>();
            ret.add(appContext.getCacheDir());
            ret.add(MediaUtils.getImageTempDir(context, packageName));

            // The WebView cache directory is added only on P and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ret.add(GameWebUtils.getWebViewCacheDir(context, packageName));
            }
            return ret;
        }

        /**
         * Finishes the launcher's tasks for the app in every case, but kills the process only when
         * a positive pid was found.
         */
        private void cleanLauncherProcess(int launcherId, int launcherPid, String packageName, Context context) {
            ProcessUtils2.finishTaskByLauncherIdAndApp(context, launcherId, packageName);
            if (launcherPid > 0) {
                ProcessUtils2.killProcess(launcherPid);
            }
        }
    }
}
