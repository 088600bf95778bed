package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.WorkerExecutor;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.datashare.DataShareModel;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The search widget, once added, shows its search box; a tap opens the quick-app center's search. */
@RunWith(RobolectricTestRunner.class)
public class QuickappWidgetProviderTest {

    @Test
    public void addedWidgetShowsTheSearchBoxAndATapOpensSearch() throws Exception {
        // the widgets' manager of this process, bound to this test's application
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
        // no hot-word request: its late answer would turn the carousel of the test after this one
        AppPrefs.setWidgetRequestCarouselDataTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(QuickappWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_default_text),
                ((TextView) widget.findViewById(R.id.widget_content)).getText().toString());

        widget.findViewById(R.id.content_search).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("hap://app/com.quickapp.center?redirect=/search"));
        // the widget's worker task ends within this test, so nothing of it reaches the next one
        CountDownLatch workerDone = new CountDownLatch(1);
        WorkerExecutor.post(workerDone::countDown);
        workerDone.await();
    }

    @Test
    public void storedHotWordsShowAndTurnWhileTheServerSwitchIsOn() throws Exception {
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "carouselList", new java.util.ArrayList<String>());
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "engineConfig",
                "{\"settings\":{\"widgetCarouselSwitch\":true,\"widgetCarouselInterval\":60}}");
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "widget_carousel_data",
                "{\"carousel_data\":[{\"hotWord\":\"chess\"},{\"hotWord\":\"puzzle\"}]}");
        for (int i = 0; i < 50 && !WidgetCarouselManager.isCarouselEnabled(RuntimeEnvironment.getApplication()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(QuickappWidgetProvider.class, R.layout.widget_layout);

        assertEquals("chess", waitForWord(manager, id, "chess", 0));
        // the carousel's next tick, one interval later, shows the next word
        assertEquals("puzzle", waitForWord(manager, id, "puzzle", 61));
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
    }

    @Test
    public void tappedHotWordReachesTheSearchWhole() throws Exception {
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "carouselList", new java.util.ArrayList<String>());
        ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "engineConfig",
                "{\"settings\":{\"widgetCarouselSwitch\":true,\"widgetCarouselInterval\":60}}");
        DataShareModel.saveData(RuntimeEnvironment.getApplication(), "widget_carousel_data",
                "{\"carousel_data\":[{\"hotWord\":\"tom & jerry\"}]}");
        try {
            for (int i = 0; i < 50 && !WidgetCarouselManager.isCarouselEnabled(RuntimeEnvironment.getApplication()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            int id = shadowOf(manager).createWidget(QuickappWidgetProvider.class, R.layout.widget_layout);
            assertEquals("tom & jerry", waitForWord(manager, id, "tom & jerry", 0));

            shadowOf(manager).getViewFor(id).findViewById(R.id.content_search).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("tom & jerry", next.getData().getQueryParameter("searchContent"));
        } finally {
            // the word and the switch are gone for the tests after this one
            DataShareModel.saveData(RuntimeEnvironment.getApplication(), "widget_carousel_data", "{\"carousel_data\":[]}");
            DataShareModel.saveData(RuntimeEnvironment.getApplication(), "engineConfig", "{\"settings\":{}}");
            ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "carouselList", new java.util.ArrayList<String>());
            ReflectionHelpers.setStaticField(WidgetCarouselManager.class, "instance", null);
            ReflectionHelpers.setStaticField(ConfigManager2.class, "instance", null);
        }
    }

    private static String waitForWord(AppWidgetManager manager, int id, String word, int seconds) throws Exception {
        String shown = null;
        for (int i = 0; i < 50 && !word.equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(i == 0 ? Duration.ofSeconds(seconds) : Duration.ofMillis(200));
            Thread.sleep(50);
            shown = ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget_content)).getText().toString();
        }
        return shown;
    }
}
