package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 2x2 service-center widget on a launcher without card support: a finger on it opens the service center. */
@RunWith(RobolectricTestRunner.class)
public class AtomicAppWidget22Test {

    @Test
    public void aFingerOnTheWidgetOpensTheServiceCenter() {
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            int id = shadowOf(manager).createWidget(AtomicAppWidget22.class, R.layout.atomic_app_widget_22_fos);
            View widget = shadowOf(manager).getViewFor(id);
            // the launcher shows the widget in its window
            Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
            launcher.setContentView(widget);

            Finger.tap(widget);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(qualifiers, "com.vivo.hybrid.main.DispatcherActivity", next.getComponent().getClassName());
            assertTrue(next.getDataString().startsWith("hap://app/com.vivo.service.center/home"));
            launcher.finish();
        }
    }
}
