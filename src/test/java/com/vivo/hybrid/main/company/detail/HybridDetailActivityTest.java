package com.vivo.hybrid.main.company.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.vivo.hybrid.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail page loads the app's info; offline it shows the retry view. */
@RunWith(RobolectricTestRunner.class)
public class HybridDetailActivityTest {

    @Test
    public void offlineDetailShowsTheRetryView() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridDetailActivity.class)
                .putExtra("DETAIL_APP", "com.example.demo");
        HybridDetailActivity activity = Robolectric.buildActivity(HybridDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error_retry).getVisibility());
    }
}
