/*
 * Shows one app's permissions as a list of checkboxes and writes the user's changes back through a
 * permission provider. Each resume loads the permission states on a background task and rebuilds
 * the list only when they differ from the last baseline. Toggles change only the working map, and
 * onStop sends the entries that differ from the baseline to a background save task. onPause
 * reports the current state of several tracked permissions as 1 for granted or 2 otherwise.
 */
package com.vivo.hybrid.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.CheckBoxPreference;
import android.text.TextUtils;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.brivirel.bridge.b.SettingsSystemPermissions;
import org.brivirel.bridge.b.SettingsPermissionProvider;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.cache.ProcessPackageCache;
import org.brivirel.runtime.ProviderManager;

@SuppressLint("ExportedPreferenceActivity")
public class PermissionManagementActivity extends PreferenceActivityCompat {
    private static final String TAG = "PermissionActivity";

    /**
     * Package to manage, read from the "pkg" extra; when it is empty, loading and saving are
     * skipped.
     */
    private String packageName = null;
    /**
     * Read from the "pkgName" extra and used only as the toolbar title.
     */
    private String rawPackageName = null;
    /**
     * Baseline of permission to state, with PERMISSION_GRANTED (0) for granted; replaced on each
     * rebuild and again in onStop once changes are handed to the save task.
     */
    private Map<String, Integer> grantedPermissions;
    /**
     * Working copy that checkbox toggles edit; stays null until the first successful load.
     */
    private Map<String, Integer> currentPermissions;
    private PreferenceScreen permissionListScreen;
    private SettingsSystemPermissions permissionNameResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is only logged, so the activity can stay open with a null
        // package name or a missing list screen.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if(intent != null) {
                packageName = intent.getStringExtra("pkg");
                rawPackageName = intent.getStringExtra("pkgName");
            }
            permissionNameResolver = SettingsSystemPermissions.getInstance();
            super.setupToolbar(rawPackageName);
            initPermissionList();
        } catch (Exception e) {
            Logger.e(TAG, "onCreate get error");
        }
    }

    private void initPermissionList() {
        // If the XML has no "permission_list" entry, permissionListScreen stays null and
        // refreshPermissionList returns without building anything.
        addPreferencesFromResource(R.xml.quick_app_permission_list);
        PreferenceScreen screen = getPreferenceScreen();
        if(screen != null) {
            permissionListScreen = (PreferenceScreen) screen.findPreference("permission_list");
        } else {
            Logger.e(TAG, "PreferenceScreen is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The states are reloaded on every resume so that changes made elsewhere show up; a reload
        // that matches the baseline leaves the list as it is.
        if (!TextUtils.isEmpty(packageName)) {
            LoadPermissionsTask task = new LoadPermissionsTask(packageName, this);
            task.execute();
        } else {
            Logger.e(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(packageName)) {
            // Entries of the working map whose key is absent from the baseline or whose value
            // differs; for example current {CAMERA=1} against baseline {CAMERA=0} gives
            // {CAMERA=1}. A toggle undone before stopping yields nothing to save.
            Set<Map.Entry<String, Integer>> changedEntries = diffEntries(currentPermissions, grantedPermissions);
            if (changedEntries != null && changedEntries.size() > 0) {
                // The baseline is moved forward before the save runs, so the next onStop does not
                // send the same changes again.
                grantedPermissions = new HashMap<>(currentPermissions);
                SavePermissionsTask task = new SavePermissionsTask(getApplicationContext(),
                        packageName, changedEntries);
                task.execute();
            }
        } else {
            Logger.e(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        reportPermissionStatus();
    }

    /**
     * Returns the entries of map that have no equal key and value pair in otherMap, or null if
     * either map is null. Keys present only in otherMap are not reported.
     */
    private Set<Map.Entry<String, Integer>> diffEntries(Map<String, Integer> map, Map<String, Integer> otherMap) {
        if (map == null || otherMap == null) {
            return null;
        }
        // Work on a copy so the source map keeps all of its entries
        final Set<Map.Entry<String, Integer>> entries = new HashMap<>(map).entrySet();
        entries.removeAll(otherMap.entrySet());

        return entries;
    }

    private void refreshPermissionList(Map<String, Integer> map) {
        // Only entries of the old baseline that are missing or changed in the new map count as a
        // change. On the first load the baseline is null, so the list is always built.
        Set<Map.Entry<String, Integer>> changedEntries = diffEntries(grantedPermissions, map);
        if (permissionListScreen == null
                || (grantedPermissions != null && (changedEntries == null || changedEntries.size() <= 0))) {
            Logger.info(TAG, "permission not change");
            return;
        }

        // Two separate copies are made so that toggles in currentPermissions leave the baseline
        // untouched for the later diff in onStop.
        grantedPermissions = new HashMap<>(map);
        currentPermissions = new HashMap<>(map);
        this.permissionListScreen.removeAll();
        TreeMap<String, Map.Entry<String, Integer>> sortedPermissionList = sortByLabel(grantedPermissions);
        Iterator<String> sortedPermissionListKeyIterator = sortedPermissionList.keySet().iterator();
        CheckBoxPreference preference;

        while (sortedPermissionListKeyIterator.hasNext()) {
            String sortedKey = sortedPermissionListKeyIterator.next();
            Map.Entry<String, Integer> unsortedEntry = sortedPermissionList.get(sortedKey);

            preference = new CheckBoxPreference(this);
            this.permissionListScreen.addPreference(preference);
            // Prefixing the package name makes each checkbox key unique to the pair of app and
            // permission.
            preference.setKey(packageName + unsortedEntry.getKey());
            preference.setTitle(sortedKey);
            preference.setChecked(unsortedEntry.getValue() == PackageManager.PERMISSION_GRANTED);
            // The lambda captures the entry, so the toggle updates the right permission whatever
            // its sorted position.
            preference.setOnPreferenceChangeListener((changedPreference, value) -> onPermissionToggled(unsortedEntry, changedPreference, value));
        }
    }

    /**
     * Records the toggle only in currentPermissions; nothing is saved until onStop. Returning true
     * lets the checkbox take its new state.
     */
    private boolean onPermissionToggled(Map.Entry<String, Integer> clickedEntry, Preference preference, Object newValue) {
        // 0 marks a granted permission, 1 a denied one
        currentPermissions.put(clickedEntry.getKey(), ((boolean) newValue) ? PackageManager.PERMISSION_GRANTED : 1);
        return true;
    }

    /**
     * Uses a Collator for the default locale, so labels sort by language rules rather than by raw
     * char codes.
     */
    private static int compareLabels(String label1, String label2) {
        Collator collator = Collator.getInstance();
        return collator.getCollationKey(label1).compareTo(collator.getCollationKey(label2));
    }

    /**
     * Keys the result by display label in collation order. Two permissions whose labels collate as
     * equal share one key, and the entry put later replaces the earlier one, so only one checkbox
     * is shown for them.
     */
    private TreeMap<String, Map.Entry<String, Integer>> sortByLabel(Map<String, Integer> grantedPermissions) {
        TreeMap<String, Map.Entry<String, Integer>> sorted = new TreeMap<>(
                (PermissionManagementActivity::compareLabels));
        Iterator<Map.Entry<String, Integer>> iterator = grantedPermissions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String label = permissionNameResolver.getLabel(this, entry.getKey());
            sorted.put(label, entry);
        }
        return sorted;
    }

    private void reportPermissionStatus() {
        ProcessPackageCache cacheAppHelper = ProcessPackageCache.getInstance(getApplicationContext());
        // Reporting needs the installed app's info, so nothing is reported for a package not found
        // in the cache.
        if (!cacheAppHelper.isInstalled(packageName)) {
            Logger.d(TAG, "manifest.json is not available, can not get app info, report failed.");
            return;
        }
        InstalledAppContext quickAppManager = new InstalledAppContext(getApplicationContext(), packageName);
        org.brivirel.model.BaseAppInfo info = quickAppManager.appInfo();
        // currentPermissions is null until a load succeeds, so pausing before then sends no
        // report.
        if (info != null && currentPermissions != null) {
            Map<String, String> params = new HashMap();
            params.put("package", info.getPackage());
            params.put("rpk_version", String.valueOf(info.getVersionCode()));
            Iterator<Map.Entry<String, Integer>> iterator = currentPermissions.entrySet().iterator();
            Map.Entry<String, Integer> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(entry.getKey()) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(entry.getKey())) {
                    // Both location permissions write the same key, so when both are present the
                    // one iterated last sets the value.
                    params.put("position_permission", String.valueOf(entry.getValue() == PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if (Manifest.permission.READ_PHONE_STATE.equals(entry.getKey())) {
                    params.put("get_phone_info", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if (Manifest.permission.READ_SMS.equals(entry.getKey())) {
                    params.put("read_info", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if(Manifest.permission.CAMERA.equals(entry.getKey())) {
                    params.put("camera_permission", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if(Manifest.permission.WRITE_CALENDAR.equals(entry.getKey())) {
                    params.put("write_calendar", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(entry.getKey())) {
                    params.put("wstorage_permission", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(entry.getKey())) {
                    params.put("rstorage_permission", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }

                if(Manifest.permission.RECORD_AUDIO.equals(entry.getKey())) {
                    params.put("microphone_permission", String.valueOf(entry.getValue() ==  PackageManager.PERMISSION_GRANTED ? 1 : 2));
                }
            }
            ReportHelper2.reportTraceImmediate("", 5, params);
        } else {
            Logger.d(TAG, "appInfo or granted permission list is null, not report");
        }
    }

    /**
     * Static, and it holds only the application context, so the running task does not keep the
     * activity alive.
     */
    private static class SavePermissionsTask extends AsyncTask<Void, Void, Void> {
        private Context appContext;
        private String packageName;
        private Set<Map.Entry<String, Integer>> changedEntries;

        public SavePermissionsTask(Context appContext, String packageName, Set<Map.Entry<String, Integer>> changedEntries) {
            this.appContext = appContext.getApplicationContext();
            this.packageName = packageName;
            this.changedEntries = changedEntries;
        }

        /**
         * Runs off the main thread and makes one provider call per changed permission: a value of
         * PERMISSION_GRANTED grants it, and any other value rejects it.
         */
        protected Void doInBackground(Void... values) {
            SettingsPermissionProvider provider = (SettingsPermissionProvider) ProviderManager.getDefault().getProvider("permission");
            Iterator<Map.Entry<String, Integer>> iterator = changedEntries.iterator();
            Map.Entry<String, Integer> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (entry.getValue() == PackageManager.PERMISSION_GRANTED) {
                    provider.grantPermissions(packageName, new String[]{entry.getKey()});
                } else {
                    provider.rejectPermissions(packageName, new String[]{entry.getKey()}, false);
                }
            }

            return null;
        }
    }

    /**
     * Holds the activity weakly so that a slow load does not keep a closed activity in memory.
     */
    private static class LoadPermissionsTask extends AsyncTask<Void, Void, Map<String, Integer>> {
        private String packageName;
        private WeakReference<PermissionManagementActivity> activityRef;

        public LoadPermissionsTask(String packageName, PermissionManagementActivity activity) {
            this.packageName = packageName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected  Map<String, Integer> doInBackground(Void... values) {
            PermissionManagementActivity activity = activityRef.get();
            // The activity may have finished before the task starts, so no load is done in that
            // case.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return org.brivirel.e.AppPermissionStates.getStates(activity, packageName);
        }

        @Override
        protected void onPostExecute(Map<String, Integer> result) {
            applyPermissions(result);
        }

        protected void applyPermissions(Map<String, Integer> permissions) {
            PermissionManagementActivity activity = activityRef.get();
            // Checked again on the main thread because the activity can finish while the load
            // runs. A null result leaves the list as it was.
            if(activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (permissions != null) {
                activity.refreshPermissionList(permissions);
            }
        }
    }
}
