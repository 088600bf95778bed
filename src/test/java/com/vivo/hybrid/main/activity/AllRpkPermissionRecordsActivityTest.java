package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.spinner.VSpinner;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.PermissionUtils;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.storage.PermissionUsageModel;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The privacy dashboard lists the apps that used a sensitive permission; a tap opens one app's records. */
@RunWith(RobolectricTestRunner.class)
public class AllRpkPermissionRecordsActivityTest {

    /** The app list and the records are one a process: the tests that follow read their own. */
    @After
    public void forgetTheAppsAndTheirRecords() throws Exception {
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"com.example.rec", "com.example.one", "com.example.two"}) {
            PermissionUsageModel.deleteAppRecords(app, pkg);
        }
        for (int i = 0; i < 50 && PermissionUsageModel.queryAppUsage(app, 30).length() > 0; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void listsAnAppThatUsedAPermissionAndOpensItsRecords() throws Exception {
        // the app is installed: its row shows its name
        AppManager.getInstance().putAppItem(AppItem.createFromInfo((AppInfo) BaseAppInfo.fromManifest(
                new JSONObject("{\"package\":\"com.example.rec\",\"name\":\"Rec\",\"type\":\"app\"}")), true));
        PermissionUsageModel.insertPermissionRecords(RuntimeEnvironment.getApplication(), "com.example.rec",
                new String[] {"android.permission.CAMERA"}, true);
        for (int i = 0; i < 50 && PermissionUsageModel.queryAppUsage(RuntimeEnvironment.getApplication(), 30).length() == 0; i++) {
            Thread.sleep(50);
        }
        AllRpkPermissionRecordsActivity activity =
                Robolectric.buildActivity(AllRpkPermissionRecordsActivity.class,
                        SettingsScreens.openedByThePlatform(AllRpkPermissionRecordsActivity.class)).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < 50 && screen.getPreferenceCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, screen.getPreferenceCount());

        screen.getPreference(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("RpkPermissionRecordsActivity"));
        assertEquals("com.example.rec", next.getStringExtra("rpk_pkg"));
    }

    /**
     * Drawn at 360x800, the title bar keeps to its height and the duration row shows its spinner at
     * the chosen period; a finger on it opens the list of the three periods.
     */
    @Test
    public void titleBarKeepsItsHeightAndATapOnTheDurationSpinnerShowsThePeriods() {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        AllRpkPermissionRecordsActivity activity =
                Robolectric.buildActivity(AllRpkPermissionRecordsActivity.class,
                        SettingsScreens.openedByThePlatform(AllRpkPermissionRecordsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int windowHeight = activity.getWindow().getDecorView().getHeight();
        View titleView = activity.findViewById(R.id.titleView);
        assertTrue("title bar " + titleView.getHeight(), titleView.getHeight() > 0 && titleView.getHeight() < windowHeight / 4);
        VSpinner spinner = activity.getListView().findViewById(R.id.spinner);
        assertTrue("spinner " + spinner, spinner != null && spinner.isShown() && spinner.getHeight() > 0);
        assertEquals(activity.getString(R.string.latest_30_days), spinner.getText().toString());

        Finger.tap(spinner);
        ListPopupWindow popup = shadowOf(activity.getApplication()).getLatestListPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ListView periods = popup.getListView();
        assertEquals(3, periods.getChildCount());
        assertEquals(activity.getString(R.string.today),
                ((TextView) periods.getChildAt(0).findViewById(com.torviria.widget.spinner.R.id.list_popup_item)).getText().toString());
    }

    /** A tapped permission opens its timeline under the title of the period it was read for. */
    @Test
    public void permissionTimelineOpensWithThePeriodTitle() {
        Intent intent = SettingsScreens.openedByThePlatform(RpkPermissionAccessDetailsActivity.class)
                .putExtra("rpk_pkg", "com.example.rec")
                .putExtra("record_duration", 7)
                .putExtra("perm", "android.permission.CAMERA");
        RpkPermissionAccessDetailsActivity activity =
                Robolectric.buildActivity(RpkPermissionAccessDetailsActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.rpk_permission_access_details_list_title1),
                String.valueOf(activity.findPreferenceByKey("list_title").getTitle()));
    }

    /**
     * Two apps' camera uses stored as the program stores them: each app's timeline, opened with the
     * intent its records page sends, at 360x800 and at 800x360, shows its day row with its mark and
     * its time row with the minute and whether the use was allowed, and none of the other app's.
     */
    @Test
    public void timelineShowsEachAppsDayAndTimeRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String perm = PermissionUtils.getPermissionName(app, "android.permission.CAMERA");
        String[] apps = {"com.example.one", "com.example.two"};
        String[] times = new String[2];
        String[] days = new String[2];
        for (int a = 0; a < 2; a++) {
            PermissionUsageModel.insertPermissionRecords(app, apps[a], new String[] {"android.permission.CAMERA"}, a == 0);
            for (int i = 0; i < 50 && PermissionUsageModel.queryUsageRecords(app, apps[a], perm, 7).length() == 0; i++) {
                Thread.sleep(50);
            }
            long minute = PermissionUsageModel.queryUsageRecords(app, apps[a], perm, 7).getJSONObject(0).getLong("minute");
            times[a] = new SimpleDateFormat("HH:mm").format(new Date(minute * 60000L));
            days[a] = new SimpleDateFormat("yyyyMMdd").format(new Date(minute * 60000L));
        }
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            for (int a = 0; a < 2; a++) {
                Intent intent = SettingsScreens.openedByThePlatform(RpkPermissionAccessDetailsActivity.class)
                        .putExtra("rpk_pkg", apps[a]).putExtra("record_duration", 7).putExtra("perm", perm);
                RpkPermissionAccessDetailsActivity activity =
                        Robolectric.buildActivity(RpkPermissionAccessDetailsActivity.class, intent).setup().get();
                PreferenceScreen screen = activity.getPreferenceScreen();
                for (int i = 0; i < 50 && screen.getPreferenceCount() < 3; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(size + " " + apps[a], 3, screen.getPreferenceCount());
                RecyclerView list = activity.getListView();
                View day = list.findViewHolderForAdapterPosition(1).itemView;
                View time = list.findViewHolderForAdapterPosition(2).itemView;
                assertTrue(size, day.isShown() && time.isShown() && ((ImageView) day.findViewById(R.id.image_icon)).getDrawable() != null);
                // a use stored before midnight and shown after it is yesterday's
                boolean storedToday = days[a].equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                assertEquals(activity.getString(storedToday ? R.string.today : R.string.yesterday),
                        ((TextView) day.findViewById(R.id.text_title)).getText().toString());
                assertEquals(times[a], ((TextView) time.findViewById(R.id.text_title)).getText().toString());
                assertEquals(activity.getResources().getQuantityString(a == 0 ? R.plurals.access_time : R.plurals.denied_access_time, 1, 1),
                        ((TextView) time.findViewById(R.id.text_subtitle)).getText().toString());
            }
        }
    }
}
