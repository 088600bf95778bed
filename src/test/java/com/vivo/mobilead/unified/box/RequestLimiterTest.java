package com.vivo.mobilead.unified.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.mobilead.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLimiterTest {

    /**
     * A box ad request is refused until more than the interval (5 s by default) has passed since
     * the last one.
     */
    @Test
    public void refusesWithinIntervalAllowsAfter() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
        RequestLimiter limiter = RequestLimiter.getInstance();

        limiter.setLastRequestTime(System.currentTimeMillis());
        assertFalse(limiter.isRequestAllowed());

        limiter.setLastRequestTime(System.currentTimeMillis() - 5_000);
        assertFalse(limiter.isRequestAllowed());

        limiter.setLastRequestTime(System.currentTimeMillis() - 6_100);
        assertTrue(limiter.isRequestAllowed());
    }
}
