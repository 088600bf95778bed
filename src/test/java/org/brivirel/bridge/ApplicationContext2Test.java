package org.brivirel.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContext2Test {

    /** internal:// uris name files of the app's own directories, never outside them. */
    @Test
    public void mapsInternalUrisIntoTheAppsOwnDirectories() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationContext2 app = new ApplicationContext2(context, "com.example.one");
        ApplicationContext2 other = new ApplicationContext2(context, "com.example.two");

        Uri file = app.getUnderlyingUri("internal://files/a/b.txt");
        assertEquals(new File(app.getFilesDir(), "a/b.txt").getPath(), file.getPath());
        assertEquals(new File(app.getCacheDir(), "c.png").getPath(),
                app.getUnderlyingUri("internal://cache/c.png").getPath());
        assertNotEquals(app.getFilesDir(), other.getFilesDir());
        assertNull(app.getUnderlyingUri("internal://files/../../x"));
        assertNull(app.getUnderlyingUri("internal://nosuch/x"));
        assertNull(app.getUnderlyingUri("http://example.com/x"));
    }
}
