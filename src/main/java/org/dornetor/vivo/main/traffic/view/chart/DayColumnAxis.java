/*
 * Lays out one column per day from startTime to endTime, giving day-of-month labels, column x
 * positions, the current day's index and tap hit-testing. loadResources fills the static metrics
 * and date format, and must run before labels or positions are requested. Counts, current index
 * and position arrays are computed on first use and cached; setRange clears them.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;

import org.dornetor.vivo.R;

public class DayColumnAxis implements ChartAxis {

    private long startTime;
    private long endTime;
    private int dayCount;
    private int maxDayCount;
    private int todayIndex;
    private int[] tickPositions;
    private int[] labelPositions;

    private static int axisStart;
    private static int endPadding;
    private static int timeGap;
    private static int barHalfWidth;
    private static SimpleDateFormat dateFormat;
    private static String todayLabel;

    public static void loadResources(Context context) {
        Resources res = context.getResources();
        dateFormat = new SimpleDateFormat("d");
        axisStart = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
        endPadding = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
        timeGap = (int) res.getDimension(R.dimen.tree_graph_time_axis_gap);
        barHalfWidth = (int) res.getDimension(R.dimen.tree_graph_rect_width) / 2;
        todayLabel = res.getString(R.string.dornetor_data_usage_detail_time_title_today);
    }

    public DayColumnAxis(long start, long end) {
        setRange(start, end);
    }

    private void setRange(long start, long end) {
        startTime = start;
        endTime = end;
        // -1 and null mark values not yet computed.
        todayIndex = -1;
        dayCount = -1;
        maxDayCount = -1;
        tickPositions = null;
        labelPositions = null;
    }

    public long getDayMillis() {
        return 86400000L;
    }

    @Override
    public String[] getLabels() {
        int length = getDayCount();
        if (length <= 0) {
            return null;
        }
        String[] labels = new String[length];
        long start = startTime;
        for (int i = 0; i < length; i++) {
            labels[i] = dateFormat.format(start);
            start += getDayMillis();
        }

        // 设置当天日期为"今天"
        long now = System.currentTimeMillis();
        // A time outside the range leaves every label as a date.
        int todayIndex = now < startTime ? -1 : (int)((now - startTime) / getDayMillis());
        if (todayIndex >= 0 && todayIndex < length) {
            labels[todayIndex] = todayLabel;
        }
        return labels;
    }

    @Override
    public int getAvailableWidth() {
        return axisStart + (getDayCount() + 1) * getTimeGap();
    }

    @Override
    public int getStartX() {
        return axisStart;
    }

    public int getDayCount() {
        if (dayCount != -1) {
            return dayCount;
        }

        // 因为获取的是查询日期的23：59：59，所以为了准确得出日期个数，要先减去1000毫秒
        dayCount = (int) ((endTime - startTime - 1000) / getDayMillis()) + 1;
        return dayCount;
    }

    public int getMaxDayCount() {
        if (maxDayCount != -1) {
            return maxDayCount;
        }
        maxDayCount = getDayCount();
        return maxDayCount;
    }

    @Override
    public int[] getColumnXs() {
        if (tickPositions != null) {
            return tickPositions;
        }
        final int numPoints = getDayCount();
        tickPositions = new int[numPoints];

        for (int i = 1; i <= numPoints; i++) {
            tickPositions[i - 1] = axisStart + i * getTimeGap();
        }
        return tickPositions;
    }

    @Override
    public int[] getMidXs() {
        if (labelPositions != null) {
            return labelPositions;
        }

        int maxNumPoints = getMaxDayCount();
        labelPositions = new int[maxNumPoints];
        for (int i = 0; i < maxNumPoints; i++) {
            // axisStart 20 and timeGap 30 put columns 0 and 1 at x 50 and 80.
            labelPositions[i] = axisStart + (i + 1) * getTimeGap();
        }
        return labelPositions;
    }

    public int getTimeGap() {
        return timeGap;
    }

    @Override
    public int getCurrentIndex() {
        if (todayIndex != -1) {
            return todayIndex;
        }

        long now = System.currentTimeMillis();
        // Outside the range the last column counts as current. The result stays cached until
        // setRange, even as the clock moves.
        if (now < startTime || now > endTime) {
            todayIndex = getMaxDayCount() - 1;
        } else {
            todayIndex = (int) ((now - startTime) / 86400000L);
        }

        return todayIndex;
    }

    @Override
    public int indexAtX(float xPosition) {
        int x = (int) xPosition;
        // Each bar covers centre ± barHalfWidth. With axisStart 20, timeGap 30 and barHalfWidth 5,
        // x 48 gives 33: index 0, remainder 3, a hit. x 60 gives remainder 15, which falls between
        // bars, and columns after the current index also return -1.
        int index = (x + barHalfWidth - axisStart) / getTimeGap() - 1;
        if (index < 0 || ((x + barHalfWidth - axisStart) % getTimeGap()) >= (2 * barHalfWidth) ||
                index > this.getCurrentIndex()) {
            return -1;
        }
        return index;
    }

    @Override
    public boolean isCurrentRange() {
        // 按天聚合没有滑动日期功能
        return false;
    }

    @Override
    public int getScreenWidth() {
        // getAvailableWidth plus endPadding on the right.
        return axisStart + (getDayCount() + 1) * getTimeGap() + endPadding;
    }

}
