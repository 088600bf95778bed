package com.vivo.hybrid.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.HybridServerService;
import com.vivo.hybrid.main.remote.RequestExecutor;

import java.lang.reflect.Field;

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web app's system.notification call reaches the platform's server, which shows the notice. */
@RunWith(RobolectricTestRunner.class)
public class ChimeraNotificationTest {

    /** The SDK is a process-wide singleton: each test starts with a new one. */
    @Before
    @After
    public void disconnect() throws Exception {
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RequestExecutor.getInstance().clear();
    }

    @Test
    public void showNotificationPostsTheAppsNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder server = Robolectric.buildService(HybridServerService.class).create().get()
                .onBind(new Intent("com.vivo.hybrid.main.BindHybrid"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HybridServerService.class), server);
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.app\",\"name\":\"Shop\",\"type\":\"app\"}"));
        AppManager.getInstance().putAppItem(AppItem.createFromInfo(info, true));
        WebFeatureCalls calls = new WebFeatureCalls();

        calls.call("system.notification", "showNotification",
                "{\"contentTitle\":\"Order shipped\",\"contentText\":\"Arrives Friday\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        for (int i = 0; i < 500 && notice == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification shown : shadowOf(manager).getAllNotifications()) {
                if ("Order shipped".equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                    notice = shown; // the app's notice; the other is its group's summary
                }
            }
        }
        assertNotNull(notice);
        assertEquals("Arrives Friday", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.example.app", notice.getGroup());
    }
}
