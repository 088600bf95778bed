package com.vivo.hybrid.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.main.view.RpkPermissionRecordPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.common.b.PlatformExecutors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The permissions one quick app used in the chosen period, most used first; a tap opens the
 * timeline of that permission (RpkPermissionAccessDetailsActivity).
 */
public class RpkPermissionRecordsActivity extends PreferenceActivityCompat {
    private static final String TAG = "RpkPermissionRecordsActivity";

    private String packageName;
    private int recordDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("rpk_pkg");
        recordDuration = getIntent().getIntExtra("record_duration", 0);
        super.setupToolbar(getString(R.string.quickapp_behaviour_records));
        super.addPreferenceFragment(savedInstanceState != null, TAG, R.xml.activity_rpk_permission_records);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformExecutors.background().post(new LoadRecordsTask(this));
    }

    private static final class LoadRecordsTask implements Runnable {
        final WeakReference<RpkPermissionRecordsActivity> activityRef;

        LoadRecordsTask(RpkPermissionRecordsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RpkPermissionRecordsActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            List<Pair<String, String>> records = loadRecords(activity, activity.packageName, activity.recordDuration);
            PlatformExecutors.ui().post(() -> {
                RpkPermissionRecordsActivity current = getActivity();
                if (current == null) {
                    return;
                }
                PreferenceScreen screen = current.getPreferenceScreen();
                if (screen == null) {
                    Logger.e(TAG, "getPreferenceScreen() is null when refreshing records");
                    return;
                }
                screen.removeAll();
                // The most used permission comes first and sets the bars' maximum.
                int maxCount = records.isEmpty() ? 0 : Integer.parseInt(records.get(0).second);
                int length = records.size();
                for (int i = 0; i < length; i++) {
                    RpkPermissionRecordPreference preference = new RpkPermissionRecordPreference(current);
                    preference.setPermissionPair(records.get(i));
                    preference.setMaxCount(maxCount);
                    preference.setOnPreferenceClickListener(current::openDetails);
                    if (length == 1) {
                        preference.setCardType(1);
                    } else if (i == 0) {
                        preference.setCardType(2);
                    } else if (i == length - 1) {
                        preference.setCardType(3);
                    } else {
                        preference.setCardType(4);
                    }
                    screen.addPreference(preference);
                }
                if (records.isEmpty()) {
                    current.showNotContentView(current.getString(R.string.no_record), false, 1);
                }
            });
        }

        RpkPermissionRecordsActivity getActivity() {
            RpkPermissionRecordsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return activity;
        }

        List<Pair<String, String>> loadRecords(Context context, String pkg, int duration) {
            JSONArray permissions = PermissionUsageModel.queryPermissionUsage(context, pkg, duration);
            int count = permissions == null ? 0 : permissions.length();
            List<Pair<String, String>> records = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject item = permissions.getJSONObject(i);
                    records.add(new Pair<>(item.getString("per"), item.getString("count")));
                } catch (JSONException e) {
                    Logger.e(TAG, "parse permission record failed", e);
                }
            }
            return records;
        }
    }

    private boolean openDetails(Preference preference) {
        Pair<String, String> permission = ((RpkPermissionRecordPreference) preference).getPermissionPair();
        startActivity(new Intent(this, RpkPermissionAccessDetailsActivity.class)
                .putExtra("rpk_pkg", packageName)
                .putExtra("record_duration", recordDuration)
                .putExtra("perm", permission.first));
        return true;
    }
}
