package com.vivo.mobilead.manager;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTrackerTest {

    /**
     * The tracker hears the app's activities: once a second activity is created on top of the
     * first, the first is no longer the top one.
     */
    @Test
    public void activityCreatedLaterIsOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        VivoAdManager.getInstance().init(app);
        // the process's tracker was made for an earlier test's application
        ForegroundTracker tracker = ReflectionHelpers.callConstructor(ForegroundTracker.class);
        Activity first = Robolectric.buildActivity(FirstActivity.class).create().get();
        Robolectric.buildActivity(SecondActivity.class).create();

        assertFalse(tracker.isTopActivity(first));
    }

    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }
}
