package org.brivirel.webviewfeature.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A web-view app's calls that hand on to other apps: the dialer with the number (refused without
 * one), the contacts app's new contact with the name, and the share chooser with the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneShareFeatureTest {

    @Test
    public void dialerContactAndShare() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        ShadowActivity activity = shadowOf(calls.activity);

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.phone", "makePhoneCall",
                "{\"phoneNumber\":\"10086\"}").getCode());
        Intent dial = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(Response2.CODE_ILLEGAL_ARGUMENT,
                calls.call("system.phone", "makePhoneCall", "{}").getCode());

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.contact", "addPhoneContact",
                "{\"firstName\":\"Lei\",\"lastName\":\"Li\",\"mobilePhoneNumber\":\"13800000000\"}")
                .getCode());
        Intent contact = activity.getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Li Lei", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.share", "share",
                "{\"title\":\"News\",\"data\":\"read this\"}").getCode());
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("read this", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
