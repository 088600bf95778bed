package com.vivo.hybrid.main.activity.faq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.vivo.hybrid.main.activity.faq.app.AppFaqActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help in a running quick app opens the FAQ page of quick apps for that app. */
@RunWith(RobolectricTestRunner.class)
public class AppFaqActivityTest {

    @Test
    public void opensTheQuickAppFaqPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppFaqActivity.class)
                .putExtra("EXTRA_APP", "com.example.demo").putExtra("EXTRA_RPK_NAME", "Demo")
                .putExtra("EXTRA_RPK_VERSION", "3").putExtra("open_type", "1");
        AppFaqActivity activity = Robolectric.buildActivity(AppFaqActivity.class, intent).setup().get();
        assertTrue(shadowOf(activity.webView.getSystemWebView()).getLastLoadedUrl().contains("appCode=fastApplication"));
    }
}
