package com.vivo.hybrid.main.traffic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.common.webview.WebviewConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21: the security app's 'data usage exceeded' broadcast turns the data-saving web config on. */
@RunWith(RobolectricTestRunner.class)
public class DataUsageExcessReceiverTest {

    @Test
    public void excessBroadcastEnablesDataSaving() {
        WebviewConfigManager.getInstance().setEnabled(false);
        WebviewConfigManager.getInstance().setFeatureEnabled(RuntimeEnvironment.getApplication(), false);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.iqoo.secure.action.DATA_USAGE_EXCESS")
                .putExtra("cur_usage", 2048L).putExtra("threshold", 1024L).putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WebviewConfigManager.getInstance().isEnabled());
        assertTrue(AppPrefs.isWebviewBackgroundForcePauseTimer(RuntimeEnvironment.getApplication()));
    }
}
