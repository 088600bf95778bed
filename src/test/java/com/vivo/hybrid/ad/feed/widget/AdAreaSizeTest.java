package com.vivo.hybrid.ad.feed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.brivirel.component.Container;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdAreaSizeTest {

    private static int dp(Application app, float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                app.getResources().getDisplayMetrics()));
    }

    /** The feed ad's logo keeps its fixed 53dp x 18dp once added, whatever width the page gave. */
    @Test
    public void logoAreaTakesItsFixedSizeWhenAttached() {
        Application app = RuntimeEnvironment.getApplication();
        Runtime.getInstance().onCreate(app);
        HapEngine engine = HapEngine.getInstance("com.example.feed");
        Container item = new Container(engine, app, null, 1, null, new HashMap<>()) {
            @Override
            protected View createViewImpl() {
                return new FrameLayout(app);
            }
        };
        AdLogoArea logo = new AdLogoArea(engine, app, item, 2, null, new HashMap<>());
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put("width", "300px");
        logo.bindAttrs(attrs);

        item.addChild(logo, -1);

        View logoView = logo.getHostView();
        assertSame(item.getHostView(), logoView.getParent());
        assertEquals(dp(app, 53), logoView.getLayoutParams().width);
        assertEquals(dp(app, 18), logoView.getLayoutParams().height);
        assertEquals("logo", logo.getAreaType());
    }
}
