package com.vivo.hybrid.floating.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.platform.adapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatingBackViewTest {

    // The floating back button names the app it goes back to, and after its countdown it folds
    // down to the app icon alone.
    @Test
    public void backButtonNamesTheSourceAppThenCollapses() {
        FloatingBackView view = new FloatingBackView(RuntimeEnvironment.getApplication());
        TextView text = view.findViewById(R.id.view_back_tv);

        view.updateContentText("Browser");
        assertTrue(text.getText().toString().contains("Browser"));

        view.startCollapseViewWhenCountDown();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_back_app_icon).getVisibility());
    }
}
