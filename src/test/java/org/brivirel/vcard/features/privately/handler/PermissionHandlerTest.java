package org.brivirel.vcard.features.privately.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import org.brivirel.model.AppInfo;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HostProxy;
import org.brivirel.vcard.bridge.RequestContext;
import org.brivirel.vcard.permission.PermissionManager;
import org.brivirel.vcard.render.jsruntime.multiprocess.ServiceCallback;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The permission settings a card page changes for an installed quick app. */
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

    /** Turning one permission of an app on grants that one; the app's other permission stays denied. */
    @Test
    public void enablingOnePermissionGrantsThatOneAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder server = Robolectric.buildService(HybridServerService.class).create().get()
                .onBind(new Intent("com.vivo.hybrid.main.BindHybrid"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HybridServerService.class), server);
        AppInfo info = (AppInfo) BaseAppInfo.fromManifest(new JSONObject("{\"package\":\"com.example.permissions\",\"name\":\"Shop\",\"type\":\"app\"}"));
        AppManager.getInstance().putAppItem(AppItem.createFromInfo(info, true));
        final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionManager.updatePermissions(page, "com.example.permissions", new String[]{"camera", "location"}, false);
        final List<Integer> answers = new CopyOnWriteArrayList<>();
        RequestContext request = new RequestContext();
        request.setRawParams(new JSONObject("{\"packageName\":\"com.example.permissions\",\"permission\":\"camera\",\"enable\":true}"));
        request.setCallback(new BridgeCallback((ServiceCallback) null, "1") {
            @Override
            public void callback(BridgeResponse response) {
                answers.add(response.getCode());
            }
        });
        request.setNativeInterface(new HostProxy(null) {
            @Override
            public Activity getActivity() {
                return page;
            }
        });

        PermissionHandler.enablePermission(request);
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(BridgeResponse.CODE_SUCCESS), answers);
        assertEquals(Map.of("camera", PackageManager.PERMISSION_GRANTED, "location", PackageManager.PERMISSION_DENIED),
                PermissionManager.getPermissions(page, "com.example.permissions"));
    }
}
