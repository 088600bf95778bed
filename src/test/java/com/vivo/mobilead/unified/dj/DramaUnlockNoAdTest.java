package com.vivo.mobilead.unified.dj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.CompositeListener;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.drama.DramaDetailActivityDispatcher;
import com.vivo.hybrid.drama.DramaManager;
import com.vivo.hybrid.drama.VDJDetailActivity;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.AppContextHolder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.runtime.RuntimeActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The short-drama detail screen DramaManager.openDrama opens for a quick app, in its launcher
 * slot's screen or, in the main process, as it is. An episode with no unlock record is locked:
 * the page's lock query is answered "locked" and the unlock dialog offers a rewarded video; with
 * no ad server the SDK's "no ad" answer reaches the app's onRewardedAdError listener. The player
 * page (assets/index.html) is loaded once the episode's detail comes, and told the episode to play.
 */
@RunWith(RobolectricTestRunner.class)
public class DramaUnlockNoAdTest {

    private static class Recorder extends Callback2 {
        Response2 response;

        Recorder() {
            super(null, "cb-1", null);
        }

        @Override
        public void callback(Response2 response) {
            this.response = response;
        }
    }

    @After
    public void tearDown() throws Exception {
        org.brivirel.ActivityStartHook.setInterceptor((org.brivirel.ActivityStartHook.Interceptor) null);
        org.brivirel.d.LauncherClients.unregister(DramaDetailActivityDispatcher.getLauncherClient());
        setProcessName(null);
    }

    private static void setProcessName(String name) throws Exception {
        ShadowApplication.setProcessName(name);
        Field cached = ProcessUtils2.class.getDeclaredField("sProcessName");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /** openDrama {dramaId: 7, index, adUnitId} from the page of host: the screen it starts. */
    private static Intent openDrama(Activity host, int index) throws Exception {
        Request2 open = new Request2();
        open.setAction("openDrama")
                .setRawParams("{\"dramaId\": 7, \"index\": " + index + ", \"adUnitId\": \"drama-reward-slot\"}")
                .setNativeInterface(new NativeInterface(new HybridManager(host, null)));
        DramaManager.getInstance().openDrama(open);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void inTheMainProcessTheDetailScreenOpensAsItIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName());
        Intent started = openDrama(Robolectric.buildActivity(Activity.class).setup().get(), 6);

        assertEquals(VDJDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        VDJDetailActivity activity = Robolectric.buildActivity(VDJDetailActivity.class, started).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DramaDetailFragment);
    }

    @Test
    public void thePlayerPageLoadsAndIsGivenTheEpisodeToPlay() throws Exception {
        byte[] detail = ("{\"code\": 1, \"data\": {\"shortplayId\": 7, \"index\": 2, \"total\": 8,"
                + " \"playUrl\": \"http://127.0.0.1/2.mp4\"}}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = LocalServer.http(java.util.Collections.singletonMap("/detail", detail));
        AdEventModel.useTestServer("http://127.0.0.1:" + server.getAddress().getPort() + "/detail");
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppContextHolder.setAppContext(app); // as the ad SDK's init sets it
            setProcessName(app.getPackageName());
            Intent started = openDrama(Robolectric.buildActivity(Activity.class).setup().get(), 2);
            VDJDetailActivity activity = Robolectric.buildActivity(VDJDetailActivity.class, started).setup().get();
            DramaDetailFragment fragment = (DramaDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
            WebView webView = (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
            for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("file:///android_asset/index.html?shortId=7&index=2", shadowOf(webView).getLastLoadedUrl());
            try (InputStream page = activity.getAssets().open("index.html")) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("function callH5("));
            }

            // the page's calls: on load getEpisodeInfo, answered with callH5(1, 2, detail); then, as
            // the episode is free (isLock {"data": false}), it plays the detail's playUrl
            DJJsInterfaceImpl page = (DJJsInterfaceImpl) shadowOf(webView).getJavascriptInterface("djAdScript");
            page.getEpisodeInfo(2);
            shadowOf(Looper.getMainLooper()).idle();
            String call = shadowOf(webView).getLastEvaluatedJavascript();
            assertTrue(call, call.startsWith("javascript:callH5(1,2,{\"data\":")
                    && call.contains("\"playUrl\":\"http:\\/\\/127.0.0.1\\/2.mp4\""));
            assertEquals(false, new JSONObject(page.isLock(2)).getBoolean("data"));
        } finally {
            server.stop(0);
            AdEventModel.useTestServer(null);
        }
    }

