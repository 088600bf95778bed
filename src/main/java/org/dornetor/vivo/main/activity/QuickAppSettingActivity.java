/*
 * Shows a settings page for one app, whose package and name come from intent extras or, when both
 * are absent, from query parameters of the intent's data URI. On each resume CacheSizeTask counts
 * the app's permissions and sums its storage directories in the background, then writes both into
 * preference summaries. One SettingsClickListener maps each preference key to a child screen,
 * reports a click event and opens that screen with the package and name as extras. Package,
 * helpers, event source and permission count are static fields shared with the static nested
 * classes, so onCreate must set them before the task or reportEvent run.
 */
package org.dornetor.vivo.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.vivo.hybrid.common.util.MiscUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.common.utils.FileUtils2;
import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.common.utils.PackageSizeUtils;
import org.brivirel.common.utils.StorageUtils;
import org.brivirel.model.AppInfo;
import org.dornetor.permission.PermissionStore;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.traffic.TrafficManager;
import org.dornetor.vivo.main.traffic.view.TrafficActivity;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class QuickAppSettingActivity extends PreferenceActivityCompat {
    private static final String TAG = "QuickAppSettingActivity";
    /**
     * Request code for the storage screen; onActivityResult closes this page when that screen
     * returns RESULT_OK with the uninstall flag set.
     */
    private static final int REQUEST_CODE_UNINSTALL = 1000;
    // 来源渠道
    private static int sCurrentEventFrom = 1;
    // 权限数量
    private static int sAuthCount = 0;
    /**
     * Paths helper bound to sPackage in onCreate; CacheSizeTask reads the app's directories from
     * it and reportEvent reads its app info.
     */
    private static AppDataPaths sAppInfoHelper;
    /**
     * Shared CacheStorage instance; it supplies the plugin root directory for the size sum and the
     * manifest check that gates every report.
     */
    private static CacheStorage sAppManager;
    /**
     * Static so the static task and reportEvent can read it; SettingsClickListener instead copies
     * the value when bindPreferences builds it.
     */
    private static String sPackage;
    /**
     * Display name used for the title and sent to child screens under the "pkgName" extra.
     */
    private String mAppName;
    /**
     * Kept as fields because CacheSizeTask writes the storage total and the permission count into
     * these two summaries after its background work.
     */
    private Preference mAppExtra;
    private Preference mRuntimePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            sPackage = intent.getStringExtra("pkg");
            mAppName = intent.getStringExtra("pkgName");
            // A missing "sourceFrom" extra gives 1, the same value onDestroy restores.
            sCurrentEventFrom = intent.getIntExtra("sourceFrom", 1);
        }
        // The data URI is read only when neither extra was given; if just one is present, the
        // other stays null and the URI is ignored. For example, a launch carrying only a data URI
        // takes all three values from its query parameters.
        if ((mAppName == null && sPackage == null) && intent != null ) {
            Uri uri = intent.getData();
            // getQueryParameter already decodes the values. Any exception below, such as a
            // non-numeric sourceFrom, is only logged. Values assigned before the failing step keep
            // the new value, and later ones keep what the extras gave.
            try {
                if (uri != null) {
                    mAppName = uri.getQueryParameter("pkgName");
                    sPackage = uri.getQueryParameter("pkg");
                    String eventFrom = uri.getQueryParameter("sourceFrom");
                    sCurrentEventFrom = Integer.parseInt(eventFrom);
                } else {
                    SdkLogger.error(TAG, "uri can not be null");
                }
            } catch (Exception e) {
                SdkLogger.error(TAG, "Unsupported encoding scheme of app name", e);
            }
        }
        // The preference XML has to be inflated before bindPreferences looks up keys in it.
        addPreferencesFromResource(R.xml.quickapp_settings);
        // Built after sPackage is settled for this launch, so the helper points at this app's
        // directories; a later onCreate of another instance replaces it.
        sAppInfoHelper = new AppDataPaths(getApplicationContext(), sPackage);
        sAppManager = CacheStorage.getInstance(getApplicationContext());
        super.setupTitle(mAppName);
        bindPreferences();
    }

    /**
     * Looks up the five actionable rows by key and gives all of them one shared listener, which
     * dispatches on the key. The listener receives sPackage and mAppName as they are now, so it
     * must be built after onCreate has resolved them.
     */
    private void bindPreferences() {
        mAppExtra = findPreference("storage");
        mRuntimePermission = findPreference("permission_management");
        Preference mNotifyView = findPreference("notification_management");
        PreferenceGroup mAssService = (PreferenceGroup)findPreference("group_others");
        Preference mOtherView = findPreference("other_settings");
        Preference mTrafficView = findPreference("traffic_record");
        // 设置偏好设置的点击监听器
        SettingsClickListener clickListener = new SettingsClickListener(sPackage, mAppName, this);
        mAppExtra.setOnPreferenceClickListener(clickListener);
        mRuntimePermission.setOnPreferenceClickListener(clickListener);
        mNotifyView.setOnPreferenceClickListener(clickListener);
        mOtherView.setOnPreferenceClickListener(clickListener);
        mTrafficView.setOnPreferenceClickListener(clickListener);
        // When TrafficManager reports no sub-division support, the traffic row is removed from its
        // group, so it is never shown or clicked even though its listener was attached.
        if (!TrafficManager.isSupportSubDivision()) {
            mAssService.removePreference(mTrafficView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task runs on every resume, so the size and permission count are recomputed when
        // the user comes back from a child screen, for example after clearing data.
        new CacheSizeTask(this, sPackage).execute();
        // Passing true adds the e_from source parameter, which click reports leave out.
        reportEvent("028|005|02|022", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the storage screen's result is handled; a null result Intent, a cancelled result or
        // an absent "uninstall" extra (read as false) keeps this page open.
        if (requestCode == REQUEST_CODE_UNINSTALL && resultCode == RESULT_OK && data != null) {
            boolean uninstall = data.getBooleanExtra("uninstall", false);
            if (uninstall) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics outlive the activity, so they are reset here: the next page starts with the
        // default source 1 and a count of 0, which keeps the permission screen closed until a task
        // sets the count.
        sAuthCount = 0;
        sCurrentEventFrom = 1;
    }
    
    /**
     * Computes the permission count and the formatted storage total off the main thread, then
     * updates the two summaries in onPostExecute.
     */
    private static class CacheSizeTask extends AsyncTask<Void, Void, String> {
        /**
         * Weak so a pending task does not keep a closed activity alive; both phases check it
         * before use.
         */
        private WeakReference<QuickAppSettingActivity> mRef;
        private String packageName;

        CacheSizeTask(QuickAppSettingActivity activity, String packageName) {
            this.packageName = packageName;
            this.mRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... strings) {
            QuickAppSettingActivity activity = mRef.get();
            long totalSize = 0;
            // When the activity is gone nothing is computed and the result is formatSize(0);
            // updateSummary then repeats the check and drops it.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                SdkLogger.warn(TAG, "activity has finish do nothing");
            } else {
                Map<String, Integer> permissions = PermissionStore.queryPermissions(activity, packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // 已有 BLUETOOTH_ADVERTISE 时不再单独计入 SCAN 和 CONNECT
                    List<String> scannerDatas = new ArrayList<>();
                    scannerDatas.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                    scannerDatas.add(Manifest.permission.BLUETOOTH_SCAN);
                    scannerDatas.add(Manifest.permission.BLUETOOTH_CONNECT);
                    // Worked example: a map holding ADVERTISE, SCAN, CONNECT and CAMERA keeps
                    // ADVERTISE and CAMERA, giving a count of 2; without ADVERTISE all entries are
                    // counted.
                    if (permissions.containsKey(scannerDatas.get(0))) {
                        permissions.remove(scannerDatas.get(1));
                        permissions.remove(scannerDatas.get(2));
                    }
                }
                // Written here in the background and read later by updateSummary and by the click
                // listener, which refuses to open the permission screen while it is 0.
                sAuthCount = permissions.size();
                // Nine directories are summed, eleven from API 28 on with the external cache and
                // data directories; StorageSettingActivity splits the same set into its app, data
                // and cache totals.
                List<File> files = new ArrayList<>();
                files.add(sAppManager.getPluginInfo(packageName).getRootDir());
                files.add(sAppInfoHelper.getPackageDir());
                files.add(sAppInfoHelper.getDownloadDir());
                files.add(sAppInfoHelper.getDataDir());
                files.add(sAppInfoHelper.getSharedPrefsDir());
                files.add(sAppInfoHelper.getRuntimeDir());
                files.add(sAppInfoHelper.getDatabaseDir());
                files.add(sAppInfoHelper.getCacheDir());
                files.add(PackageSizeUtils.getPackageCacheDir(activity, packageName));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    files.add(StorageUtils.getExternalCacheDir(activity, packageName));
                    files.add(StorageUtils.getExternalDataDir(activity, packageName));
                }
                for (int i = 0; i < files.size(); i++) {
                    totalSize += FileUtils2.getFileSize(files.get(i));
                }
            }
            return FileUtils2.formatSize(totalSize);
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the preference summaries are set there.
            updateSummary(s);
        }

        protected void updateSummary(String result) {
            QuickAppSettingActivity activity = mRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                SdkLogger.warn(TAG, "activity has finish do nothing");
            } else {
                activity.mAppExtra.setSummary(result);
                // The count is passed as text into the string resource's format argument.
                activity.mRuntimePermission.setSummary(activity.getString(
                        R.string.dornetor_quick_app_permission_count, String.valueOf(sAuthCount)));
            }
        }
    }

    /**
     * Sends a delayed trace event only when a manifest exists for sPackage and app info can be
     * read; otherwise it just logs. Both checks use the statics set in onCreate, so it must not
     * run before onCreate. The e_from parameter is added only for the page-view call, where
     * isAppSetting is true.
     */
    private static void reportEvent(String eventId, boolean isAppSetting) {
        if (!sAppManager.hasManifest(sPackage)) {
            SdkLogger.warn(TAG, "manifest.json is not available, can not get app info, report failed.");
            return;
        }
        AppInfo appInfo = sAppInfoHelper.getAppInfo();
        if (appInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("package", appInfo.getPackageName());
            params.put("rpk_version", String.valueOf(appInfo.getRpkVersion()));
            if (isAppSetting) {
                params.put("e_from", String.valueOf(sCurrentEventFrom));
            }
            ReportHelper2.reportTraceDelayEvent(eventId, 5, params);
        } else {
            SdkLogger.warn(TAG, "info is null not report");
        }
    }

    /**
     * Handles all five rows in two steps: the key is mapped to an operation number, and the number
     * picks the event to report and the screen to open.
     */
    private static class SettingsClickListener implements Preference.OnPreferenceClickListener{
        /**
         * Package and name as they were when bindPreferences ran; createIntent forwards them to
         * every child screen.
         */
        private String mName;
        private String mPackage;
        private WeakReference<QuickAppSettingActivity> mRef;

        SettingsClickListener(String packageName, String appName, QuickAppSettingActivity activity) {
            this.mPackage = packageName;
            this.mName = appName;
            this.mRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A rapid repeat tap returns false, meaning not handled, without reporting or
            // navigating.
            if(MiscUtils.isRapidClick()){
                return false;
            }
            QuickAppSettingActivity activity = mRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
            // An unknown key leaves -1, which falls to the default branch and returns true with no
            // action.
            int operation = -1;
            switch (preference.getKey()) {
                // 存储管理
                case "storage":
                    operation = 0;
                    break;
                // 权限管理
                case "permission_management":
                    operation = 1;
                    break;
                // 通知管理
                case "notification_management":
                    operation = 2;
                    break;
                // 其他设置
                case "other_settings":
                    operation = 3;
                    break;
                // 流量记录
                case "traffic_record":
                    operation = 4;
                    break;
                default:
                    break;
            }
            switch (operation) {
                // 存储管理
                case 0:
                    reportEvent("028|001|01|022", false);
                    Intent storageIntent = createIntent(activity, StorageSettingActivity.class);
                    storageIntent.putExtra("sourceFrom", sCurrentEventFrom);
                    // Opened for a result with REQUEST_CODE_UNINSTALL so onActivityResult can
                    // close this page after an uninstall there.
                    activity.startActivityForResult(storageIntent, REQUEST_CODE_UNINSTALL);
                    break;
                // 权限管理
                case 1:
                    reportEvent("028|002|01|022", false);
                    // The event is still reported, but with a count of 0, including before the
                    // first CacheSizeTask finishes, the screen is not opened and false is
                    // returned.
                    if (sAuthCount == 0) {
                        return false;
                    }
                    activity.startActivity(createIntent(activity, PermissionManagementActivity.class));
                    break;
                // 通知管理
                case 2:
                    reportEvent("028|003|01|022", false);
                    Intent notify = createIntent(activity, NotificationSettingsActivity.class);
                    // Only the storage and notification screens receive the event source; the
                    // other screens get package and name alone.
                    notify.putExtra("sourceFrom", sCurrentEventFrom);
                    activity.startActivity(notify);
                    break;
                // 其他设置
                case 3:
                    reportEvent("028|004|01|022", false);
                    activity.startActivity(createIntent(activity, OtherSettingsActivity.class));
                    break;
                // 流量记录
                case 4:
                    reportEvent("042|001|02|022", false);
                    activity.startActivity(createIntent(activity, TrafficActivity.class));
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Every child screen receives the same "pkg" and "pkgName" keys that onCreate reads.
         */
        private Intent createIntent(Context context, Class<?> clazz) {
            return new Intent(context, clazz)
                    .putExtra("pkg", mPackage)
                    .putExtra("pkgName", mName);
        }
    }
}
