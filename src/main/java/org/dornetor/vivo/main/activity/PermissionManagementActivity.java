/*
 * Shows one quick app's runtime permissions as a checkbox list and writes the user's changes back.
 * onResume starts PermissionLoadTask, which queries the stored permission states off the main
 * thread and hands them to refreshPermissions. That method keeps two copies of the map:
 * savedPermissions holds the last known state, and grantedPermissions is the copy the checkboxes
 * edit. It then rebuilds the rows sorted by label. Checkbox listeners only change
 * grantedPermissions; onPause reports the current states, and onStop diffs the two copies and
 * starts PermissionUpdateTask to grant or revoke each changed permission. A value of 0 means
 * granted throughout, and any other value means not granted.
 */
package org.dornetor.vivo.main.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;

import com.vivo.hybrid.common.util.ListUtils;

import java.lang.ref.WeakReference;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.brivirel.cache.CacheStorage;
import org.dornetor.bridge.AppDataPaths;
import org.dornetor.bridge.permission.BridgeManager;
import org.brivirel.model.AppInfo;
import org.dornetor.permission.PermissionStore;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.report.ReportHelper;
import org.dornetor.vivo.permission.RuntimePermissionProvider;
import org.dornetor.vivo.R;

/**
 * PreferenceActivityCompat supplies the title bar, so setupTitle must run after super.onCreate,
 * where the parent reads the OS version.
 */
public class PermissionManagementActivity extends PreferenceActivityCompat {
    /**
     * Permission name mapped to its state as edited by the checkboxes. It is null until the first
     * load reaches refreshPermissions, and while it is null both onStop and reportPermissionStates
     * do nothing with it.
     */
    private Map<String, Integer> grantedPermissions;
    /**
     * Baseline that the edits are compared against. It is set from each load and advanced to a
     * copy of grantedPermissions when onStop starts an update, so the same change is not sent
     * twice.
     */
    private Map<String, Integer> savedPermissions;
    private String packageName;

    private BridgeManager permissionManager;

    private PreferenceScreen preferenceScreen;

    private String appName;

