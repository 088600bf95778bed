package com.vivo.hybrid.privately.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.HybridServerService;
import com.vivo.hybrid.main.remote.RequestExecutor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.bridge.FeatureCallback;
import org.brivirel.bridge.HybridManager;
import org.brivirel.g.AppPermissionStore;
import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The permission settings a page changes, through the platform's private feature, for an installed quick app. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHandlerTest {

    /** The SDK is a process-wide singleton: each test starts with a new one. */
    @Before
    @After
    public void disconnect() throws Exception {
        Field instance = Class.forName("com.vivo.hybrid.sdk.HybridManager2").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RequestExecutor.getInstance().clear();
    }

    /** The app this test puts into the platform's app list leaves it again. */
    @After
    public void forgetApp() {
        ReflectionHelpers.<Map<String, AppItem>>getField(AppManager.getInstance(), "appItems")
                .remove("com.example.permissions");
    }

    /** Turning a granted permission of an app off stores it as to be asked again. */
    @Test
    public void disablingOnePermissionRevokesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder server = Robolectric.buildService(HybridServerService.class).create().get()
                .onBind(new Intent("com.vivo.hybrid.main.BindHybrid"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HybridServerService.class), server);
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.permissions\",\"name\":\"Shop\",\"type\":\"app\"}"));
        AppManager.getInstance().putAppItem(AppItem.createFromInfo(info, true));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AppPermissionStore.grant(page, "com.example.permissions", new String[]{"android.permission.CAMERA"});
        final List<Integer> answers = new CopyOnWriteArrayList<>();
        ActionRequest request = new ActionRequest().setAction("enablePermission")
                .setRawParams("{\"packageName\":\"com.example.permissions\",\"permission\":\"android.permission.CAMERA\",\"enable\":false}")
                .setHybridManager(new HybridManager(page, null)).setCallback(new FeatureCallback() {
                    @Override
                    public void answer(ActionResponse response) {
                        answers.add(response.getCode());
                    }
                });

        PermissionHandler.enablePermission(request);
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(ActionResponse.CODE_SUCCESS), answers);
        assertEquals(Integer.valueOf(1),
                AppPermissionStore.getModes(page, "com.example.permissions").get("android.permission.CAMERA"));
    }
}
