package com.vivo.hybrid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionService;
import com.vivo.hybrid.game.runtime.distribution.task.PackageTask;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.blocker.FrequencyBlocker;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.ShortcutUtils2;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.render.RootView;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A quick app's deep link or a tapped desktop shortcut reaches the dispatcher, whose launch
 * chain hands the app and its page to a launcher slot and closes the dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatcherLaunchTest {

    /** Starts the activity the intent resolves to, as Android does for an intent with no component. */
    private static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull(info);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, new Intent(intent).setClassName(app, info.activityInfo.name))
                .setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Intent nextStarted(Activity dispatcher) {
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void deepLinkIsHandedOnByTheLaunchChain() throws Exception {
        Activity dispatcher = start(new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/com.example.demo/page")));
        Intent next = nextStarted(dispatcher);
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().startsWith("com.vivo.hybrid.LauncherActivity$Launcher"));
        assertEquals("com.example.demo", next.getStringExtra("EXTRA_APP"));
        assertEquals("/page", next.getStringExtra("EXTRA_PATH"));
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void pinnedShortcutOpensItsAppInALauncherSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        assertTrue(ShortcutUtils2.installShortcut(app, "com.example.pinned", "Pinned", null, null));
        // the launches of the tests before came from the same source a moment ago
        ReflectionHelpers.<Map<?, ?>>getStaticField(FrequencyBlocker.class, "lastStartRecords").clear();

        Activity dispatcher = start(shortcuts.getPinnedShortcuts().get(0).getIntent());
        Intent next = nextStarted(dispatcher);
        assertTrue(next.getComponent().getClassName().startsWith("com.vivo.hybrid.LauncherActivity$Launcher"));
        assertEquals("com.example.pinned", next.getStringExtra("EXTRA_APP"));
    }

    @Test
    public void gameShortcutOpensItsGameInAGameSlot() throws Exception {
        // the game launch binds the game distribution service
        Application app = RuntimeEnvironment.getApplication();
        GameDistributionService service = Robolectric.buildService(GameDistributionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDistributionService.class), service.onBind(new Intent()));
        Intent tap = new Intent("com.vivo.hybrid.action.gamecenter.LAUNCH")
                .setPackage("com.vivo.hybrid").putExtra("EXTRA_APP", "com.example.minigame");
        Activity dispatcher = start(tap);
        Intent next = nextStarted(dispatcher);
        assertTrue(next.getComponent().getClassName().startsWith("com.vivo.hybrid.qgame.GameLauncherActivity$Game"));
        assertEquals("com.example.minigame", next.getStringExtra("EXTRA_APP"));
        // the game's install (no game server answers here) ends in this test: its failure reports,
        // seconds later, would otherwise reach the SDK singleton of a later test. It runs in the
        // service the process's game distribution manager is bound to, which may be an earlier test's
        for (int i = 0; i < 300 && Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> PackageTask.class.getName().equals(frame.getClassName()))); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void firstLaunchInstallsTheAppFromTheServerAndOpensItsPage() throws Exception {
        // the process's package cache and app manager start with this test's app
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AppManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageCache.class, "sInstance", null);
        AppManager.getInstance();
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String base = "http://localhost:" + server.getAddress().getPort();
        answers.put("/first.rpk", LocalServer.rpk("{\"package\":\"com.example.first\",\"name\":\"First\",\"versionCode\":1,"
                + "\"router\":{\"entry\":\"Demo\",\"pages\":{\"Demo\":{\"component\":\"index\"},"
                + "\"Detail\":{\"component\":\"index\"}}}}"));
        answers.put("/interfaces/rpk/download", ("{\"code\":0,\"value\":{\"package_name\":\"com.example.first\","
                + "\"version_code\":1,\"download_url\":\"" + base + "/first.rpk\"}}").getBytes("UTF-8"));
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = base + "/interfaces/rpk/download";
        // the launches of the tests before came from the same source a moment ago
        ReflectionHelpers.<Map<?, ?>>getStaticField(FrequencyBlocker.class, "lastStartRecords").clear();
        try {
            Intent next = nextStarted(start(new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/com.example.first/Detail"))));
            // the main process's install, before the slot starts its own
            for (int i = 0; i < 200 && DistributionManager.getInstance().getStatus("com.example.first")
                    != DistributionManager.APP_STATUS_READY; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(DistributionManager.APP_STATUS_READY, DistributionManager.getInstance().getStatus("com.example.first"));

            Activity slot = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // the slot was started while the app was not ready (APP_STATUS 0): it opens the page once
            // its own install call ends
            RootView rootView = null;
            for (int i = 0; i < 200 && (rootView == null || rootView.getCurrentPage() == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                rootView = find(slot.getWindow().getDecorView());
            }
            assertEquals("/Detail", rootView.getCurrentPage().getPath());
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }


    private static RootView find(View view) {
        if (view instanceof RootView) {
            return (RootView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RootView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
