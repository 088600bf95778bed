/*
 * Holds the data a column chart draws from: labels, column heights and time-range bounds.
 * Position, current-index and scrollability queries go to a ChartAxis. Painters call hasAxis
 * before those delegating getters, because each of them dereferences axis.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;

import org.dornetor.sdk.util.SdkLogger;

public class ChartColumnAxis {

    private static String TAG = "Traffic.ChartColumnAxis";

    private ChartAxis axis;
    private Context context;

    private String[] labels;

    private int[] columnHeights;
    private int todayIndex = 0;
    private int maxPointHeight;
    private long rangeStart = 0;
    private long rangeEnd = 0;
    private long dataStart = 0;
    private long dataEnd = 0;
    private int visibleCount;

    private boolean showAll = false;

    public ChartColumnAxis(Context context) {
        this.maxPointHeight = 1;
        this.context = context;
    }

    public int[] getColumnHeights() {
        return columnHeights;
    }

    public String[] getLabels() {
        return labels;
    }

    // 当前横坐标上的label对应的横坐标位置
    int[] getLabelPositions() {
        return axis.getMidXs();
    }

    int getTodayIndex() {
        return axis.getCurrentIndex();
    }

    boolean isScrollable() {
        // ColumnChartPainter uses this to decide whether to show a label bubble at the current
        // index when no column is clicked.
        return axis.isCurrentRange();
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public long getDataStart() {
        return dataStart;
    }

    public long getDataEnd() {
        return dataEnd;
    }

    public int getVisibleCount() {
        return visibleCount;
    }


    /**
     * 设置柱状图中最大流量对应的高度
     *
     * @param maxHeight 可绘制的最大高度
     */
    public void setMaxPointHeight(int maxHeight) {
        // Zero or negative heights are ignored, so maxPointHeight keeps its last positive value,
        // which is 1 after construction. The request is logged either way.
        if (maxHeight > 0) {
            this.maxPointHeight = maxHeight;
        }
        SdkLogger.info(TAG, "setMaxPointHeight maxHeight:" + maxHeight);
    }

    public boolean hasAxis() {
        return axis != null;
    }
}
