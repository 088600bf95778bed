package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J08: a shared document opens in the docs quick app; a file outside external storage is refused. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileActivityTest {

    private static OpenFileActivity open(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(OpenFileActivity.class, view).setup().get();
    }

    @Test
    public void qqFileInExternalStorageOpensTheDocsApp() throws Exception {
        String external = Environment.getExternalStorageDirectory().getCanonicalPath();
        OpenFileActivity activity = open("content://com.tencent.mobileqq.fileprovider/external_files"
                + external + "/report.docx");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("hap://app/com.hap.wps.docs/openFile"));
        assertTrue(Uri.decode(next.getDataString()).endsWith("internal://tmp/openFile" + external + "/report.docx"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileOutsideExternalStorageIsRefused() {
        OpenFileActivity activity = open("content://com.tencent.mobileqq.fileprovider/external_files/data/secret.docx");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("open file failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
