package com.vivo.hybrid.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A card page of the atomic widget, as its pager's adapter makes and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class AtomicCardViewTest {

    private static void waitForChildren(AtomicCardView view, int count) throws InterruptedException {
        for (int i = 0; i < 500 && view.getChildCount() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A default card paused and resumed shows its card again, not the screenshot taken at pause. */
    @Test
    public void resumedDefaultCardDropsItsPauseScreenshot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CopyOnWriteArrayList<JSONObject> cards = new CopyOnWriteArrayList<>();
        cards.add(new JSONObject().put("widget_type", "default"));
        AtomicAppWidgetRootView.CardPageAdapter adapter = new AtomicAppWidgetRootView.CardPageAdapter(cards, 1);
        AtomicCardView view = (AtomicCardView) adapter.instantiateItem(new FrameLayout(activity), 0);
        waitForChildren(view, 1);

        view.pause(1);
        adapter.resumeCards(0);
        waitForChildren(view, 2);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(1, view.getChildCount());
        assertNotEquals("", view.getChildAt(0).getTag());
    }
}
