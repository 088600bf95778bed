package com.vivo.hybrid.game.main.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A whitelisted system caller opens a game's web page (on a domain the game's record lists);
 * an untrusted address closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebActivityTest {
    private static final String CALLER = "com.vivo.minigamecenter";

    @Before
    public void installTheCaller() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = CALLER;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = CALLER;
        caller.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
        MMKVUtils.getDefaultMMKV().putString("game_icp_domain", "h5.example-game.com");
    }

    /**
     * The game's reports read the device ids without the phone permission, and DeviceInfo keeps
     * what it read for the process: forgotten, so later tests read their own.
     */
    @After
    public void forgetTheDeviceIds() throws Exception {
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    @Test
    public void aTrustedPageLoadsInTheWebView() {
        GameWebActivity activity = open("https%3A%2F%2Fh5.example-game.com%2Factivity%3Fid%3D7");
        assertFalse(activity.isFinishing());
        WebView webView = findWebView(activity.findViewById(R.id.layout_web_content));
        assertEquals("https://h5.example-game.com/activity?id=7", shadowOf(webView).getLastLoadedUrl());
    }

    /** Drawn at 360x800 and at 800x360, a page that asks for the title bar lies below it. */
    @Test
    public void thePageLiesBelowItsTitleBar() {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            GameWebActivity activity = open("https%3A%2F%2Fh5.example-game.com%2Factivity%3Fhidetitle%3D0");
            shadowOf(Looper.getMainLooper()).idle();
            View bar = activity.findViewById(R.id.title_bar);
            View page = activity.findViewById(R.id.layout_web_content);
            assertTrue(size + ": bar " + bar.getHeight(), bar.isShown() && bar.getHeight() > 0);
            assertTrue(size + ": page at " + page.getTop() + ", " + page.getHeight() + " high",
                    page.getTop() >= bar.getBottom() && page.getHeight() > 0);
        }
    }

    @Test
    public void anUntrustedPageClosesTheScreen() {
        assertTrue(open("https%3A%2F%2Fevil.example.org%2F").isFinishing());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private GameWebActivity open(String encodedUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebActivity.class)
                .setData(Uri.parse("hap://game/web?gamePkg=com.example.game&url=" + encodedUrl));
        ActivityController<GameWebActivity> controller = Robolectric.buildActivity(GameWebActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(CALLER);
        return controller.setup().get();
    }
}
