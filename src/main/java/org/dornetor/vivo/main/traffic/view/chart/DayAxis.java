/*
 * Lays out a fixed day axis of 12 two-hour columns and maps x positions back to column indexes.
 * Screen width, start x, end margin and column width are static fields shared by every instance,
 * so initDimensions must run first; with dayGap still 0, indexAtX would divide by zero. Labels and
 * x positions are computed on first request and cached per instance.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import org.dornetor.vivo.R;

public class DayAxis implements ChartAxis {
    private static int screenWidth;
    private static int axisStartX;
    private static int endMargin;

    // [column width]
    private static int dayGap;

    private long rangeStart;
    private long rangeEnd;
    /**
     * Index of the column holding the current time; 11 is the last of the 12 columns.
     */
    private int currentIndex = 11;

    private String[] labels;
    private int[] columnXs;
    private int[] midXs;

    public DayAxis(long start, long end) {
        setRange(start, end);
    }


    public static void initDimensions(Context context) {
        Resources resources = context.getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        dayGap = (int) resources.getDimension(R.dimen.tree_graph_day_data_axis_gap);
        axisStartX = (int) resources.getDimension(R.dimen.tree_graph_axis_start_day);
        endMargin = (int) resources.getDimension(R.dimen.tree_graph_axis_start_day);
    }

    private void setRange(long start, long end) {

        this.rangeStart = start;
        this.rangeEnd = end;
        long now = System.currentTimeMillis();
        // Outside the range every column counts as past, so the index is the last one. Inside, for
        // example, now = start + 5 h gives 5 / 2 = column 2.
        if (now < start || now >= end) {
            currentIndex = 11;
        } else {
            // one column per two hours
            currentIndex = (int) ((now - start) / (2 * DateUtils.HOUR_IN_MILLIS));
        }
    }

    @Override
    public String[] getLabels() {
        if (labels != null) {
            return labels;
        }

        final int len = getLabelCount();
        labels = new String[len];
        // Produces the 11 labels "2", "4" … "22" for the boundaries between the 12 columns.
        for (int i = 1; i <= len; i++) {
            labels[i - 1] = String.format("%d", i*2);
        }
        return labels;
    }

    @Override
    public int getAvailableWidth() {
        return screenWidth - endMargin;
    }

    @Override
    public int getStartX() {
        return axisStartX;
    }

    public int getLabelCount() {
        return 12 - 1;
    }


    @Override
    public int[] getColumnXs() {
        if (columnXs != null) {
            return columnXs;
        }

        columnXs = new int[getLabelCount()];
        for (int i = 0; i < columnXs.length; i++) {
            // Right edge of column i. For example, startX 40 and gap 80 give 120, 200 and so on,
            // 11 in all.
            columnXs[i] = axisStartX + getDayGap() * (i + 1);
        }
        return columnXs;
    }

    @Override
    public int[] getMidXs() {
        if (midXs != null) return midXs;

        midXs = new int[12];
        for (int i = 0; i < midXs.length; i++) {
            // Centre of column i. For example, startX 40 and gap 80 give 80, 160 and so on, 12 in
            // all.
            midXs[i] = axisStartX + (int) (getDayGap() * (i + 0.5));
        }
        return midXs;
    }

    @Override
    public int indexAtX(float x) {
        int px = (int) x;
        // Positions left of the axis start or right of screen width minus the end margin hit
        // nothing.
        if (px < getStartX() || px > getAvailableWidth()) {
            return -1;
        }

        int dayGap = getDayGap();

        final int index = (px - getStartX()) / dayGap;
        final int offset = (px - getStartX()) % dayGap;
        // Only taps within 35 px of a column's centre count, and never a column after the current
        // one. For example, with start 40 and gap 80, x 170 gives index 1 and offset 50, and |50 −
        // 40| = 10 hits; x 45 gives offset 5, and |5 − 40| = 35 misses.
        if (Math.abs(offset - dayGap / 2) < 35) {
            if (index <= getCurrentIndex()) {
                return index;
            }
        }
        return -1;
    }

    public int getDayGap() {
        return dayGap;
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public boolean isCurrentRange() {
        long now = System.currentTimeMillis();
        // Includes rangeEnd itself, whereas setRange treats now == end as outside the range.
        return now >= rangeStart && now <= rangeEnd;
    }
}
