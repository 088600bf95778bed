/*
 * Lists the runtime permissions of one game package as check boxes sorted by their localized
 * description, and applies the user's toggles in one batch when the page stops. On each resume a
 * background task queries the states. The result becomes both savedPermissions, the baseline, and
 * pendingPermissions, which the check boxes edit. In onStop the pairs in pendingPermissions that
 * are not in savedPermissions go to a second task, which grants or rejects each one. A state of 0
 * means granted.
 */
package com.vivo.hybrid.game.main.setting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.VivoCheckBoxPreference;
import android.text.TextUtils;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.permission.GamePermission;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionManager;
import com.vivo.hybrid.game.jsruntime.permission.GameRuntimePermissionProviderImpl;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.text.CollationKey;
import java.text.Collator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PermissionManagementActivity extends PreferenceActivityCompat {

    private static final String TAG = "PermissionManagementActivity";

    private PreferenceScreen permissionList;
    private String packageName;
    private String title;

    /**
     * Default manager, used here only to look up permission descriptions for titles and sorting.
     */
    private GameRuntimePermissionManager permissionManager;
    /**
     * Permission name to state as edited by the user: 0 when checked, 1 when unchecked. Null until
     * the first load finishes.
     */
    private Map<String, Integer> pendingPermissions;
    /**
     * States as last loaded or last sent to be applied; onStop compares the edited map against
     * this baseline.
     */
    private Map<String, Integer> savedPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            if (intent != null) {
                packageName = intent.getStringExtra("pkg");
                title = intent.getStringExtra("pkgName");
            }
            // Must be set before the first load, because sortByDescription reads it.
            permissionManager = GameRuntimePermissionManager.getDefault();
            super.setupTitleBar(title);
            initPreferences();
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "onCreate get error");
        }

    }

    private void initPreferences() {
        addPreferencesFromResource(R.xml.game_permission_list);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            permissionList = (PreferenceScreen) screen.findPreference("permission_list");
        } else {
            LogUtils.logWtf(TAG, "PreferenceScreen is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(packageName)) {
            // The package name is passed in, so the background query does not read the activity
            // field.
            new LoadPermissionsTask(packageName, this).execute();
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(packageName)) {
            // If no load has finished, both maps are null, diffEntries returns null, and nothing
            // is applied.
            Set<Map.Entry<String, Integer>> changes = diffEntries(pendingPermissions, savedPermissions);
            if (changes != null && changes.size() > 0) {
                // The baseline moves forward before the task runs, so stopping again without new
                // edits sends nothing.
                savedPermissions = new HashMap<>(pendingPermissions);
                // Uses the application context, so the task does not hold on to the stopped
                // activity.
                new PermissionManagementActivity.ApplyPermissionsTask(getApplicationContext(),
                    packageName, changes).execute();
            }
        } else {
            LogUtils.logWtf(TAG, "pkg is null do nothing");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private static class LoadPermissionsTask extends AsyncTask<Void, Void, Map<String, Integer>> {

        private String packageName;
        private WeakReference<PermissionManagementActivity> activityRef;

        public LoadPermissionsTask(String packageName, PermissionManagementActivity activity) {
            super();
            this.packageName = packageName;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... params) {
            PermissionManagementActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                // Null makes applyPermissions skip, so the rows stay as they were.
                return null;
            }
            return GamePermission.queryPermissions(activity, packageName);
        }

        @Override
        protected void onPostExecute(Map<String, Integer> permissions) {
            applyPermissions(permissions);
        }

        protected void applyPermissions(Map<String, Integer> permissions) {
            PermissionManagementActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed() || permissions == null) {
                return;
            }
            activity.addPermissionPreferences(permissions);
        }
    }

    /**
     * Returns the pairs of newEntries that do not appear in oldEntries. For example, new
     * {camera=0, location=1} and old {camera=1, location=1} give {camera=0}. Keys found only in
     * oldEntries are not reported, and the result is null if either map is null.
     */
    private Set<Map.Entry<String, Integer>> diffEntries(Map<String, Integer> newEntries,
                                                        Map<String, Integer> oldEntries) {
        if (newEntries == null || oldEntries == null) {
            return null;
        }
        // The copy means removeAll edits a fresh entry set, not the caller's map.
        Set<Map.Entry<String, Integer>> diff = new HashMap<>(newEntries).entrySet();
        diff.removeAll(oldEntries.entrySet());
        return diff;
    }

    private void addPermissionPreferences(Map<String, Integer> permissions) {
        // On first load savedPermissions is null, so diff is null and only the null check below
        // decides.
        Set<Map.Entry<String, Integer>> diff = diffEntries(savedPermissions, permissions);
        // Rebuilds on the first load, or when any saved pair is missing from the queried states.
        if (permissionList != null && (savedPermissions == null || (diff != null && diff.size() > 0))) {
            savedPermissions = new HashMap<>(permissions);
            // Separate copies, so check box edits do not touch the baseline.
            pendingPermissions = new HashMap<>(permissions);
            permissionList.removeAll();
            TreeMap<String, Map.Entry<String, Integer>> sortedPermissions = sortByDescription(savedPermissions);
            for (Map.Entry<String, Map.Entry<String, Integer>> item : sortedPermissions.entrySet()) {
                Map.Entry<String, Integer> entry = sortedPermissions.get(item.getKey());
                VivoCheckBoxPreference preference = new VivoCheckBoxPreference(this);
                permissionList.addPreference(preference);
                preference.setKey(packageName + entry.getKey());
                // The title is the description text, which is also the sort key.
                preference.setTitle(item.getKey());
                // 0 means the permission is granted
                preference.setChecked(entry.getValue() == 0);
                preference.setOnPreferenceChangeListener(
                    (p, v) -> onPermissionChanged(entry, p, v));
            }
        } else {
            LogUtils.logWarning(TAG, "permission not change");
        }
    }

    /**
     * Records the choice only in pendingPermissions; nothing is applied until onStop. Returning
     * true lets the check box update.
     */
    private boolean onPermissionChanged(Map.Entry<String, Integer> entry, Preference preference, Object newValue) {
        pendingPermissions.put(entry.getKey(),
            (Boolean) newValue ? 0 : 1);
        return true;
    }

    /**
     * Applies the changed entries one permission at a time on a background thread.
     */
    private static class ApplyPermissionsTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String packageName;
        private Set<Map.Entry<String, Integer>> changes;

        public ApplyPermissionsTask(Context context, String pkgName, Set<Map.Entry<String, Integer>> entries) {
            super();
            // Keeps only the application context, whatever context is passed in.
            this.context = context.getApplicationContext();
            this.packageName = pkgName;
            this.changes = entries;
        }

        @Override
        protected Void doInBackground(Void... params) {
            GameRuntimePermissionProviderImpl permManager = new GameRuntimePermissionProviderImpl(context, false);
            for (Map.Entry<String, Integer> entry : changes) {
                // 0 grants the permission; any other value rejects it.
                if (entry.getValue() == 0) {
                    permManager.grantPermissions(packageName, new String[] {entry.getKey()});
                } else {
                    permManager.rejectPermissions(packageName, new String[] {entry.getKey()}, false);
                }
            }
            return null;
        }
    }

    /**
     * Keys a TreeMap by each permission's description, so iterating it visits the permissions in
     * the locale's alphabetical order.
     */
    private TreeMap<String, Map.Entry<String, Integer>> sortByDescription(
        Map<String, Integer> permissions) {
        TreeMap<String, Map.Entry<String, Integer>> erraticPermissions = new TreeMap<>((a, b) -> {
            return compareLabels(a, b);
        });

        for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
            erraticPermissions.put(
                permissionManager.getPermissionDescription(this, entry.getKey()),
                entry);
        }
        return erraticPermissions;
    }

    /**
     * Compares with the default-locale Collator, so the order follows language rules rather than
     * raw character codes. A Collator is fetched on every comparison.
     */
    private static int compareLabels(String s1, String s2) {
        Collator collator = Collator.getInstance();
        CollationKey key1 = collator.getCollationKey(s1);
        CollationKey key2 = collator.getCollationKey(s2);
        return key1.compareTo(key2);
    }
}
