package com.torviria.core.blur;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torviria.widget.toolbar.VToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The title bar's blur follows the content's scroll, as the settings pages wire it: none at the
 * top, in proportion over the first 16dp, full beyond.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewScrollBlurTest {

    @Test
    public void toolbarBlurFollowsScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final VToolbar toolbar = new VToolbar(activity);
        ScrollView scrollView = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(5000);
        scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5000));
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 2000);

        final float[] alpha = {-1f};
        BlurProgressListener listener = new BlurProgressListener() {
            @Override
            public void onTopBlurChanged(float topBlur) {
                toolbar.setVToolbarBlureAlpha(topBlur);
                alpha[0] = topBlur;
            }

            @Override
            public void onBottomBlurChanged(float bottomBlur) {
            }
        };
        ScrollViewScrollBlur blur = new ScrollViewScrollBlur();
        float density = activity.getResources().getDisplayMetrics().density;

        scrollView.scrollTo(0, 0);
        blur.onScrolled(scrollView, toolbar, null, listener);
        assertEquals(0f, alpha[0], 0.001f);

        scrollView.scrollTo(0, Math.round(8 * density));
        blur.onScrolled(scrollView, toolbar, null, listener);
        assertEquals(0.5f, alpha[0], 0.02f);

        scrollView.scrollTo(0, Math.round(100 * density));
        blur.onScrolled(scrollView, toolbar, null, listener);
        assertEquals(1f, alpha[0], 0.001f);
    }
}
