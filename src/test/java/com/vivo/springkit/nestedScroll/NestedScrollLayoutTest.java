package com.vivo.springkit.nestedScroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A list pulled past its top inside a NestedScrollLayout (the game's recommend list, the settings
 * screens) is stretched by the unconsumed scroll and, once the finger lifts, springs back to rest
 * over several frames rather than jumping.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedScrollLayoutTest {

    @Test
    public void stretchSpringsBackAfterRelease() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        NestedScrollLayout layout = new NestedScrollLayout(app, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        View content = new View(app);
        layout.addView(content);
        parent.addView(layout);
        layout.onFinishInflate();

        assertTrue(layout.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL));
        layout.onNestedScroll(content, 0, 0, 0, -60);
        float stretched = content.getTranslationY();
        assertEquals(60f, stretched, 0.5f);

        layout.onStopNestedScroll(content);
        int frames = 0;
        boolean between = false;
        while (frames < 300 && Math.abs(content.getTranslationY()) > 0.5f) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
            float y = content.getTranslationY();
            between |= y > 1 && y < stretched - 1;
            frames++;
        }
        assertEquals(0f, content.getTranslationY(), 0.5f);
        assertTrue("sprang back in " + frames + " frames", between && frames > 3);
    }
}
