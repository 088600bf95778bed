package org.brivirel.vcard.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExceptionActivityTest {

    /**
     * The card error screen, opened through its manifest entry, shows the exception's stack trace,
     * under a bar with the screen's name, and Copy puts it on the clipboard.
     */
    @Test
    public void showsAndCopiesTheStackTrace() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExceptionActivity.showError(host, new IllegalStateException("card script failed"));
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals(ExceptionActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<ExceptionActivity> controller =
                Robolectric.buildActivity(ExceptionActivity.class, intent);
        ExceptionActivity activity = controller.setup().get();
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            ExceptionActivity shown = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().visible().get();
            assertEquals(qualifiers, "Error details", shown.getSupportActionBar().getTitle());
            int[] bar = new int[2];
            int[] trace = new int[2];
            shown.findViewById(androidx.appcompat.R.id.action_bar).getLocationInWindow(bar);
            shown.findViewById(R.id.vcard_jsExceptionView).getLocationInWindow(trace);
            assertTrue(qualifiers, trace[1] >= bar[1] + shown.getSupportActionBar().getHeight());
        }
        String shown = ((TextView) activity.findViewById(R.id.vcard_jsExceptionView))
                .getText().toString();
        assertTrue(shown.contains("IllegalStateException: card script failed"));

        activity.findViewById(R.id.vcard_btnCopy).performClick();
        ClipboardManager clipboard =
                (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
