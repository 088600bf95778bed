/*
 * Lists when one quick-app package accessed one permission, grouped under a day heading with one
 * row per recorded minute. onCreate reads the package, permission and record duration from the
 * intent and sets the title and list heading. Every onResume posts a RecordsLoader to a background
 * executor. The loader queries and groups the records, then posts to the UI executor to rebuild
 * the preference screen below its first entry. It holds the activity only through a weak reference
 * and checks it again before each stage, so a finished or destroyed activity is skipped.
 */
package com.vivo.hybrid.main.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.VivoPreference;
import androidx.preference.PreferenceScreen;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.PermissionUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.main.view.RpkPermissionAccessDatePreference;
import com.vivo.hybrid.main.view.RpkPermissionAccessTimePreference;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.common.b.PlatformExecutors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限访问按时间详细记录页面
 */
public class RpkPermissionAccessDetailsActivity extends PreferenceActivityCompat {
    private static final String TAG = "RpkPermissionAccessDetailsActivity";

    private String permissionName;
    private String packageName;
    private int recordDuration;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives a duration of 0 and a null package or permission.
        recordDuration = getIntent().getIntExtra("record_duration", 0);
        packageName = getIntent().getStringExtra("rpk_pkg");
        permissionName = getIntent().getStringExtra("perm");
        title = PermissionUtils.getPermissionLabel(this, permissionName);

        super.setupToolbar(title);
        super.addPreferenceFragment(savedInstanceState != null, TAG, R.xml.activity_rpk_permission_access_details);

        // binarySearch assumes RECORD_DURATIONS is sorted ascending. The index found picks the
        // heading string; index 1, for example, selects rpk_permission_access_details_list_title1.
        int durationIndex = Arrays.binarySearch(AllRpkPermissionRecordsActivity.RECORD_DURATIONS, recordDuration);

        VivoPreference item = (VivoPreference) findPreferenceByKey("list_title");
        item.setWidgetVisibility(false);
        item.setTitle(getString(getResources().getIdentifier("rpk_permission_access_details_list_title" + durationIndex, "string", getPackageName())));
        if (isCardStyle()) {
            item.setMarginStartAndEnd(getResources().getDimensionPixelSize(R.dimen.pref_card_def_padding_horizontal));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume makes the list show records added while the screen was away.
        refreshRecords();
    }

