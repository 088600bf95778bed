package org.dornetor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.dornetor.RemoteInstallService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brivirel.cache.CacheManager2;
import org.brivirel.cache.PackageCache;
import org.brivirel.render.RootView;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.api.ActivityProxy;
import org.dornetor.sdk.api.QuickApp;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseQuickAppTest {

    public static class HostActivity extends BaseQuickApp {
        int failureCode;
        ActivityProxy activityProxy;

        @Override
        public QuickApp getQuickApp() {
            return null;
        }

        @Override
        public void onSuccess(ActivityProxy activityProxy) {
            this.activityProxy = activityProxy;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            failureCode = errorCode;
        }
    }

    @After
    public void tearDown() {
        QuickAppClient.getInstance().destroy();
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * A host activity asks the client for its activity proxy as it is created; the platform
     * declares its plugin version, so the client's task thread loads the engine's service and the
     * host gets its activity proxy.
     */
    @Test
    public void hostActivityGetsItsActivityProxy() throws InterruptedException {
        HostActivity activity = startHost();
        assertEquals(0, activity.failureCode);
        assertNotNull(activity.activityProxy);
    }

    private static HostActivity startHost() throws InterruptedException {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        HostActivity activity = controller.setup().get();
        for (int i = 0; i < 500 && activity.failureCode == 0 && activity.activityProxy == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * The host opens an installed app by its link through the engine's service: the view
     * takes the link's app (no "Not the correct type of url"), the platform's install service
     * answers that the app is ready, and the view opens the app on the link's page.
     */
    @Test
    public void hostOpensAnAppByItsLink() throws Exception {
        System.clearProperty("runtime.app");
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(app);
        // the app manager and the package cache are one a process: the rpk goes to this app's files
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        File rpk = new File(app.getCacheDir(), "alpha.rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(("{\"package\":\"com.example.alpha\",\"name\":\"Alpha\",\"versionCode\":1,"
                + "\"router\":{\"entry\":\"Hello\",\"pages\":{\"Hello\":{\"component\":\"index\"}}}}").getBytes("UTF-8"));
        zip.close();
        CacheManager2.getInstance(app).install("com.example.alpha", rpk.getPath());
        // the SDK's installer binds the platform's install service by its action
        Intent bind = new Intent("com.vivo.hybrid.action.INSTALL_APP").setPackage("com.vivo.hybrid")
                .addCategory(Intent.CATEGORY_DEFAULT);
        assertEquals(RemoteInstallService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RemoteInstallService.class),
                Robolectric.buildService(RemoteInstallService.class).create().get().onBind(new Intent()));
        // the SDK opens the app on a background thread, where Robolectric's animation runner
        // cannot start the loading spinner (it needs a looper); the platform's own animation can
        ShadowView.setUseRealViewAnimations(true);
        HostActivity activity = startHost();
        final List<String> answers = new CopyOnWriteArrayList<>();
        final QuickApp[] opened = new QuickApp[1];
        QuickAppServiceLoader.getService(activity).createQuickApp(activity,
                org.dornetor.sdk.util.PluginUtils.getHybridContext(activity),
                new Intent().putExtra("EXTRA_PATH", "hap://app/com.example.alpha/Hello"),
                new org.dornetor.sdk.listener.QuickAppListener() {
                    @Override
                    public void onPreloadFinish(QuickApp quickapp) {
                        answers.add("preloaded");
                        opened[0] = quickapp;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        answers.add(errorCode + " " + errorMsg);
                    }
                });
        for (int i = 0; i < 500 && (opened[0] == null || ((RootView) opened[0].getView()).getCurrentPage() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[preloaded]", answers.toString());
        assertEquals("com.example.alpha", System.getProperty("runtime.app"));
        RootView view = (RootView) opened[0].getView();
        assertEquals("com.example.alpha", view.getPackage());
        assertEquals("/Hello", view.getCurrentPage().getPath());
    }
}
