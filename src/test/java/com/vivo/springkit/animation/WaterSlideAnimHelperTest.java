package com.vivo.springkit.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A floating window (the game pendant) dragged past the right edge and let go: slowly, it rolls
 * back edgeThreshold inside the edge; flung, it springs to the same place. Either way the end
 * listener hears one normal end.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterSlideAnimHelperTest {

    private final List<Integer> xs = new ArrayList<>();
    private final List<Boolean> ends = new ArrayList<>();

    private WaterSlideAnimHelper helper() {
        Context context = RuntimeEnvironment.getApplication();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WaterSlideAnimHelper helper = new WaterSlideAnimHelper(context, wm, 200, 200);
        helper.setSlidingRange(0, 0, 1080, 1920);
        helper.addUpdateListener((x, y, scene) -> xs.add(x));
        helper.addEndListener(canceled -> ends.add(canceled));
        return helper;
    }

    private static void touch(WaterSlideAnimHelper helper, int action, long time, float x) {
        MotionEvent ev = MotionEvent.obtain(0, time, action, x, 500, 0);
        helper.onTouchEvent(ev);
        ev.recycle();
    }

    private void dragAndRelease(WaterSlideAnimHelper helper, long stepMs, float releaseX) {
        touch(helper, MotionEvent.ACTION_DOWN, 0, 500);
        helper.onTouchDown(50, 50);
        touch(helper, MotionEvent.ACTION_MOVE, stepMs, releaseX);
        helper.onTouchMove();
        touch(helper, MotionEvent.ACTION_UP, 2 * stepMs, releaseX);
        helper.onTouchUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void slowReleasePastEdgeRollsBackInside() {
        WaterSlideAnimHelper helper = helper();
        int edgeThreshold = (int) (10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5f);
        dragAndRelease(helper, 5000, 1200);
        int last = xs.get(xs.size() - 1);
        assertTrue("settled at " + last, Math.abs(last - (1080 - 200 - edgeThreshold)) <= 1);
        assertEquals(1, ends.size());
        assertEquals(false, ends.get(0));
    }

    @Test
    public void flingPastEdgeSpringsInside() {
        WaterSlideAnimHelper helper = helper();
        int edgeThreshold = (int) (10 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5f);
        dragAndRelease(helper, 20, 800);
        int last = xs.get(xs.size() - 1);
        assertTrue("fling went past the edge: " + xs, xs.stream().anyMatch(x -> x > 880));
        assertTrue("settled at " + last, Math.abs(last - (1080 - 200 - edgeThreshold)) <= 1);
        assertEquals(1, ends.size());
    }
}
