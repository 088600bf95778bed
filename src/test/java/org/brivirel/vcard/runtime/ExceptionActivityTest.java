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
     * and Copy puts it on the clipboard.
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
        String shown = ((TextView) activity.findViewById(R.id.vcard_jsExceptionView))
                .getText().toString();
        assertTrue(shown.contains("IllegalStateException: card script failed"));

        activity.findViewById(R.id.vcard_btnCopy).performClick();
        ClipboardManager clipboard =
                (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
