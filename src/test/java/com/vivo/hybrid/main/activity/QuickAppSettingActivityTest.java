package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.button.VButton;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.main.storage.NotifySettingsModel;

import com.torviria.widget.dialog.VAlertDialog;

import org.brivirel.LauncherActivity;
import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.RunningApp;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.bridge.c.AppPermissionListener;
import org.brivirel.bridge.c.PlatformPermissions;
import org.brivirel.g.AppPermissionStore;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One app's settings page shows its switches; turning its link jumps off stores the app in
 * the shared black list that the launch blockers read; its permission switches read and save the
 * one permission store.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAppSettingActivityTest {

    /** The config is one a process: the tests that follow read their own. */
    @After
    public void forgetTheConfig() {
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
    }

    @Test
    public void jumpSwitchOffPutsTheAppInTheSharedBlackList() throws Exception {
        // the config of this process, observing this test's data provider
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        Intent intent = SettingsScreens.openedByThePlatform(QuickAppSettingActivity.class)
                .putExtra("pkg", "com.example.settings").putExtra("pkgName", "Demo");
        QuickAppSettingActivity activity =
                Robolectric.buildActivity(QuickAppSettingActivity.class, intent).setup().get();
        assertNotNull(activity.findPreferenceByKey("ad_recomm_switch"));
        assertNotNull(activity.findPreferenceByKey("notify_category"));
        CheckBoxPreference jump = (CheckBoxPreference) activity.findPreferenceByKey("jump_all_swich");
        assertTrue(jump.isChecked());

        jump.performClick();

        JSONArray blackList = null;
        for (int i = 0; i < 50 && (blackList == null || !blackList.toString().contains("com.example.settings")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            blackList = ConfigManager2.getInstance(activity).getJSONArray("local_url_black_List");
        }
        assertFalse(jump.isChecked());
        assertTrue(String.valueOf(blackList), blackList != null && blackList.toString().contains("com.example.settings"));
    }

    /**
     * A permission the user allowed the app shows on; switched off, it is saved through the
     * platform's permission provider as refused for good: the other permission screen (e.a) reads
     * it off too, and the app's next request is refused unasked.
     */
    @Test
    public void allowedPermissionShowsOnAndSwitchedOffRefusesTheApp() throws Exception {
        String camera = "android.permission.CAMERA";
        Intent intent = SettingsScreens.openedByThePlatform(QuickAppSettingActivity.class)
                .putExtra("pkg", "com.example.perm").putExtra("pkgName", "Demo");
        // the app asks for the camera (the bridge's request, in its launcher) and the user allows it
        HybridManager hybridManager = new HybridManager(Robolectric.buildActivity(LauncherActivity.class).get(), null);
        hybridManager.setApplicationContext(new ApplicationContext(hybridManager.getActivity(), "com.example.perm"));
        List<String> answers = new ArrayList<>();
        AppPermissionListener recorder = new AppPermissionListener() {
            @Override
            public void onRefused(RunningApp app, String[] granted) {
                answers.add("refused");
            }

            @Override
            public void onAccepted(RunningApp app, String[] permissions, boolean systemGranted) {
                answers.add("allowed " + Arrays.toString(permissions));
            }
        };
        PlatformPermissions.getInstance().request(hybridManager, new String[] {camera}, recorder, org.brivirel.bridge.PermissionPrompt.Mode.FIRST_TIME);
        shadowOf(Looper.getMainLooper()).idle();
        ((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("allowed [" + camera + "]"), answers);
        ActivityController<QuickAppSettingActivity> controller =
                Robolectric.buildActivity(QuickAppSettingActivity.class, intent).setup();
        CheckBoxPreference switchOf = null;
        for (int i = 0; i < 50 && switchOf == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            switchOf = (CheckBoxPreference) controller.get().findPreferenceByKey("com.example.perm" + camera);
        }
        assertTrue(switchOf.isChecked());

        switchOf.performClick();
        controller.pause();
        Integer mode = null;
        for (int i = 0; i < 50 && (mode == null || mode == 0); i++) {
            Thread.sleep(50);
            mode = AppPermissionStore.getModes(controller.get(), "com.example.perm").get(camera);
        }
        assertEquals(Integer.valueOf(2), mode);
        assertEquals(Integer.valueOf(1), org.brivirel.e.AppPermissionStates.getStates(controller.get(), "com.example.perm").get(camera));
        // the app's next request is refused without asking
        int shown = ShadowDialog.getShownDialogs().size();
        PlatformPermissions.getInstance().request(hybridManager, new String[] {camera}, recorder, org.brivirel.bridge.PermissionPrompt.Mode.FIRST_TIME);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refused", answers.get(1));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Drawn at 360x800 and at 800x360, the title bar keeps to its height and the rows lie on
     * screen; a finger on the delete row (scrolled to, at the list's end or as the footer button)
     * opens the delete dialog, and one on the data row's clear button, beside its title, the clear
     * dialog.
     */
    @Test
    public void rowsShowAndATapOnDeleteOpensTheDeleteDialog() throws Exception {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            // the app holds some cache, so its data row can be cleared
            File cache = new InstalledAppContext(RuntimeEnvironment.getApplication(), "com.example.delete").filesDir();
            cache.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(cache, "f.bin"))) {
                out.write(new byte[64]);
            }
            Intent intent = SettingsScreens.openedByThePlatform(QuickAppSettingActivity.class)
                    .putExtra("pkg", "com.example.delete").putExtra("pkgName", "Demo");
            QuickAppSettingActivity activity =
                    Robolectric.buildActivity(QuickAppSettingActivity.class, intent).setup().get();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            int windowHeight = activity.getWindow().getDecorView().getHeight();
            View titleView = activity.findViewById(com.vivo.hybrid.R.id.titleView);
            assertTrue(size + ": title bar " + titleView.getHeight(), titleView.getHeight() > 0 && titleView.getHeight() < windowHeight / 4);
            RecyclerView list = activity.getListView();
            assertTrue(size + ": rows " + list.getChildCount(), list.getHeight() > 0 && list.getChildCount() > 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                int[] at = new int[2];
                list.getChildAt(i).getLocationInWindow(at);
                assertTrue(size + ": row " + i + " at " + at[1], list.getChildAt(i).getHeight() > 0 && at[1] < windowHeight);
            }

            View footer = activity.findViewById(com.vivo.hybrid.R.id.footer_learn_more);
            View delete;
            if (footer != null && footer.isShown()) {
                delete = footer.findViewById(com.vivo.hybrid.R.id.learn_more);
            } else {
                int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("uninstall");
                list.scrollToPosition(row);
                shadowOf(Looper.getMainLooper()).idle();
                delete = list.findViewHolderForAdapterPosition(row).itemView;
                TextView title = delete.findViewById(android.R.id.title);
                assertTrue(size + ": delete row's title", title != null && title.isShown() && title.getHeight() > 0);
                assertEquals(activity.getString(com.vivo.hybrid.R.string.quick_app_delete), title.getText().toString());
            }
            SettingsScreens.allowNextClick();
            Finger.tap(delete);
            VAlertDialog dialog = (VAlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(size, dialog != null && dialog.isShowing());
            assertEquals(activity.getString(com.vivo.hybrid.R.string.delete_message), dialog.getMessageView().getText().toString());
            dialog.dismiss();

            // the data row shows its title beside its clear button, and a finger on the button asks first
            int dataAt = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                    .getPreferenceAdapterPosition((Preference) ReflectionHelpers.getField(activity, "dataPreference"));
            list.scrollToPosition(dataAt);
            shadowOf(Looper.getMainLooper()).idle();
            View data = list.findViewHolderForAdapterPosition(dataAt).itemView;
            TextView dataTitle = data.findViewById(android.R.id.title);
            assertTrue(size + ": data row's title " + dataTitle.getWidth(), dataTitle.isShown() && dataTitle.getWidth() > 0);
            assertEquals(activity.getString(com.vivo.hybrid.R.string.quick_app_data), dataTitle.getText().toString());
            // its button reads as the action on that row and ends inside the window
            VButton clear = data.findViewById(com.vivo.hybrid.R.id.clear_button);
            assertEquals("Clear " + dataTitle.getText(), clear.getButtonTextView().getText().toString());
            int[] clearAt = new int[2];
            clear.getLocationInWindow(clearAt);
            assertTrue(size, clearAt[0] + clear.getWidth() <= activity.getWindow().getDecorView().getWidth());
            SettingsScreens.allowNextClick();
            Finger.tap(clear);
            dialog = (VAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(size, activity.getString(com.vivo.hybrid.R.string.data_clear_message), dialog.getMessageView().getText().toString());
            dialog.dismiss();
            ShadowDialog.reset();
        }
    }

    /** Left before its stored notification settings have loaded, the page keeps them as they are. */
    @Test
    public void leavingBeforeTheNotificationSettingsLoadKeepsThem() throws Exception {
        Map<String, Integer> stored = new HashMap<>();
        stored.put("notifyAllAllow", 1);
        stored.put("notifyConmmonAllow", 1);
        stored.put("notifyPushAllow", 1);
        NotifySettingsModel.updateNotifySettings(RuntimeEnvironment.getApplication(), "com.example.notify", stored, true);
        // the page's load tasks wait behind this one until the page has been left
        CountDownLatch left = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = SettingsScreens.openedByThePlatform(QuickAppSettingActivity.class)
                .putExtra("pkg", "com.example.notify").putExtra("pkgName", "Demo");
        ActivityController<QuickAppSettingActivity> controller =
                Robolectric.buildActivity(QuickAppSettingActivity.class, intent).setup();

        controller.pause();
        left.countDown();

        Map<String, Integer> now = NotifySettingsModel.queryNotifySettings(controller.get(), "com.example.notify");
        assertEquals(Integer.valueOf(1), now.get("notifyAllAllow"));
        assertEquals(Integer.valueOf(1), now.get("notifyConmmonAllow"));
        assertEquals(Integer.valueOf(1), now.get("notifyPushAllow"));
    }
}
