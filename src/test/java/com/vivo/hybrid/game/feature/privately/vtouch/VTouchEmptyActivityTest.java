package com.vivo.hybrid.game.feature.privately.vtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A game's VTouch call opens the landscape host screen, which opens VTouch for a result and
 * hands that result back to the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class VTouchEmptyActivityTest {

    @Test
    public void vTouchIsOpenedForResultAndItsAnswerReachesTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final String[] result = new String[1];
        VTouchManagerProxy proxy = VTouchManagerProxy.getInstance().launchActivity("landscape");
        proxy.setCallback(new Callback() {
            @Override
            public void vTouchCallback(String answer) {
                result[0] = answer;
            }
        });
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.EmptyLandscapeActivity.class.getName(), host.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(host, 0));

        // the VTouch app is installed
        ComponentName vtouch = new ComponentName("com.vivo.vtouch", "com.vivo.vtouch.Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vtouch);
        IntentFilter filter = new IntentFilter("vivo.intent.action.vtouch.launcher");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vtouch");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vtouch, filter);

        Activity screen = Robolectric.buildActivity(EmptyActivity.EmptyLandscapeActivity.class, host).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Uri.parse("vtouch://vivo.vtouch.com/launcher?id=cutepet"), opened.intent.getData());
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("data", "pet ready"));

        JSONObject answer = new JSONObject(result[0]);
        assertEquals(0, answer.getInt("code"));
        assertEquals("pet ready", answer.getString("content"));
        assertTrue(screen.isFinishing());
    }
}
