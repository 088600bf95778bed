package org.dornetor.vivo.main.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtils2Test {

    /**
     * With no stored settings, the quick app center gets no common notifications but still gets
     * push; any other app gets both; a call without a type is let through.
     */
    @Test
    public void defaultSettingsDecidePerPackageAndType() {
        Context context = RuntimeEnvironment.getApplication();

        assertFalse(NotificationUtils2.isNotificationEnabled(context, "com.quickapp.center", "notification"));
        assertTrue(NotificationUtils2.isNotificationEnabled(context, "com.quickapp.center", "push"));
        assertTrue(NotificationUtils2.isNotificationEnabled(context, "org.example.app", "notification"));
        assertTrue(NotificationUtils2.isNotificationEnabled(context, "org.example.app", null));
    }
}
