package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;

import com.torviria.widget.dialog.o;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.model.AppInfo;
import org.brivirel.model.b_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J18: the jump page lists a switch per used app; the master switch, confirmed off, stops all jumps. */
@RunWith(RobolectricTestRunner.class)
public class JumpSwichSettingsActivityTest {

    @Test
    public void masterSwitchOffConfirmedDisablesTheJumpsAndTheAppSwitches() throws Exception {
        AppPrefs.setUrlServiceSwitch(RuntimeEnvironment.getApplication(), true);
        AppInfo info = (AppInfo) b_2.b(new JSONObject("{\"package\":\"com.example.jump\",\"name\":\"Jump\",\"type\":\"app\"}"));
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
        ((o) ShadowDialog.getLatestDialog()).getButton(-1).performClick();

        assertFalse(all.isChecked());
        assertFalse(list.isEnabled());
        // AppPrefs writes on a pool thread.
        for (int i = 0; i < 2000 && AppPrefs.isUrlServiceSwitch(activity); i++) {
            Thread.sleep(10);
        }
        assertFalse(AppPrefs.isUrlServiceSwitch(activity));
    }
}