    /**
     * 加载列表数据
     */
    private void refreshRecords() {
        PlatformExecutors.background().post(new RecordsLoader(this));
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity; the weak reference
     * is its only link to it.
     */
    private static final class RecordsLoader implements Runnable {
        final WeakReference<RpkPermissionAccessDetailsActivity> activityRef;

        RecordsLoader(RpkPermissionAccessDetailsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            RpkPermissionAccessDetailsActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Runs on the background thread, so the query and grouping finish before any UI work
            // starts.
            LinkedHashMap<String, List<PermissionAccessRecord>> records = loadRecords(
                    activity, /*context*/
                    activity.packageName, /*packageName*/
                    activity.permissionName, /*permissionName*/
                    activity.recordDuration /*recordDuration*/
            );

            // The iterator is created here but consumed only inside the runnable handed to
            // PlatformExecutors.ui().
            final Iterator<Map.Entry<String, List<PermissionAccessRecord>>> iterator = records.entrySet().iterator();

            PlatformExecutors.ui().post(new Runnable() {
                @Override
                public void run() {
                    RpkPermissionAccessDetailsActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    PreferenceScreen screen = activity.getPreferenceScreen();
                    if (screen != null) {
                        // 将PreferenceScreen根目录的首个色块保留，其他都移除
                        for (int i = screen.getPreferenceCount() - 1; i >= 1; i--) {
                            // Removing from the end keeps the indices of entries not yet removed
                            // stable.
                            screen.removePreference(screen.getPreference(i));
                        }
                    }

                    // Times are formatted as hour and minute in the default timezone.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    // Only the first day heading gets the first-item flag.
                    boolean firstCategory = true;
                    while (iterator.hasNext()) {
                        Map.Entry<String, List<PermissionAccessRecord>> entry = iterator.next();
                        // 日期
                        RpkPermissionAccessDatePreference categoryPref = new RpkPermissionAccessDatePreference(activity);
                        categoryPref.setFirstItem(firstCategory);
                        categoryPref.setTitleText(entry.getKey());
                        // The null check sits inside the loop, so with no records it is never
                        // reached and the empty view below still shows.
                        if (screen == null) {
                            Logger.e(TAG, "getPreferenceScreen() is null when refreshListPreference");
                            return;
                        }
                        screen.addPreference(categoryPref);

                        int index = 0;
                        List<PermissionAccessRecord> list = entry.getValue();
                        for (PermissionAccessRecord record : list) {
                            // 某时被访问记录
                            RpkPermissionAccessTimePreference timePref = new RpkPermissionAccessTimePreference(activity);
                            // 1 描述时间
                            timePref.setTitleText(format.format(record.getTime()));
                            // 2 描述访问次数
                            timePref.setAccessTimes(record.getCount(), record.isSuccess());

                            // 3 决定卡片样式，且根据卡片样式，决定是否显示分隔线
                            // 只有一条记录
                            if (list.size() == 1) {
                                // Card types are 1 for a lone record; otherwise 2 for the first, 4
                                // for the middle ones and 3 for the last. With three records the
                                // types are 2, 4, 3, and only the first hides its top line and
                                // only the last its bottom line.
                                timePref.setCardType(1);
                                timePref.setTopLineHidden(true);
                                timePref.setBottomLineHidden(true);
                            } else { // 有多条记录
                                if (index == 0) { // 第一条
                                    timePref.setCardType(2);
                                    timePref.setTopLineHidden(true);
                                } else if (index == list.size() - 1) { // 最后一条
                                    timePref.setCardType(3);
                                    timePref.setBottomLineHidden(true);
                                } else { // 中间的
                                    timePref.setCardType(4);
                                }
                            }
                            timePref.showDividerLine(false, true);
                            // 卡片样式end

                            screen.addPreference(timePref);
                            index++;
                        }

                        firstCategory = false;
                    }

                    // An empty map means no records, so the empty-content view is shown instead.
                    if (records.size() == 0) {
                        activity.showNotContentView(activity.getString(R.string.no_record), false, 1);
                    }

                }
            });
        }

        /**
         * Returns null when the reference is cleared or the activity is finishing or destroyed;
         * both the background and UI stages call it.
         */
        RpkPermissionAccessDetailsActivity getActivity() {
            RpkPermissionAccessDetailsActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            return activity;
        }

        //每一天的每分钟的记录（LinkedHashMap中的）
        LinkedHashMap<String, List<PermissionAccessRecord>> loadRecords(Context context, String pkg, String perm, int duration) {
            // A null result is treated as zero records and gives an empty map.
            JSONArray records = PermissionUsageModel.queryUsageRecords(context, pkg, perm, duration);
            // 用LinkedHashMap保持日期顺序
            LinkedHashMap<String, List<PermissionAccessRecord>> lists = new LinkedHashMap<>();

            // Today and yesterday are compared by month and day of month only, using Date getters
            // in the default timezone; yesterday is now minus 86,400,000 ms.
            Date d = new Date();
            long now = System.currentTimeMillis();
            d.setTime(now);
            int today = d.getMonth() + 1;
            int todayDate = d.getDate();

            d.setTime(now - 1000 * 60 * 60 * 24);
            int yesterday = d.getMonth() + 1;
            int yesterdayDate = d.getDate();

            int length = records == null ? 0 : records.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject recordJson = records.getJSONObject(i);
                    // The "minute" field counts minutes since the epoch; multiplying by 60000
                    // gives milliseconds, so 2 becomes 120000.
                    long minute = Long.parseLong(recordJson.getString("minute")) * 60000L;

                    int month;
                    int date;
                    d.setTime(minute);
                    month = d.getMonth() + 1;
                    date = d.getDate();

                    // 构造一个PermissionAccessRecord对象
                    PermissionAccessRecord record = new PermissionAccessRecord();
                    record.setTime(minute);
                    record.setCount(Integer.parseInt(recordJson.getString("count")));
                    // A result of "0" marks the access as successful; any other value counts as
                    // failed.
                    record.setSuccess("0".equals(recordJson.getString("result")));

                    // Records from today or yesterday get those labels; any other day uses the
                    // month_day string with its month and day.
                    String familiarDate;
                    if (month == today && date == todayDate) {
                        familiarDate = context.getString(R.string.today);
                    } else if (month == yesterday && date == yesterdayDate) {
                        familiarDate = context.getString(R.string.yesterday);
                    } else {
                        familiarDate = context.getString(R.string.month_day, month, date);
                    }

                    // 将同一天的PermissionAccessRecord对象归为一类
                    List<PermissionAccessRecord> list = lists.get(familiarDate);
                    // Groups appear in the order their first record arrives from the query, and
                    // each list keeps the records in query order.
                    if (list == null) {
                        list = new ArrayList<>();
                        lists.put(familiarDate, list);
                    }
                    list.add(record);
                } catch (JSONException e) {
                    // A record with a missing or malformed JSON field is logged and skipped, and
                    // the rest still load.
                    Logger.d(TAG, "", e);
                }
            }
            return lists;
        }
    }
}
