/*
 * Shows per-app usage counts from PermissionUsageModel.queryAppUsage for a chosen period, one
 * preference row per quick app. The duration drop-down holds an index into RECORD_DURATIONS. Each
 * resume or change of selection posts a LoadRecordsTask. That task turns the JSON result into (app
 * id, count) pairs on a background executor. It then moves to the UI executor to rebuild every row
 * below the first preference. Tapping a row opens RpkPermissionRecordsActivity for that package
 * with the selected day count. On destroy, expired records are deleted in the background, and a
 * static flag keeps at most one such cleanup queued at a time.
 */
package com.vivo.hybrid.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.torviria.widget.spinner.VSpinner;
import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.main.view.AllRpkPermissionRecordPreference;
import com.vivo.hybrid.main.view.DropDownPreference;
import com.vivo.hybrid.ui.RoundedIconUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.common.utils.IconLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a list of quick app records
 */
public class AllRpkPermissionRecordsActivity extends PreferenceActivityCompat {
    /**
     * Also passed as the fragment tag to addPreferenceFragment and used as the log tag inside
     * LoadRecordsTask.
     */
    private static final String TAG = "AllRpkPermissionRecordsActivity";

    // order of selected items of the record duration spinner
    static final int[] RECORD_DURATIONS = new int[]{1, 7, 30};

    /**
     * Set when a cleanup is posted and cleared when it finishes. It is static so it spans activity
     * instances: destroying several instances before the first cleanup runs queues only one
     * cleanup.
     */
    private static boolean sCleanupPending;
    private DropDownPreference mDurationSpinner;

