package com.vivo.hybrid.main.traffic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.common.webview.WebviewConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The security app's broadcast that data usage passed its threshold turns on the data-saving
 * web config (the background timers of web views are paused), through the receiver the manifest
 * registers for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageExcessReceiverTest {

    @Test
    public void dataUsageExcessTurnsOnTheDataSavingConfig() {
        Context context = RuntimeEnvironment.getApplication();
        WebviewConfigManager.getInstance().setEnabled(false);
        WebviewConfigManager.getInstance().setFeatureEnabled(context, false);

        // addressed to the package, as a manifest receiver takes no implicit broadcast (API 26 on)
        context.sendBroadcast(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS").setPackage(context.getPackageName())
                .putExtra("cur_usage", 2048L).putExtra("threshold", 1024L).putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WebviewConfigManager.getInstance().isEnabled());
        assertTrue(WebviewConfigManager.getInstance().isFeatureEnabled(context));
    }

    @Test
    public void anotherActionLeavesTheConfigOff() {
        Context context = RuntimeEnvironment.getApplication();
        WebviewConfigManager.getInstance().setEnabled(false);
        WebviewConfigManager.getInstance().setFeatureEnabled(context, false);

        new DataUsageExcessReceiver().onReceive(context, new Intent("com.iqoo.secure.action.DATA_USAGE_NORMAL"));

        assertFalse(WebviewConfigManager.getInstance().isEnabled());
        assertFalse(WebviewConfigManager.getInstance().isFeatureEnabled(context));
    }
}
