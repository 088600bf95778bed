/*
 * Axis for one day split into twelve two-hour columns. Pixel dimensions and screen width are
 * static and come from loadDimens. The current column is fixed when the range is set, while
 * isInRange rereads the clock on every call. Positions and labels are cached after their first
 * request.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;

import com.vivo.hybrid.R;

public class HourChartAxis implements ChartAxis {

    private static int screenWidth;
    private static int columnGap;
    private static int axisStart;
    private static int axisEnd;

    private long startTime;
    private long endTime;

    private int currentIndex = 11;
    private String[] labels;
    private int[] columnX;
    private int[] centerX;

    public static void loadDimens(Context context) {
        Resources res = context.getResources();
        screenWidth = res.getDisplayMetrics().widthPixels;
        columnGap = (int) res.getDimension(R.dimen.tree_graph_day_data_axis_gap);
        axisStart = (int) res.getDimension(R.dimen.tree_graph_axis_start_day);
        axisEnd = (int) res.getDimension(R.dimen.tree_graph_axis_start_day);
    }

    public HourChartAxis(long startTime, long endTime) {
        this.setRange(startTime, endTime);
    }

    private void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        long t = System.currentTimeMillis();
        // Inside [startTime, endTime), the column is the elapsed time in 2-hour steps, so 13 h 30
        // min after start gives 6; otherwise it is the last column, 11.
        if (t >= startTime && t < endTime) {
            this.currentIndex = (int) ((t - startTime) / (1000*60*60*2));
        } else {
            this.currentIndex = 11;
        }
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getInterval() {
        return 1000*60*60*2;
    }

    @Override
    public boolean isInRange() {
        long t = System.currentTimeMillis();
        // Unlike setRange, the end time itself counts as in range.
        return (t >= startTime && t <= endTime);
    }

    @Override
    public String[] getLabels() {
        if (labels != null) {
            return labels;
        }
        int count = getColumnCount();
        labels = new String[count];
        for (int i = 1; i <= count; i++) {
            // Eleven labels, "2" through "22", sized by getColumnCount, one fewer than getCount.
            labels[i - 1] = String.format("%d", i * 2);
        }
        return labels;
    }

    @Override
    public int getDrawWidth() {
        return HourChartAxis.screenWidth - HourChartAxis.axisEnd;
    }

    @Override
    public int getAxisStart() {
        return HourChartAxis.axisStart;
    }

    public int getColumnCount() {
        return 11;
    }

    @Override
    public int[] getColumnX() {
        if (columnX != null) {
            return columnX;
        }

        int count = getColumnCount();
        columnX = new int[count];
        for (int i = 0; i < count; i++) {
            columnX[i] = (i + 1) * getColumnGap() + axisStart;
        }
        return columnX;
    }

    @Override
    public int[] getCenterX() {
        if (centerX != null) {
            return centerX;
        }
        centerX = new int[12];
        for (int i = 0; i < 12; i++) {
            // Centers fall half a gap into each slot; for example, gap 50 and axisStart 20 put
            // column 0 at 45 and column 11 at 595.
            centerX[i] = (int)((i + 0.5) * getColumnGap() + axisStart);
        }
        return centerX;
    }

    public int getColumnGap() {
        return columnGap;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public int indexAt(float x) {
        int xPos = (int) x;
        // Accepts x only when it lies strictly within 35 raw pixels of a slot's middle and that
        // slot is not after the current column. For example, gap 80, axisStart 20 and x 130 give
        // slot 1, offset 30, and |30 − 40| = 10, a hit.
        if (xPos < axisStart || xPos > getDrawWidth()) {
            return -1;
        }
        final int columnGap = getColumnGap();
        int lastIndex = (xPos - axisStart) / columnGap;
        if (Math.abs((xPos - axisStart) % columnGap - columnGap / 2) < 35
                && lastIndex <= getCurrentIndex()) {
            return lastIndex;
        }
        return -1;
    }

    @Override
    public int getTotalWidth() {
        return screenWidth;
    }
}
