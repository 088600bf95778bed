package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.vivo.hybrid.common.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The service-card settings switch turns card recommendations on and off and tells both widget sizes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCardSettingsActivityTest {

    @Test
    public void switchStoresTheChoiceAndTellsBothWidgets() {
        // The settings screens open only for a preinstalled caller: here the system launcher.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.example.launcher";
        launcher.applicationInfo = new ApplicationInfo();
        launcher.applicationInfo.packageName = launcher.packageName;
        launcher.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(launcher);
        ActivityController<ServiceCardSettingsActivity> controller = Robolectric.buildActivity(
                ServiceCardSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceCardSettingsActivity.class));
        shadowOf(controller.get()).setCallingPackage(launcher.packageName);
        ServiceCardSettingsActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("ServiceCardSettingsActivity");
        assertNotNull(fragment);
        CheckBoxPreference cardSwitch = fragment.findPreference("hybrid_card_switch");
        boolean before = AppPrefs.isEnableHybridCard(activity);
        assertEquals(before, cardSwitch.isChecked());

        cardSwitch.performClick();

        assertEquals(!before, cardSwitch.isChecked());
        assertEquals(!before, AppPrefs.isEnableHybridCard(activity));
        List<Integer> types = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.appwidget.action.HYBRID_CARD_UPDATE".equals(intent.getAction())) {
                assertEquals(!before, intent.getBooleanExtra("hybrid_card_type", before));
                types.add(intent.getIntExtra("type", 0));
            }
        }
        assertEquals(2, types.size());
        assertTrue(types.contains(1));
        assertTrue(types.contains(2));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callerThatIsNoPreinstalledAppIsTurnedAway() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.thirdparty";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ActivityController<ServiceCardSettingsActivity> controller = Robolectric.buildActivity(
                ServiceCardSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceCardSettingsActivity.class));
        shadowOf(controller.get()).setCallingPackage(app.packageName);

        assertTrue(controller.create().get().isFinishing());
    }
}
