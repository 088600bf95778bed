package org.dornetor.features.sdk.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answer to the SDK's entry activity is handed on within the package, and it closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void answerIsForwardedAsPackageBroadcastAndTheEntryCloses() {
        Intent answer = new Intent().putExtra("_wxapi_command_type", 2);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();

        Application application = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        Intent forwarded = broadcasts.get(broadcasts.size() - 1);
        assertEquals("org.dornetor.broadcast.local.RESP_FROM_WEIXIN", forwarded.getAction());
        assertEquals(application.getPackageName(), forwarded.getPackage());
        Intent carried = forwarded.getParcelableExtra("key_resp_intent");
        assertEquals(2, carried.getIntExtra("_wxapi_command_type", 0));
        assertTrue(activity.isFinishing());
    }
}
