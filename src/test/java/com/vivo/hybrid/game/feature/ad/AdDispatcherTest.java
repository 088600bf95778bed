package com.vivo.hybrid.game.feature.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vivo.hybrid.common.util.ProcessUtils2;
import com.vivo.hybrid.game.runtime.hapjs.runtime.RuntimeActivity;
import com.vivo.mobilead.web.VivoADSDKWebView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ad's landing page opened from a game goes to the game slot's own web page screen. */
@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {

    private static void setProcessName(String name) throws Exception {
        Field field = ProcessUtils2.class.getDeclaredField("sProcessName");
        field.setAccessible(true);
        field.set(null, name);
    }

    @After
    public void tearDown() throws Exception {
        setProcessName(null);
    }

    @Test
    public void landingPageFromGameOpensTheSlotsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setProcessName(app.getPackageName() + ":Game3");
        RuntimeActivity screen = Robolectric.buildActivity(RuntimeActivity.class).create().get();

        screen.startActivity(new Intent(screen, VivoADSDKWebView.class));

        Intent started = null;
        for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(AdDispatcher.ADSDKWebViewActivity3.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getPackageName() + ":Game3",
                app.getPackageManager().resolveActivity(started, 0).activityInfo.processName);
    }
}
