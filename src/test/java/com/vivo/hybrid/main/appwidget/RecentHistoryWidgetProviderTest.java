package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The recent-apps widget, added before the user let it show their apps, asks for that consent. */
@RunWith(RobolectricTestRunner.class)
public class RecentHistoryWidgetProviderTest {

    @Test
    public void addedWidgetAsksForConsentFirst() {
        MMKVUtils.putBoolean(RuntimeEnvironment.getApplication(), "appwidget_privacy_authorize", "key_privacy_status", false);
        // the widgets' manager of this process, bound to this test's application
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(RecentHistoryWidgetProvider.class, R.layout.recent_history_widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.history_widget_unauthorized_panel).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.history_widget_loading_or_normal_panel).getVisibility());
    }
}
