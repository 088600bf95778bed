package com.vivo.hybrid.main.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** J20: without a SIM the traffic screen shows the app's WLAN usage, foreground and background, in bytes' units. */
@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

    @Test
    public void showsTheWlanUsageOfTheApp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("pkg", "com.example.demo");
        TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
        TextView foreground = activity.findViewById(R.id.foreground);
        for (int i = 0; i < 50 && foreground.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.wlan_data_usage), String.valueOf(activity.getTitle()));
        assertTrue(foreground.getText().toString(), foreground.getText().toString().matches("[0-9.]+ [KMGT]?B"));
        assertTrue(((TextView) activity.findViewById(R.id.background)).getText().length() > 0);
    }

    /**
     * The screen's day and month tabs show their words within the window, at 360x800 and at 800x360,
     * and a finger on a word selects its view: the day shows today by hour, the month by day.
     */
    @Test
    public void dayAndMonthTabsShowTheirWordsAndTakeAFinger() throws Exception {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                    .putExtra("pkg", "com.example.demo");
            TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView day = activity.findViewById(R.id.day_tab);
            TextView month = activity.findViewById(R.id.month_tab);
            OnScreen.assertWords(size, day);
            OnScreen.assertWords(size, month);
            awaitSelected(month);
            Finger.tap(day);
            awaitSelected(day);
            assertEquals(activity.getString(R.string.data_usage_detail_time_title_today),
                    ((TextView) activity.findViewById(R.id.time_pick_banner)).getText().toString());
            TextView unit = activity.findViewById(R.id.unit_reminder);
            assertEquals(activity.getString(R.string.data_usage_unit_reminder_hour), unit.getText().toString());
            Finger.tap(month);
            awaitSelected(month);
            assertFalse(day.isSelected());
            assertEquals(activity.getString(R.string.data_usage_unit_reminder_day), unit.getText().toString());
        }
    }

    /**
     * At 360x800 the chart's axis labels stand apart (drawn with the text's real widths): the month
     * view's day numbers, with "Today" under today's column; the day view's hours, which run from the
     * axis's left end to its right, evenly.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartAxisLabelsStandApart() throws Exception {
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("pkg", "com.example.demo");
        TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
        TextView day = activity.findViewById(R.id.day_tab);
        awaitSelected(activity.findViewById(R.id.month_tab));
        List<String> texts = new ArrayList<>();
        labels(activity.findViewById(R.id.chartgrid), texts);
        assertEquals(texts.toString(), "Today", texts.get(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));
        Finger.tap(day);
        awaitSelected(day);
        texts.clear();
        List<float[]> boxes = labels(activity.findViewById(R.id.chartgrid), texts);
        assertEquals("0", texts.get(0));
        assertEquals("24", texts.get(texts.size() - 1));
        int width = activity.getWindow().getDecorView().getWidth();
        assertTrue(boxes.get(0)[0] >= 0 && boxes.get(boxes.size() - 1)[1] <= width);
        float gap = boxes.get(1)[0] + boxes.get(1)[1] - boxes.get(0)[0] - boxes.get(0)[1];
        for (int i = 1; i < boxes.size(); i++) {
            float next = boxes.get(i)[0] + boxes.get(i)[1] - boxes.get(i - 1)[0] - boxes.get(i - 1)[1];
            assertTrue(texts + " spaced " + gap + " then " + next, next <= 2 * gap + 2);
        }
    }

    /** The text boxes (left, right) that view draws, left to right, each apart from the one before; their texts go to texts. */
    private static List<float[]> labels(View view, List<String> texts) {
        List<Map.Entry<String, float[]>> drawn = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new AbstractMap.SimpleEntry<>(text, new float[] {x, x + paint.measureText(text)}));
            }
        });
        drawn.sort((a, b) -> Float.compare(a.getValue()[0], b.getValue()[0]));
        List<float[]> boxes = new ArrayList<>();
        for (Map.Entry<String, float[]> label : drawn) {
            assertTrue(texts + " then " + label.getKey() + " at " + label.getValue()[0],
                    boxes.isEmpty() || boxes.get(boxes.size() - 1)[1] < label.getValue()[0]);
            texts.add(label.getKey());
            boxes.add(label.getValue());
        }
        return boxes;
    }

    /** The tab's view is drawn from the screen's own calculation thread, so its choice comes a moment later. */
    private static void awaitSelected(TextView tab) throws InterruptedException {
        for (int i = 0; i < 50 && !tab.isSelected(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tab.getText() + " not selected", tab.isSelected());
    }
}
