/*
 * Shows the settings hub for one game, with entries for storage (when the
 * enableSystemSettingStorage config flag is on), permissions, notifications, other settings and
 * traffic stats. The game comes from the "pkg"/"pkgName" extras or, when both are absent, from the
 * launch URI's query, and the screen closes without both. Each resume starts a background task
 * that counts stored permissions and titlebar switch states into static fields and, if enabled,
 * sums the game's disk usage. The task then reports these values, updates the summaries and hides
 * the other settings entry when it is empty. Clicks go to a listener that opens sub screens with
 * the game's package, name and a mode value.
 */
package com.vivo.hybrid.game.main.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.MiscUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.permission.GamePermission;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.main.titlebar.menusetting.TitlebarSettingHelper;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.FileUtils;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.MediaUtils;
import com.vivo.hybrid.game.utils.GameWebUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSystemSettingActivity extends PreferenceActivityCompat {
    private static final String TAG = "GameSystemSettingActivity";
    private static final String PREF_KEY_STORAGE = "storage";
    private static final String PREF_KEY_PERMISSION = "permission_management";
    private static final String PREF_KEY_NOTIFICATION = "notification_management";
    private static final String PREF_KEY_OTHER_SETTINGS = "other_settings";
    private static final String PREF_KEY_TRAFFIC_STAT = "traffic_record";

    /**
     * The static fields are shared by every instance and read by the static inner tasks. onDestroy
     * resets only permissionCount and sourceFrom.
     */
    private String pkg;
    private String pkgName;
    /**
     * This resolves the game's own directories for the storage total. It is created only after pkg
     * is known to be non-empty.
     */
    private ApplicationContext appContext;

    private PreferenceGroup othersGroup;
    private Preference storagePref;
    private Preference otherPref;
    private Preference permissionPref;
    /**
     * The value comes from the extra or the URI and defaults to 1. It is forwarded to the storage
     * and notification screens.
     */
    private int sourceFrom = 1;
    /**
     * CacheSizeTask sets this count; while it is 0 the permission entry ignores clicks.
     */
    private static int permissionCount = 0;
    /**
     * This is the number of titlebar switch states for the game; 0 hides the other settings entry.
     */
    private static int otherCount = 0;
    /**
     * This flag chooses the layout with a storage entry and turns on the size computation.
     * storagePref is set only when it is true.
     */
    private boolean storageEnabled;
    /**
     * This is assigned in onCreate before the package check, and CacheSizeTask then uses it for
     * the signature file.
     */
    private static CacheStorage cacheStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (null != intent) {
                pkg = intent.getStringExtra("pkg");
                pkgName = intent.getStringExtra("pkgName");
                sourceFrom = intent.getIntExtra("sourceFrom", 1);
            }

            // The URI is read only when neither extra was given. If just one extra is present, the
            // empty check below finishes the screen.
            if (pkgName == null && pkg == null && intent != null) {
                Uri uri = intent.getData();
                try {
                    if (uri != null) {
                        String pkgenCode = uri.getQueryParameter("pkgName");
                        // The name is URL-decoded and the package is used as given. An exception
                        // at any step is logged and stops the later assignments; for example, a
                        // non-numeric sourceFrom keeps pkg and pkgName but leaves sourceFrom at
                        // its extras value, 1 by default.
                        pkgName = URLDecoder.decode(pkgenCode, StandardCharsets.UTF_8.name());
                        pkg = uri.getQueryParameter("pkg");
                        sourceFrom = Integer.parseInt(uri.getQueryParameter("sourceFrom"));
                    } else {
                        LogUtils.logWtf(TAG, "uri can not be null");
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "Unsupported encoding scheme of app name", e);
                }
            }

            cacheStorage = CacheStorage.getInstance(this.getApplicationContext());
            // Without both values nothing else is set up and the screen closes.
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(pkgName)) {
                finish();
                return;
            }

            appContext = new ApplicationContext(getApplicationContext(), pkg);
            super.setupTitleBar(pkgName);
            initPreferences();
        } catch (Exception e) {
            LogUtils.logError(TAG, "onCreate get error", e);
        }
    }

    private void initPreferences() {
        // The inherited nightModeType is passed where the constructor takes sourceFrom, so it is
        // what createIntent sends as night_mode_type.
        SettingClickListener listener = new SettingClickListener(pkg, pkgName, nightModeType, this);
        // The flag defaults to false when the config has no value, which gives the layout without
        // a storage entry.
        storageEnabled = GameConfig.getInstance().getBoolean("enableSystemSettingStorage", false);
        if (storageEnabled) {
            addPreferencesFromResource(R.xml.game_system_settings_inside_storage);
            storagePref = findPreference(PREF_KEY_STORAGE);
            storagePref.setOnPreferenceClickListener(listener);
        } else {
            addPreferencesFromResource(R.xml.game_system_settings);
        }

        permissionPref = findPreference(PREF_KEY_PERMISSION);
        Preference notificationPref = findPreference(PREF_KEY_NOTIFICATION);
        othersGroup = (PreferenceGroup) findPreference("group_others");
        otherPref = findPreference(PREF_KEY_OTHER_SETTINGS);
        Preference trafficStatPref = findPreference(PREF_KEY_TRAFFIC_STAT);

        permissionPref.setOnPreferenceClickListener(listener);
        notificationPref.setOnPreferenceClickListener(listener);
        otherPref.setOnPreferenceClickListener(listener);
        trafficStatPref.setOnPreferenceClickListener(listener);
        // The traffic entry is removed from its group when
        // NetworkStatsHelper.isSubDivisionSupported() is false.
        if (!NetworkStatsHelper.isSubDivisionSupported()) {
            othersGroup.removePreference(trafficStatPref);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts and size are recomputed on every resume, so returning from a sub screen refreshes
        // them.
        if (!TextUtils.isEmpty(pkg)) {
            new CacheSizeTask(this, pkg).execute();
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the storage screen launch. A RESULT_OK reply with "uninstall" true
        // closes this screen as well.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("uninstall", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // permissionCount is static and would otherwise carry over into the next instance. It
        // gates the permission entry.
        permissionCount = 0;
        sourceFrom = 1;
    }

    /**
     * This holds the pkg and pkgName values taken when the preferences were built, plus a weak
     * reference to the activity.
     */
    private static class SettingClickListener implements Preference.OnPreferenceClickListener {
        private String pkg;
        private String pkgName;
        private int sourceFrom;
        private WeakReference<GameSystemSettingActivity> activityRef;

        public SettingClickListener(String pkg, String pkgName, int sourceFrom,
            GameSystemSettingActivity activity) {
            this.pkg = pkg;
            this.pkgName = pkgName;
            this.sourceFrom = sourceFrom;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Rapid repeat clicks are dropped and reported as unhandled.
            if (MiscUtils.isRapidClick()) {
                return false;
            }
            GameSystemSettingActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            switch (preference.getKey()) {
                case PREF_KEY_STORAGE:
                    Intent storageIntent = createIntent(activity, StorageSettingActivity.class);
                    // This extra replaces the one createIntent put under "sourceFrom"'s own key
                    // with this screen's current value. The night_mode_type extra carries the value
                    // given to this listener.
                    storageIntent.putExtra("sourceFrom", activity.sourceFrom);
                    activity.startActivityForResult(storageIntent, 1000);
                    break;
                case PREF_KEY_PERMISSION:
                    // This also returns false before the first CacheSizeTask finishes, because the
                    // count starts at 0 and onDestroy resets it.
                    if (permissionCount == 0) {
                        return false;
                    }
                    activity.startActivity(createIntent(activity, PermissionManagementActivity.class));
                    break;
                case PREF_KEY_NOTIFICATION:
                    Intent notificationIntent = createIntent(activity, GameNotificationSettingsActivity.class);
                    notificationIntent.putExtra("sourceFrom", activity.sourceFrom);
                    activity.startActivity(notificationIntent);
                    break;
                case PREF_KEY_OTHER_SETTINGS:
                    activity.startActivity(createIntent(activity, OtherSettingsActivity.class));
                    break;
                case PREF_KEY_TRAFFIC_STAT:
                    // Traffic stats open through an action aimed at this app's own package rather
                    // than a named class.
                    activity.startActivity(createPackageIntent(activity.getPackageName(),
                            "com.vivo.hybrid.action.QUICKAPP_TRAFFIC_SINGLE"));
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * This builds an explicit intent to a class in this app, carrying the game's package, its
         * name and the mode value.
         */
        private Intent createIntent(Context context, Class<?> clz) {
            return new Intent(context, clz)
                    .putExtra("pkg", pkg)
                    .putExtra("pkgName", pkgName)
                    .putExtra("night_mode_type", sourceFrom);
        }

        private Intent createPackageIntent(String intentPkg, String intentAction) {
            return new Intent(intentAction)
                    .setPackage(intentPkg)
                    .putExtra("pkg", pkg)
                    .putExtra("pkgName", pkgName)
                    .putExtra("night_mode_type", sourceFrom);
        }
    }

    /**
     * The task runs the queries off the main thread and applies the result on it, holding the
     * activity weakly.
     */
    private static class CacheSizeTask extends AsyncTask<Void, Void, String> {
        private WeakReference<GameSystemSettingActivity> activityRef;
        private String pkg;

        public CacheSizeTask(GameSystemSettingActivity activity, String pkg) {
            this.pkg = pkg;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... args) {
            return computeCacheSize(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String computeCacheSize(Void... args) {
            GameSystemSettingActivity activity = activityRef.get();
            long size = 0;
            // When the activity is gone nothing is queried, size stays 0 and the static counts
            // keep their previous values.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.logDebug(TAG, "activity has finish do nothing");
            } else {
                // The static counts are overwritten from this game's data; showResult reads them
                // later on the main thread.
                permissionCount = GamePermission.queryPermissions(activity, pkg).size();

                otherCount = TitlebarSettingHelper.getSwitchStates(activity, pkg).size();

                // Without the storage flag no directory is measured and the size stays 0.
                if (activity.storageEnabled) {
                    ApplicationContext appContext = activity.appContext;
                    File file;
                    List<File> filesList = new ArrayList<>();
                    // The list mixes the cached signature file with the game's directories, and
                    // each entry's usage is added up in bytes.
                    file = cacheStorage.getCache(pkg).getSignatureFile();
                    filesList.add(file);
                    filesList.add(appContext.getPluginDir());
                    filesList.add(appContext.getApplicationDir());

                    filesList.add(appContext.getMassDir());
                    filesList.add(appContext.getDatabaseDir());
                    filesList.add(appContext.getSharedPrefDir());
                    filesList.add(appContext.getFilesDir());
                    filesList.add(appContext.getCacheDir());

                    filesList.add(appContext.getFixBackupDir());
                    filesList.add(MediaUtils.getImageTempDir(activity, pkg));
                    // WebView directories are counted only on Android 9 (API 28) and later.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        filesList.add(GameWebUtils.getWebViewCacheDir(activity, pkg));
                        filesList.add(GameWebUtils.getWebViewDir(activity, pkg));
                    }
                    for (int i = 0; i < filesList.size(); i++) {
                        size += FileUtils.getDiskUsage(filesList.get(i));
                    }
                }
            }
            // The raw byte total goes into the report, and the formatted string becomes the
            // storage summary.
            reportUsage(activity, pkg, String.valueOf(size));
            return FileUtils.formatFileSize(size);
        }

        protected void showResult(String result) {
            try {
                GameSystemSettingActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    LogUtils.logDebug(TAG, "activity has finish do nothing");
                } else {
                    // With no titlebar switch states, the other settings entry is removed from its
                    // group.
                    if (otherCount == 0) {
                        activity.othersGroup.removePreference(activity.otherPref);
                    }
                    // storagePref exists only with the storage layout, hence the same flag check.
                    if (activity.storageEnabled) {
                        activity.storagePref.setSummary(result);
                    }
                    // The permission summary is filled in even when the count is 0.
                    activity.permissionPref.setSummary(activity.getString(R.string.game_app_permission_count,
                            String.valueOf(permissionCount)));
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "onPostExecute failed", e);
            }
        }

        /**
         * This sends one event per computation with the size in bytes, both counts, and the
         * NotificationUtils.isAllNotificationEnable result for "push". It also reports 1/0 for
         * traffic stat support.
         */
        private void reportUsage(Context context, String pkg, String result) {
            Map<String, String> params = new HashMap<>();
            params.put("package", pkg);
            params.put("storage", result);
            params.put("permission", String.valueOf(permissionCount));
            params.put("notification",
                    String.valueOf(NotificationUtils.isAllNotificationEnable(context, pkg,
                            "push")));
            params.put("other", String.valueOf(otherCount));
            params.put("flow", NetworkStatsHelper.isSubDivisionSupported() ? "1" : "0");
            GameReportHelper.reportSingle(context, "00262|068", params, false);
        }
    }
}
