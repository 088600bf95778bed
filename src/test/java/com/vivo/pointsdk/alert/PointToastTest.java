package com.vivo.pointsdk.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.ActivityLifecycleTracker;
import com.vivo.pointsdk.listener.SnackbarListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The points toast alert: shown over the current activity and dismissed after its duration,
 * with the UI listeners told; a listener's veto cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class PointToastTest {
    private final List<String> events = new ArrayList<>();
    private int answer;

    @Before
    public void setUp() {
        PointManager.getInstance().init(RuntimeEnvironment.getApplication(), "openid-1", "token-1", "session", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityLifecycleTracker().onActivityResumed(activity);
        PointManager.getInstance().addPointUiListener(listener);
    }

    @After
    public void tearDown() {
        PointManager.getInstance().removePointUiListener(listener);
    }

    private final SnackbarListener listener = new SnackbarListener() {
        @Override
        public void onStateChanged(String actionId, int eventType, int state) {
            events.add("clicked " + eventType);
        }

        @Override
        public void onRemoved(String actionId, int eventType) {
            events.add("canceled " + eventType);
        }

        @Override
        public void onShown(String actionId, int eventType) {
            events.add("shown " + eventType);
        }

        @Override
        public void onDismissed(String actionId, int eventType) {
            events.add("dismissed " + eventType);
        }

        @Override
        public int getState(String actionId, int eventType) {
            return answer;
        }
    };

    @Test
    public void toastShowsThenDismisses() {
        answer = 0;
        PointToast.create("+10 points", 1, "page", "source", "").present();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("shown 1", events.get(events.size() - 1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("dismissed 1", events.get(events.size() - 1));
    }

    @Test
    public void toastShowsAfterMovingToAnotherActivity() {
        answer = 0;
        Activity previous = ActivityLifecycleTracker.getCurrentActivity();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.onActivityResumed(next);
        tracker.onActivityStopped(previous);

        PointToast.create("+10 points", 1, "page", "source", "").present();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void vetoCancelsToast() {
        answer = -1;
        PointToast.create("+10 points", 1, "page", "source", "").present();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("canceled 1", events.get(events.size() - 1));
    }
}