    @Test
    public void aDramaTheServerDoesNotServeGivesThePageItsErrorState() throws Exception {
        HttpServer server = LocalServer.http(java.util.Collections.emptyMap());
        AdEventModel.useTestServer("http://127.0.0.1:" + server.getAddress().getPort() + "/detail");
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppContextHolder.setAppContext(app); // as the ad SDK's init sets it
            setProcessName(app.getPackageName());
            Intent started = openDrama(Robolectric.buildActivity(Activity.class).setup().get(), 3);
            VDJDetailActivity activity = Robolectric.buildActivity(VDJDetailActivity.class, started).setup().get();
            DramaDetailFragment fragment = (DramaDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
            WebView webView = (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
            for (int i = 0; i < 100 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // the failed request (404) loads the page and calls nothing into it before it has loaded
            assertEquals("file:///android_asset/index.html?shortId=7&index=3", shadowOf(webView).getLastLoadedUrl());
            assertNull(shadowOf(webView).getLastEvaluatedJavascript());

            // the loaded page's first call is answered with the episode state and no detail, which
            // the page shows as its failure text
            DJJsInterfaceImpl page = (DJJsInterfaceImpl) shadowOf(webView).getJavascriptInterface("djAdScript");
            page.getEpisodeInfo(3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:callH5(1,3,null);", shadowOf(webView).getLastEvaluatedJavascript());
        } finally {
            server.stop(0);
            AdEventModel.useTestServer(null);
        }
    }

    @Test
    public void lockedEpisodeOffersAVideoAndNoAdReachesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder onRewardedAdError = new Recorder();
        Request2 listen = new Request2();
        listen.setAction("onRewardedAdError").setJsCallback("cb-1").setCallback(onRewardedAdError);
        DramaManager.getInstance().addCallback(listen);

        // a quick app's page in launcher slot 0, with the hook its process's start sets (AppRuntime)
        setProcessName(app.getPackageName() + ":Launcher0");
        CompositeListener hookChain = new CompositeListener();
        hookChain.addListener(new DramaDetailActivityDispatcher());
        org.brivirel.ActivityStartHook.setInterceptor(hookChain);
        org.brivirel.d.LauncherClients.register(DramaDetailActivityDispatcher.getLauncherClient());
        Intent intent = openDrama(Robolectric.buildActivity(RuntimeActivity.class).setup().get(), 6);
        assertEquals(DramaDetailActivityDispatcher.VVDramaDetailActivity0.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DramaDetailActivityDispatcher.VVDramaDetailActivity0 activity =
                Robolectric.buildActivity(DramaDetailActivityDispatcher.VVDramaDetailActivity0.class, intent)
                        .setup().get();
        DramaDetailFragment fragment = (DramaDetailFragment) activity.getSupportFragmentManager()
                .getFragments().get(0);

        assertEquals(true, new JSONObject(fragment.isLock(6)).getBoolean("data"));
        Dialog dialog = null;
        for (int i = 0; i < 100 && !(dialog instanceof RewardUnlockDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof RewardUnlockDialog);
        findWatchButton(dialog.getWindow().getDecorView()).performClick();

        for (int i = 0; i < 100 && onRewardedAdError.response == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(onRewardedAdError.response);
        JSONObject error = (JSONObject) onRewardedAdError.response.getContent();
        assertTrue(error.getString("errMsg"), error.getString("errMsg").contains("real errorCode: 402"));
    }

    /** The detail screen's back mark shows its picture, and a finger on it closes the screen. */
    @Test
    public void theBackMarkShowsAndAFingerOnItClosesTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName());
        Intent started = openDrama(Robolectric.buildActivity(Activity.class).setup().get(), 6);
        VDJDetailActivity activity = Robolectric.buildActivity(VDJDetailActivity.class, started).setup().get();
        ImageView back = (ImageView) ((ViewGroup) activity.getSupportFragmentManager().getFragments().get(0)
                .getView()).getChildAt(1);
        assertNotNull(back.getDrawable());
        Finger.tap(back);
        assertTrue(activity.isFinishing());
    }

    private static Button findWatchButton(View view) {
        if (view instanceof Button && "观看激励视频".contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findWatchButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