    /**
     * Built only on Android 12 (S) and later; below that it stays null, and refreshPermissions
     * gives bluetooth no special handling.
     */
    private List<String> bluetoothPermissions;
    /**
     * Set once the shared bluetooth row has been added during a rebuild, so the second bluetooth
     * permission adds no row of its own; onResume resets it before each load.
     */
    private boolean bluetoothHasCompared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // The extras "pkg" and "pkgName" feed packageName and the title; any exception while
            // reading them ends the activity before the screen is built.
            try {
                packageName = intent.getStringExtra("pkg");
                appName = intent.getStringExtra("pkgName");
            } catch (Exception e) {
                SdkLogger.info("PermissionActivity", "onCreate error params");
                finish();
                return;
            }
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are merged into one checkbox; BLUETOOTH_ADVERTISE
        // is not in this list, so it keeps a row of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothPermissions = new ArrayList<>();
            bluetoothPermissions.add("android.permission.BLUETOOTH_SCAN");
            bluetoothPermissions.add("android.permission.BLUETOOTH_CONNECT");
        }

        permissionManager = BridgeManager.getInstance();

        // Follows super.onCreate, where the parent works out the OS version that picks the title
        // layout, and comes before the preferences are added.
        setupTitle(appName);

        initPreferenceScreen();
    }

    private void initPreferenceScreen() {
        addPreferencesFromResource(R.xml.quick_app_permission_list);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            // Rows go into the "permission_list" child screen; if it cannot be found,
            // preferenceScreen stays null and refreshPermissions skips every rebuild.
            preferenceScreen = (PreferenceScreen) screen.findPreference("permission_list");
        } else {
            SdkLogger.error("PermissionActivity", "PreferenceScreen is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that the rebuild triggered by this load may add the bluetooth row again.
        bluetoothHasCompared = false;
        // Reloads on every resume, so changes made elsewhere while the screen was hidden show up;
        // the task holds only a weak reference to this activity.
        new PermissionLoadTask(packageName, this).execute();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only entries of grantedPermissions whose value differs from savedPermissions are sent;
        // before any load both maps are null and nothing happens. Example: saved {CAMERA=1} and
        // granted {CAMERA=0} give {CAMERA=0}, which the task grants.
        Set<Map.Entry<String, Integer>> differentSet = diffPermissions(grantedPermissions, savedPermissions);
        if (differentSet != null && differentSet.size() > 0) {
            // Advanced before the task runs, so a later stop without further edits finds no
            // difference.
            savedPermissions = new HashMap<>(grantedPermissions);
            new PermissionUpdateTask(getApplicationContext(), packageName, differentSet).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, before onStop has pushed the edits, so the report carries the
        // states as currently edited.
        reportPermissionStates();
    }

    // Entries of the first map that are not equal in the second one; the maps stay untouched.
    private Set<Map.Entry<String, Integer>> diffPermissions(
            Map<String, Integer> permissions1, Map<String, Integer> permissions2) {

        // A null on either side yields null rather than a set, and callers treat that as nothing
        // to compare.
        if (permissions1 == null || permissions2 == null) {
            return null;
        }
        Set<Map.Entry<String, Integer>> differentSet = new HashSet<>(permissions1.entrySet());
        // Map entries are equal only when both key and value match, so an entry survives when its
        // key is missing from the second map or maps to another value.
        differentSet.removeAll(permissions2.entrySet());
        return differentSet;
    }

    private void refreshPermissions(Map<String, Integer> permissionMap) {
        Set<Map.Entry<String, Integer>> differentSet = diffPermissions(savedPermissions, permissionMap);
        // Rebuilding is skipped when there is no screen, or when an earlier load exists and none
        // of its entries changed in the new map. The first load, with savedPermissions still null,
        // always rebuilds.
        if (null == preferenceScreen || (null != savedPermissions && (null == differentSet || differentSet.size() <= 0))) {
            SdkLogger.info("PermissionActivity", "permission not change");
            return;
        }
        // Two separate copies: the checkboxes edit grantedPermissions, while savedPermissions
        // keeps the loaded state for onStop's comparison.
        savedPermissions = new HashMap<>(permissionMap);
        grantedPermissions = new HashMap<>(permissionMap);

        // Clears the old rows so that a reload does not append duplicates.
        preferenceScreen.removeAll();

        // Sorted by display label; permissions that share a label collapse into the one entry put
        // last.
        TreeMap<String, Map.Entry<String, Integer>> browsableMap = buildSortedPermissions(savedPermissions);
        for (Map.Entry<String, Map.Entry<String, Integer>> e : browsableMap.entrySet()) {
            // This is the same entry as e.getValue(): the permission name together with its state.
            Map.Entry<String, Integer> label = browsableMap.get(e.getKey());
            // The bluetooth permissions share a single preference
            if (!ListUtils.isEmpty(bluetoothPermissions) && bluetoothPermissions.contains(label.getKey())) {
                // Only the first bluetooth permission in label order adds the shared row, and its
                // state becomes the checkbox state.
                if (bluetoothHasCompared) {
                    continue;
                }
                addBluetoothPreference(label);
                bluetoothHasCompared = true;
                continue;
            }
            addPermissionPreference(label, e);
        }

    }

    private void addBluetoothPreference(Map.Entry<String, Integer> label) {
        VivoCheckBoxPreference preference = new VivoCheckBoxPreference(this);
        preferenceScreen.addPreference(preference);

        // The key is the package name followed by the permission name; for example, "pkg.demo" and
        // BLUETOOTH_SCAN give "pkg.demoandroid.permission.BLUETOOTH_SCAN".
        preference.setKey(packageName + label.getKey());
        preference.setTitle(R.string.dornetor_bluetooth_permission_desc);
        preference.setChecked(label.getValue() == 0);
        preference.setOnPreferenceChangeListener((p, v) -> onBluetoothPreferenceChanged(p, v));
    }

    /**
     * Writes one state to every entry of bluetoothPermissions: checked becomes 0 (granted) and
     * unchecked becomes 1. Returning true lets the checkbox take the new value.
     */
    private boolean onBluetoothPreferenceChanged(Preference preference, Object newValue) {
        boolean value = (boolean) newValue;
        int newPermissionValue = 1;
        if (value) {
            newPermissionValue = 0;
        }
        for (int i = 0; i < bluetoothPermissions.size(); i++) {
            grantedPermissions.put(bluetoothPermissions.get(i), newPermissionValue);
        }
        return true;
    }

    /**
     * Adds one checkbox titled with the permission's display label; the label entry carries the
     * permission name and its state.
     */
    private void addPermissionPreference(Map.Entry<String, Integer> label, Map.Entry<String, Map.Entry<String, Integer>> e) {
        VivoCheckBoxPreference preference = new VivoCheckBoxPreference(this);
        preferenceScreen.addPreference(preference);

        preference.setKey(packageName + label.getKey());
        preference.setTitle(e.getKey());
        preference.setChecked(label.getValue() == 0);
        preference.setOnPreferenceChangeListener((p, v) -> onPermissionPreferenceChanged(label, p, v));
    }

    /**
     * Checked maps to 0 and unchecked to 1 for this single permission; the system itself is only
     * changed later, in onStop.
     */
    private boolean onPermissionPreferenceChanged(Map.Entry label, Preference preference, Object newValue) {
        boolean value = (boolean) newValue;
        int newPermissionValue = 1;
        if (value) {
            newPermissionValue = 0;
        }
        grantedPermissions.put((String) label.getKey(), newPermissionValue);
        return true;
    }

    private TreeMap<String, Map.Entry<String, Integer>> buildSortedPermissions(Map<String, Integer> originMap) {
        // Labels come from BridgeManager and are ordered with a default-locale Collator, so
        // sorting follows that language's rules rather than raw character codes.
        TreeMap<String, Map.Entry<String, Integer>> resultMap = new TreeMap<>((o1, o2) -> compareLabels(o1, o2));
        for (Map.Entry<String, Integer> e : originMap.entrySet()) {
            resultMap.put(permissionManager.getPermissionLabel(this, e.getKey()), e);
        }
        return resultMap;
    }

    private static int compareLabels(String label1, String label2) {
        // A fresh Collator for each comparison follows the current default locale.
        Collator collator = Collator.getInstance();
        CollationKey key1 = collator.getCollationKey(label1);
        CollationKey key2 = collator.getCollationKey(label2);
        return key1.compareTo(key2);
    }

    private void reportPermissionStates() {
        // Nothing is reported when the app's manifest is not in the cache, since AppInfo supplies
        // the package and version.
        if (!CacheStorage.getInstance(getApplicationContext()).hasManifest(packageName)) {
            SdkLogger.warn("PermissionActivity", "manifest.json is not available, can not get app info, report failed.");
            return;
        }

        AppInfo appInfo = new AppDataPaths(getApplicationContext(), packageName).getAppInfo();
        if (appInfo == null || grantedPermissions == null) {
            SdkLogger.warn("PermissionActivity", "appInfo or granted permission list is null, not report");
            return;
        }

        Map<String, String> configMap = new HashMap<>();
        configMap.put("package", appInfo.getPackage());
        configMap.put("rpk_version", String.valueOf(appInfo.getVersionCode()));

        // Each tracked permission becomes "1" when granted and "2" otherwise, and untracked
        // permissions are left out. Fine and coarse location share position_permission, so
        // whichever of the two the map yields last sets it.
        for (Map.Entry<String, Integer> entry : grantedPermissions.entrySet()) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(entry.getKey())
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(entry.getKey())) {
                configMap.put("position_permission", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.READ_PHONE_STATE.equals(entry.getKey())) {
                configMap.put("get_phone_info", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.READ_SMS.equals(entry.getKey())) {
                configMap.put("read_info", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.CAMERA.equals(entry.getKey())) {
                configMap.put("camera_permission", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.WRITE_CALENDAR.equals(entry.getKey())) {
                configMap.put("write_calendar", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(entry.getKey())) {
                configMap.put("wstorage_permission", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(entry.getKey())) {
                configMap.put("rstorage_permission", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            if (Manifest.permission.RECORD_AUDIO.equals(entry.getKey())) {
                configMap.put("microphone_permission", String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
            }
            // The bluetooth permission constants exist only from Android 12 (S), which is why this
            // version check is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (Manifest.permission.BLUETOOTH_ADVERTISE.equals(entry.getKey())) {
                    configMap.put("bluetooth_advertise_permission",
                            String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
                }
                if (Manifest.permission.BLUETOOTH_SCAN.equals(entry.getKey())) {
                    configMap.put("bluetooth_scan_permission",
                            String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
                }
                if (Manifest.permission.BLUETOOTH_CONNECT.equals(entry.getKey())) {
                    configMap.put("bluetooth_connect_permission",
                            String.valueOf(entry.getValue() == PERMISSION_GRANTED ? 1 : 2));
                }
            }
        }
        // Sends one event per pause, carrying package, rpk_version and whichever tracked
        // permission keys were found.
        ReportHelper.reportSingleEvent("", 5, configMap);
    }


    /**
     * Applies changed permission states off the main thread. It holds only the application
     * context, so it does not keep the activity alive.
     */
    private static class PermissionUpdateTask extends AsyncTask<Void, Void, Void> {

        private String permissionPackage;

        private Set<Map.Entry<String, Integer>> changedPermissions;

        private Context context;

        public PermissionUpdateTask(Context context, String permissionPackage, Set<Map.Entry<String, Integer>> changedPermissions) {
            this.context = context.getApplicationContext();
            this.permissionPackage = permissionPackage;
            this.changedPermissions = changedPermissions;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RuntimePermissionProvider permissionProvider = new RuntimePermissionProvider(context);
            // Each permission goes in its own call: value 0 grants it, and any other value revokes
            // it. The entries come from onStop's difference set, so unchanged permissions are not
            // touched.
            for (Map.Entry<String, Integer> permission : changedPermissions) {
                if (permission.getValue() == 0) {
                    permissionProvider.grantPermissions(permissionPackage, new String[]{permission.getKey()});
                } else {
                    permissionProvider.revokePermissions(permissionPackage, new String[]{permission.getKey()}, false);
                }
            }
            return null;
        }
    }

    /**
     * Loads the package's permission states in the background and delivers them to
     * refreshPermissions on the main thread.
     */
    private static class PermissionLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {

        private String packageName;

        /**
         * Held weakly so that a pending load does not keep a finished activity in memory.
         */
        private WeakReference<PermissionManagementActivity> activityRef;

        public PermissionLoadTask(String packageName, PermissionManagementActivity activity) {
            this.packageName = packageName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... voids) {
            PermissionManagementActivity activity = activityRef.get();
            // Skips the query when the activity is gone or closing; the null result then leaves
            // the list untouched.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }

            return PermissionStore.queryPermissions(activity, packageName);
        }

        @Override
        protected void onPostExecute(Map<String, Integer> permissions) {
            // AsyncTask runs this on the main thread, where the preference rows may be changed.
            updatePermissionList(permissions);
        }

        protected void updatePermissionList(Map<String, Integer> permissions) {
            PermissionManagementActivity activity = activityRef.get();
            // Checked again because the activity may have closed while the query ran.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (permissions == null) {
                return;
            }

            activity.refreshPermissions(permissions);
        }
    }
}
