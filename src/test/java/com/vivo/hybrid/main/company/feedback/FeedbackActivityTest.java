package com.vivo.hybrid.main.company.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.hybrid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.brivirel.cache.PackageCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback form names the app and takes a submit only with content and a valid contact. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void formNamesTheAppAndValidatesTheContact() throws Exception {
        File dir = PackageCache.getInstance(RuntimeEnvironment.getApplication()).getCachedPackage("com.example.fb").getPackageDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "manifest.json"))) {
            out.write("{\"package\":\"com.example.fb\",\"name\":\"Feedback Demo\",\"versionCode\":2,\"versionName\":\"1.1\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
                .putExtra("PARAM_PACKAGE_NAME", "com.example.fb").putExtra("PARAM_RPK_ID", 7L);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        assertEquals("Feedback Demo", ((TextView) activity.findViewById(R.id.feedback_app_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("the page is blank");
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("1234");
        assertFalse(activity.findViewById(R.id.submit_feedback_btn).isEnabled());
        ((EditText) activity.findViewById(R.id.feedback_contact)).setText("12345");
        assertTrue(activity.findViewById(R.id.submit_feedback_btn).isEnabled());
        assertEquals("17/200", ((TextView) activity.findViewById(R.id.input_char_count)).getText().toString());
    }
}
