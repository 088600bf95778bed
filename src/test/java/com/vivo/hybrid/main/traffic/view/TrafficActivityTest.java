package com.vivo.hybrid.main.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.traffic.view.chart.ChartGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Without a SIM the traffic screen shows the app's WLAN usage, foreground and background, in bytes' units. */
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
            TrafficActivity activity = open(size);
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
        TrafficActivity activity = open("w360dp-h800dp-port");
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

    /**
     * At 360x800 the grid and the column view lie over each other inside the window at the chart's
     * height, and the totals, the unit, the disclaimer and the foreground/background rows below them.
     */
    @Test
    public void chartTotalsAndUsageRowsLieInsideThePortraitWindow() throws Exception {
        TrafficActivity activity = open("w360dp-h800dp-port");
        View grid = activity.findViewById(R.id.chartgrid);
        View column = activity.findViewById(R.id.chartgridColumn);
        TextView total = activity.findViewById(R.id.total_usage);
        await("columns and total shown", () -> column.isShown() && total.getText().length() > 0);
        int chart = chartDimen(activity, R.dimen.data_uasage_detail_chart_fragment_height);
        Rect seen = new Rect();
        for (View view : new View[] {grid, column}) {
            assertTrue(view + " not seen", view.getGlobalVisibleRect(seen));
            assertEquals(view + " at " + seen, new Rect(0, seen.top, 360, seen.top + chart), seen);
            assertTrue(view + " at " + seen, seen.top >= 0 && seen.bottom <= 800);
        }
        int below = seen.bottom;
        for (int id : new int[] {R.id.total_usage, R.id.unit_reminder, R.id.disclaimer_view, R.id.foreground, R.id.background}) {
            TextView text = activity.findViewById(id);
            OnScreen.assertWords(String.valueOf(text.getText()), text);
            text.getGlobalVisibleRect(seen);
            assertTrue(text.getText() + " at " + seen, seen.top >= below);
        }
    }

    /**
     * The month chart opens with today's column and its 'Today' label in view; a finger drag moves it,
     * and a finger on yesterday's column opens that day.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthChartOpensAtTodayAndTakesAFinger() throws Exception {
        TrafficActivity activity = open("w360dp-h800dp-port");
        HorizontalScrollView scroll = activity.findViewById(R.id.gridHhorizontalScroll);
        ChartGridView grid = activity.findViewById(R.id.chartgrid);
        View column = activity.findViewById(R.id.chartgridColumn);
        await("columns shown", column::isShown);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        List<String> texts = new ArrayList<>();
        float[] label = labels(grid, texts).get(today);
        int x = grid.mTimeAxis.getValues()[today];
        int left = scroll.getScrollX();
        assertEquals("Today", texts.get(today));
        assertTrue("'Today' at " + label[0] + ".." + label[1] + ", seen from " + left,
                label[0] >= left && label[1] <= left + scroll.getWidth() && x > left && x < left + scroll.getWidth());
        int[] at = new int[2];
        scroll.getLocationInWindow(at);
        int y = at[1] + scroll.getHeight() / 2;
        touch(activity, new float[] {100, y, 140, y, 180, y});
        assertTrue("scrolled " + left + " then " + scroll.getScrollX(), scroll.getScrollX() < left);
        column.getLocationInWindow(at);
        int baseline = chartDimen(activity, R.dimen.data_uasage_detail_chart_fragment_height)
                - chartDimen(activity, R.dimen.tree_graph_scroll_bottom_gap);
        // On the 1st yesterday lies in the month before: today's own column is taken instead.
        float yesterday = at[0] + grid.mTimeAxis.getValues()[Math.max(today - 1, 0)];
        touch(activity, new float[] {yesterday, at[1] + baseline - 2});
        TextView banner = activity.findViewById(R.id.time_pick_banner);
        String title = activity.getString(today > 0 ? R.string.data_usage_detail_time_title_yesterday
                : R.string.data_usage_detail_time_title_today);
        await("banner " + title, () -> title.equals(banner.getText().toString()));
    }

    /**
     * The day view hides the average; a finger on the left arrow gives 'Yesterday' and on the right
     * arrow 'Today' again, where the right arrow is dimmed and does nothing.
     */
    @Test
    public void dayViewHidesTheAverageAndItsArrowsTakeAFinger() throws Exception {
        TrafficActivity activity = open("w360dp-h800dp-port");
        TextView day = activity.findViewById(R.id.day_tab);
        awaitSelected(activity.findViewById(R.id.month_tab));
        Finger.tap(day);
        awaitSelected(day);
        assertFalse("average shown in the day view", activity.findViewById(R.id.average_usage).isShown());
        TextView banner = activity.findViewById(R.id.time_pick_banner);
        ImageView next = activity.findViewById(R.id.time_pick_end);
        String yesterday = activity.getString(R.string.data_usage_detail_time_title_yesterday);
        String today = activity.getString(R.string.data_usage_detail_time_title_today);
        Finger.tap(activity.findViewById(R.id.time_pick_start));
        await("banner " + yesterday, () -> yesterday.equals(banner.getText().toString()));
        Finger.tap(next);
        await("banner " + today, () -> today.equals(banner.getText().toString()) && next.getImageAlpha() < 255);
        assertEquals((int) (255 * 0.3f), next.getImageAlpha());
        Finger.tap(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(today, banner.getText().toString());
    }

    /** At 800x360 a finger drag on the page brings the chart's labels and the usage rows into the window. */
    @Test
    public void landscapePageScrollsToTheChartLabelsAndRows() throws Exception {
        TrafficActivity activity = open("w800dp-h360dp-land");
        TextView foreground = activity.findViewById(R.id.foreground);
        await("usage shown", () -> foreground.getText().length() > 0);
        float[] drag = {400, 340, 400, 240, 400, 140, 400, 40};
        touch(activity, drag);
        int[] at = new int[2];
        activity.findViewById(R.id.chartgrid).getLocationInWindow(at);
        int labels = at[1] + chartDimen(activity, R.dimen.data_uasage_detail_chart_label_line);
        assertTrue("labels at " + labels, labels > 0 && labels <= 360);
        touch(activity, drag);
        OnScreen.assertWords("foreground", foreground);
        OnScreen.assertWords("background", activity.findViewById(R.id.background));
    }

    /**
     * A finger on the disclaimer shows its tip with the arrow under the disclaimer's end (it has no
     * end drawable); a tap closes it.
     */
    @Test
    public void disclaimerTipShowsUnderItAndATapClosesIt() throws Exception {
        TrafficActivity activity = open("w360dp-h800dp-port");
        TextView disclaimer = activity.findViewById(R.id.disclaimer_view);
        Finger.tap(disclaimer);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView tip = popup.getContentView().findViewById(R.id.tip_text);
        View arrow = popup.getContentView().findViewById(R.id.up_arrow);
        OnScreen.assertWords("tip", tip);
        OnScreen.assertWhole("arrow", arrow);
        int[] at = new int[2];
        arrow.getLocationOnScreen(at);
        int[] anchor = new int[2];
        disclaimer.getLocationOnScreen(anchor);
        assertTrue("arrow at " + at[0] + "," + at[1] + " under " + anchor[0] + "," + anchor[1],
                Math.abs(at[0] + arrow.getWidth() / 2 - anchor[0] - disclaimer.getWidth()) <= 1
                        && at[1] >= anchor[1] + disclaimer.getHeight());
        Finger.tap(tip);
        assertFalse(popup.isShowing());
    }

    private static TrafficActivity open(String size) {
        RuntimeEnvironment.setQualifiers(size);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("pkg", "com.example.demo");
        return Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
    }

    private static int chartDimen(TrafficActivity activity, int id) {
        return (int) activity.getResources().getDimension(id);
    }

    /** The page is drawn from the screen's calculation thread and animated, so it settles a moment later. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * A finger put down at the first point of xy (x, y pairs in the window), moved through the others,
     * held still there and lifted, so that nothing flings on.
     */
    private static void touch(TrafficActivity activity, float[] xy) {
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, xy[i], xy[i + 1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        for (int held = 1; held <= 3; held++) {
            int action = held < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent hold = MotionEvent.obtain(down, down + xy.length * 10 + held * 100, action,
                    xy[xy.length - 2], xy[xy.length - 1], 0);
            window.dispatchTouchEvent(hold);
            hold.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
