package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J49: the search widget, once added, shows its search box; a tap opens the quick-app center's search. */
@RunWith(RobolectricTestRunner.class)
public class QuickappWidgetProviderTest {

    @Test
    public void addedWidgetShowsTheSearchBoxAndATapOpensSearch() {
        // the widgets' manager of this process, bound to this test's application
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(QuickappWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_default_text),
                ((TextView) widget.findViewById(R.id.widget_content)).getText().toString());

        widget.findViewById(R.id.content_search).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("hap://app/com.quickapp.center?redirect=/search"));
    }
}
