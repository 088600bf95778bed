package com.vivo.hybrid.game.utils.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Images the game screens load by URL.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    /** An image that cannot load shows the placeholder while it loads and then the error image. */
    @Test
    public void placeholderWhileLoadingThenErrorImage() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(app);
        app.setContentView(icon, new LinearLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        ImageOptions options = new ImageOptions();
        options.placeholderResId = android.R.drawable.ic_menu_add;
        options.errorResId = android.R.drawable.ic_delete;

        ImageLoaderFacade.load(icon, "file:///no/such/icon.png", options, null);

        assertEquals(android.R.drawable.ic_menu_add, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < 200 && shadowOf(icon.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_menu_add; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.R.drawable.ic_delete, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
