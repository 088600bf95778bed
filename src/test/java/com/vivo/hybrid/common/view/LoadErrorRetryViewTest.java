package com.vivo.hybrid.common.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vivo.hybrid.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoadErrorRetryViewTest {

    // A failed load shows the retry view; tapping it asks the owner to load again and brings the
    // progress back in its place.
    @Test
    public void failedLoadOffersRetry() {
        LoadErrorRetryView view = new LoadErrorRetryView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        AtomicInteger retries = new AtomicInteger();
        view.setRetryCallback(retries::incrementAndGet);

        view.error();
        View progress = view.findViewById(R.id.loading_progress_view);
        View retry = view.findViewById(R.id.error_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        retry.performClick();
        assertEquals(1, retries.get());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
