package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A shared document opens in the docs quick app; a file outside external storage is refused. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileActivityTest {

    /** Another app's VIEW of a .docx, started on the activity it resolves to. */
    private static OpenFileActivity open(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri),
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(OpenFileActivity.class.getName(), info.activityInfo.name);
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
