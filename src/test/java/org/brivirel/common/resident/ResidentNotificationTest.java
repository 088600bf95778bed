package org.brivirel.common.resident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.main.resident.VivoResidentService;
import com.vivo.hybrid.runtime.adapter.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    /**
     * Binds the first slot's service as the system does, builds the notification of the app and
     * shows it; returns the tips line of the foreground notification's custom views.
     */
    private String showAndReadTips(Set<String> requests) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseAppInfo appInfo = BaseAppInfo.fromManifest(new JSONObject()
                .put("package", "com.example.recorder").put("name", "Recorder"));
        Intent bind = new Intent(app, VivoResidentService.ResidentService0.class);
        ServiceController<VivoResidentService.ResidentService0> controller =
                Robolectric.buildService(VivoResidentService.ResidentService0.class, bind).create();
        VivoResidentService service = controller.get();
        ResidentService.BaseResidentBinder binder = (ResidentService.BaseResidentBinder) service.onBind(bind);

        binder.createNotification(service, appInfo, "Recording", requests);
        assertTrue(binder.updateNotificationText(appInfo, "Recording", requests));

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(binder.getNotificationId("com.example.recorder"), shadowOf(service).getLastForegroundNotificationId());
        assertEquals(R.layout.resident_notify_remotes, shown.contentView.getLayoutId());
        View views = shown.contentView.apply(app, null);
        assertEquals("Recording",
                ((TextView) views.findViewById(R.id.tv_resident_notify_features)).getText().toString());
        return ((TextView) views.findViewById(R.id.tv_resident_notify_tips)).getText().toString();
    }

    /** An app that records in the background gets an ongoing notification naming the recording. */
    @Test
    public void recordingAppShowsResidentNotificationWithRecordTips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.resident_notification_desc_one, "Recorder",
                        app.getString(R.string.resident_record)),
                showAndReadTips(Collections.singleton("system.record")));
    }

    /** A request the service has no wording for gives the generic text of the app. */
    @Test
    public void unknownRequestGivesGenericTips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.resident_notification_desc, "Recorder"),
                showAndReadTips(Collections.singleton("system.network")));
    }

    /** The power line that the service turns on for a running app reads as a notice, not a blank. */
    @Test
    public void powerLineShowsItsNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseAppInfo appInfo = BaseAppInfo.fromManifest(new JSONObject().put("package", "com.example.recorder").put("name", "Recorder"));
        Intent bind = new Intent(app, VivoResidentService.ResidentService0.class);
        VivoResidentService service =
                Robolectric.buildService(VivoResidentService.ResidentService0.class, bind).create().get();
        ResidentService.BaseResidentBinder binder = (ResidentService.BaseResidentBinder) service.onBind(bind);
        binder.createNotification(service, appInfo, "Recording", Collections.singleton("system.record"));
        binder.showPowerSaving(appInfo);

        TextView power = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null)
                .findViewById(R.id.tv_resident_notify_power);
        assertEquals(View.VISIBLE, power.getVisibility());
        assertEquals(app.getString(R.string.resident_notify_power), power.getText().toString());
    }

    /**
     * An app of launcher slot 0 that asks its resident manager to run in the background gets
     * the ongoing notification of its slot's resident service.
     */
    @Test
    public void residentManagerShowsTheNotificationOfItsSlotsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName() + ":Launcher0");
        try {
            Intent bind = new Intent().setClassName(app, VivoResidentService.ResidentService0.class.getName());
            VivoResidentService service = Robolectric.buildService(
                    VivoResidentService.ResidentService0.class, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, VivoResidentService.ResidentService0.class), service.onBind(bind));
            BaseAppInfo appInfo = BaseAppInfo.fromManifest(new JSONObject()
                    .put("package", "com.example.recorder").put("name", "Recorder"));

            new ResidentManager().startResident(app, appInfo, "Recording", Collections.singleton("system.record"));
            shadowOf(Looper.getMainLooper()).idle();

            Notification shown = shadowOf(service).getLastForegroundNotification();
            View views = shown.contentView.apply(app, null);
            assertEquals("Recording",
                    ((TextView) views.findViewById(R.id.tv_resident_notify_features)).getText().toString());
        } finally {
            setProcessName(null);
        }
    }

    private static void setProcessName(String name) throws Exception {
        ShadowApplication.setProcessName(name);
        Field cached = ProcessUtils2.class.getDeclaredField("sProcessName");
        cached.setAccessible(true);
        cached.set(null, null);
    }
}