    private String mTitle;
    /**
     * Built on first use by getPlaceholderDrawable and shared by every row whose icon cannot be
     * read.
     */
    private Drawable mPlaceholderIcon;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mTitle = getString(R.string.quickapp_behaviour_records);
        super.setupToolbar(mTitle);
        // The first argument is true only when the activity is being restored from saved state.
        super.addPreferenceFragment(bundle != null, TAG,R.xml.activity_all_rpk_permission_records);
        // Runs after addPreferenceFragment, which supplies the preference XML holding the
        // "record_duration" key looked up here.
        setupBlurScroll();
    }

    /**
     * The three labels line up by index with RECORD_DURATIONS (1, 7, 30 days), and index 2, the
     * 30-day entry, is selected by default.
     */
    private void setupBlurScroll() {
        mDurationSpinner = (DropDownPreference)findPreferenceByKey("record_duration");
        mDurationSpinner.setItems(getString(R.string.today), getString(R.string.latest_7_days), getString(R.string.latest_30_days));
        mDurationSpinner.setSelectedIndex(2);
        mDurationSpinner.setOnItemSelectedListener((VSpinner spinner, View view, int position,
            long id) -> onDurationSelected(spinner, view, position, id));
    }

    /**
     * A reselection of the current item does nothing. Otherwise the index is stored before
     * reloading, because LoadRecordsTask reads it back from the spinner when it runs.
     */
    private void onDurationSelected(VSpinner parent, View view, int position, long id) {
        int current = mDurationSpinner.getSelectedIndex();
        if (current != position) {
            mDurationSpinner.setSelectedIndex(position);
            refreshRecords();
        }
    }

    /**
     * Decodes and rounds the resource only once. If decoding returns null, the field stays null,
     * this call returns null, and the next call tries again.
     */
    private Drawable getPlaceholderDrawable() {
        if (mPlaceholderIcon == null) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.notify_placeholder);
            if (icon != null) {
                mPlaceholderIcon = RoundedIconUtils.createRoundedIcon(this, icon);
            }
        }
        return mPlaceholderIcon;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means counts that changed while another screen was on top show
        // up on return.
        refreshRecords();
    }

    private void refreshRecords() {
        // Each call posts a new task. The task holds the activity only weakly, so a queued load
        // does not keep a closed activity reachable.
        PlatformExecutors.background().post(new LoadRecordsTask(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!sCleanupPending) {
            sCleanupPending = true;
            PlatformExecutors.background().post(this::clearRecordCache);
        }
    }

    private void clearRecordCache() {
        // Uses the application context because the activity is already destroyed by the time this
        // runs.
        PermissionUsageModel.deleteExpiredRecords(getApplicationContext());
        sCleanupPending = false;
    }

    /**
     * Loads records off the UI thread, then rebuilds the rows on the UI thread, re-checking the
     * activity before each phase.
     */
    private static final class LoadRecordsTask implements Runnable {
        final WeakReference<AllRpkPermissionRecordsActivity> activityRef;

        LoadRecordsTask(AllRpkPermissionRecordsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            AllRpkPermissionRecordsActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The index is read when the task runs, so a selection made after posting decides
            // which period is queried.
            List<Pair<String, String>> records = loadRecords(activity, activity.mDurationSpinner.getSelectedIndex());

            PlatformExecutors.ui().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may have finished while the query ran.
                    AllRpkPermissionRecordsActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    PreferenceScreen screen = activity.getPreferenceScreen();
                    if (screen != null) {
                        // Removes rows from the end down to index 1 and keeps the first
                        // preference. Going backwards keeps the remaining indexes valid while
                        // removing.
                        for (int i = screen.getPreferenceCount() - 1; i >= 1; i--) {
                            screen.removePreference(screen.getPreference(i));
                        }
                    }
                    RecordClickListener listener = activity.new RecordClickListener(activity);
                    int maxProgress = 0;
                    // The first record's count becomes the progress maximum for every row, e.g.
                    // counts 12, 5 and 3 give bars of 12/12, 5/12 and 3/12. A non-numeric count
                    // makes parseInt throw.
                    if (records.size() > 0) {
                        Pair<String, String> firstRecord = records.get(0);
                        maxProgress = Integer.parseInt(firstRecord.second);
                    }

                    int length = records.size();
                    for (int i = 0; i < length; i++) {
                        Pair<String, String> record = records.get(i);
                        AllRpkPermissionRecordPreference preference = new AllRpkPermissionRecordPreference(activity);
                        preference.setRecordInfo(record);
                        preference.setMaxProgress(maxProgress);
                        preference.setOnPreferenceClickListener(listener);
                        String pkg = record.first;
                        // Falls back to the placeholder when IconLoader.readIcon returns null for
                        // the cached icon URI.
                        android.net.Uri path = PackageCache.getInstance(activity).getCachedPackage(pkg).readIconUri();
                        Bitmap decodedIcon = IconLoader.readIcon(activity, path);
                        if (decodedIcon != null) {
                            preference.setAppIcon(RoundedIconUtils.createRoundedIcon(activity, decodedIcon));
                        } else {
                            preference.setAppIcon(activity.getPlaceholderDrawable());
                        }
                        // The card type depends on position: 1 for a lone row, 2 for the first of
                        // several, 3 for the last, 4 for the rest. With three rows they get 2, 4,
                        // 3.
                        if (length == 1) {
                            preference.setCardType(1);
                        } else if (i == 0) {
                            preference.setCardType(2);
                        } else if (i == length - 1) {
                            preference.setCardType(3);
                        } else {
                            preference.setCardType(4);
                        }

                        if (screen != null) {
                            screen.addPreference(preference);
                        } else {
                            // The screen is null for every iteration in this case, so the loop
                            // stops after logging once.
                            Logger.e(TAG, "mListContainerPreference is null when refreshListPreference");
                            break;
                        }
                    }
                    // An empty result, including a null query result, shows the no-record message
                    // instead of rows.
                    if (records.size() == 0) {
                        activity.showNotContentView(activity.getString(R.string.no_record), false, 1);
                    }
                }
            });
        }

        /**
         * Returns null when the reference was cleared or the activity is finishing or destroyed,
         * so both phases of run must check the result.
         */
        AllRpkPermissionRecordsActivity getActivity() {
            AllRpkPermissionRecordsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return activity;
        }

        /**
         * durationIndex maps through RECORD_DURATIONS, so index 1 queries 7 days. A null array
         * yields an empty list. An entry missing "appId" or "count" is logged and skipped so the
         * rest still load.
         */
        List<Pair<String, String>> loadRecords(Context context, int durationIndex) {
            JSONArray appList = PermissionUsageModel.queryAppUsage(context, RECORD_DURATIONS[durationIndex]);
            int count = appList == null ? 0 : appList.length();
            List<Pair<String, String>> records = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject appItem = appList.getJSONObject(i);
                    String appId = appItem.getString("appId");
                    String visitCount = appItem.getString("count");
                    records.add(new Pair<>(appId, visitCount));
                } catch (JSONException e) {
                    Logger.exception(TAG, "", e);
                }
            }
            return records;
        }
    }

    /**
     * An inner class, so it can read mDurationSpinner and call startActivity on the enclosing
     * activity.
     */
    private final class RecordClickListener implements Preference.OnPreferenceClickListener {
        final Context context;

        RecordClickListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference instanceof AllRpkPermissionRecordPreference) {
                AllRpkPermissionRecordPreference recordPreference = (AllRpkPermissionRecordPreference)preference;
                String pkg = recordPreference.getRecordInfo().first;
                // The index is turned into a day count below, so the next screen receives 7 rather
                // than 1 for the second entry.
                int durationPos = mDurationSpinner.getSelectedIndex();

                Intent intent = new Intent(context, RpkPermissionRecordsActivity.class)
                    .putExtra("rpk_pkg", pkg)
                    .putExtra("record_duration", RECORD_DURATIONS[durationPos]);
                startActivity(intent);
            }
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs.
            return false;
        }
    }
}
