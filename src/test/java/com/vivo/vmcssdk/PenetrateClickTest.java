package com.vivo.vmcssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * A click on a pass-through message's notification reaches the receiver the manifest names: a
 * link for this app opens here, a link for an app that is not installed opens its page in the
 * app store.
 */
@RunWith(RobolectricTestRunner.class)
public class PenetrateClickTest {

    private Intent click(Application app, String type, String content, String pkg) {
        Intent intent = new Intent(app, PenetrateMessageBroadcastReceiver.class);
        intent.putExtra("skipClientType", type);
        intent.putExtra("skipContent", content);
        intent.putExtra("skipClientPackage", pkg);
        intent.putExtra("templateId", "t1");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void clickOpensLinkHereOrStorePageOfMissingApp() {
        Application app = RuntimeEnvironment.getApplication();

        Intent here = click(app, "0", "hap://app/com.example.game/detail", null);
        assertEquals(app.getPackageName(), here.getPackage());
        assertEquals(Intent.ACTION_VIEW, here.getAction());
        assertEquals("hap://app/com.example.game/detail", here.getDataString());

        Intent store = click(app, "1", "shop://item/1", "com.example.shop");
        assertEquals("com.evmerel.appstore", store.getPackage());
        assertEquals("com.example.shop", store.getData().getQueryParameter("id"));
        Map<?, ?> param = (Map<?, ?>) store.getSerializableExtra("param");
        assertEquals(app.getPackageName(), param.get("th_name"));
    }

    @Test
    public void clickOnMessageWithoutLinkOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(click(app, "0", null, null));
    }
}
