package org.dornetor.vivo.main.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.H5PayActivity;

import org.brivirel.hook.alipay.AliPayDispatcher;
import org.dornetor.ActivityIntentRouter;
import org.dornetor.sdk.QuickAppServiceLoader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The embedding SDK loads the platform's service in the host's process, which sets up the
 * quick app's mock application there.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAppMockApplicationTest {

    /**
     * Once the SDK is initialised in the host, an embedded quick app's start of the Alipay pay
     * page is taken by the platform's hook and opened in the plugin alias, for the running app.
     */
    @Test
    public void embeddedAppsPayPageOpensInThePluginAlias() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuickAppServiceLoader.getService(host).init(host, "fingerprint");

        Intent pay = new Intent(host, H5PayActivity.class);
        assertTrue(ActivityIntentRouter.route(host, pay));

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AliPayDispatcher.class.getName() + "$PluginH5PayActivity", started.getComponent().getClassName());
        assertEquals("com.example.hybrid", started.getStringExtra("EXTRA_APP"));
    }
}
