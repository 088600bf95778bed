package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.view.AppItemCheckBoxPreference;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The jump page lists a switch per used app; the master switch, confirmed off, stops all jumps. */
@RunWith(RobolectricTestRunner.class)
public class JumpSwichSettingsActivityTest {

    /**
     * The start's first load of the items (scheduleInitialCheck) puts the stored items in the map
     * over those a test has put: it ends before the tests put theirs.
     */
    @Before
    public void letTheStartsFirstLoadEnd() throws InterruptedException {
        AppManager.getInstance().scheduleInitialCheck(null);
        for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getField(AppManager.getInstance(), "initialized"); i++) {
            Thread.sleep(20);
        }
    }

    /** The app list and the switch are one a process: the tests that follow read their own. */
    @After
    public void forgetTheAppsAndTheSwitch() {
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        AppPrefs.setUrlServiceSwitch(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void masterSwitchOffConfirmedDisablesTheJumpsAndTheAppSwitches() throws Exception {
        AppPrefs.setUrlServiceSwitch(RuntimeEnvironment.getApplication(), true);
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.jump\",\"name\":\"Jump\",\"type\":\"app\"}"));
        AppItem item = AppItem.createFromInfo(info, true);
        item.setLastUseTime(1000L);
        AppManager.getInstance().putAppItem(item);

        JumpSwichSettingsActivity activity = Robolectric.buildActivity(JumpSwichSettingsActivity.class,
                SettingsScreens.openedByThePlatform(JumpSwichSettingsActivity.class)).setup().get();
        PreferenceCategory list = (PreferenceCategory) activity.findPreferenceByKey("jump_settings_list");
        assertTrue(list.getPreferenceCount() >= 1);
        CheckBoxPreference all = (CheckBoxPreference) activity.findPreferenceByKey("system_setting_switch_jump_all");
        assertTrue(all.isChecked());

        all.performClick();
        SettingsScreens.allowNextClick();
        ((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();

        assertFalse(all.isChecked());
        assertFalse(list.isEnabled());
        // AppPrefs writes on a pool thread.
        for (int i = 0; i < 2000 && AppPrefs.isUrlServiceSwitch(activity); i++) {
            Thread.sleep(10);
        }
        assertFalse(AppPrefs.isUrlServiceSwitch(activity));
    }

    /**
     * Drawn at 360x800 and at 800x360, a finger turns the master switch off (confirmed in its
     * dialog) and on again: the app rows show disabled, then enabled.
     */
    @Test
    public void masterSwitchTappedOffAndOnDisablesAndEnablesTheAppRows() throws Exception {
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.tap\",\"name\":\"Tap\",\"type\":\"app\"}"));
        AppItem item = AppItem.createFromInfo(info, true);
        item.setLastUseTime(2000L);
        AppManager.getInstance().putAppItem(item);
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            AppPrefs.setUrlServiceSwitch(RuntimeEnvironment.getApplication(), true);
            JumpSwichSettingsActivity activity = Robolectric.buildActivity(JumpSwichSettingsActivity.class,
                    SettingsScreens.openedByThePlatform(JumpSwichSettingsActivity.class)).setup().get();
            SettingsScreens.allowNextClick();
            Finger.tap(row(activity, "system_setting_switch_jump_all"));
            SettingsScreens.allowNextClick();
            Finger.tap(((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(-1));
            assertFalse(size, row(activity, "com.example.tap").isEnabled());

            SettingsScreens.allowNextClick();
            Finger.tap(row(activity, "system_setting_switch_jump_all"));
            assertTrue(size, row(activity, "com.example.tap").isEnabled());
        }
    }

    /**
     * An app switched off by a finger goes in the black list; on the reopened page an app whose
     * package is a part of that app's package still shows its switch on.
     */
    @Test
    public void appSwitchedOffLeavesAnAppWithAShorterPackageOn() throws Exception {
        // the config of this process, observing this test's data provider
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        AppPrefs.setUrlServiceSwitch(RuntimeEnvironment.getApplication(), true);
        for (String pkg : new String[] {"com.example.mail", "com.example.mailbox"}) {
            AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"" + pkg + "\",\"name\":\"Mail\",\"type\":\"app\"}"));
            AppItem item = AppItem.createFromInfo(info, true);
            item.setLastUseTime(3000L);
            AppManager.getInstance().putAppItem(item);
        }
        JumpSwichSettingsActivity activity = Robolectric.buildActivity(JumpSwichSettingsActivity.class,
                SettingsScreens.openedByThePlatform(JumpSwichSettingsActivity.class)).setup().get();
        Finger.tap(row(activity, "com.example.mailbox"));
        JSONArray blackList = null;
        for (int i = 0; i < 50 && (blackList == null || !blackList.toString().contains("com.example.mailbox")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            blackList = ConfigManager2.getInstance(activity).getJSONArray("local_url_black_List");
        }

        activity = Robolectric.buildActivity(JumpSwichSettingsActivity.class,
                SettingsScreens.openedByThePlatform(JumpSwichSettingsActivity.class)).setup().get();
        PreferenceCategory apps = (PreferenceCategory) activity.findPreferenceByKey("jump_settings_list");
        int shown = 0;
        for (int i = 0; i < apps.getPreferenceCount(); i++) {
            AppItemCheckBoxPreference app = (AppItemCheckBoxPreference) apps.getPreference(i);
            if (app.getUrl().startsWith("com.example.mail")) {
                assertEquals(app.getUrl(), "com.example.mail".equals(app.getUrl()), app.isChecked());
                shown++;
            }
        }
        assertEquals(2, shown);
    }

    /** The row of the switch with that key, or of the app with that package, as it lies in the list. */
    private static View row(JumpSwichSettingsActivity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.getListView();
        PreferenceCategory apps = (PreferenceCategory) activity.findPreferenceByKey("jump_settings_list");
        androidx.preference.Preference preference = activity.findPreferenceByKey(key);
        for (int i = 0; preference == null; i++) {
            if (((AppItemCheckBoxPreference) apps.getPreference(i)).getUrl().equals(key)) {
                preference = apps.getPreference(i);
            }
        }
        int at = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.scrollToPosition(at);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(at).itemView;
    }
}
