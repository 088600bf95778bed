package org.dornetor.vivo.main.traffic.view.chart;

/**
 * Pixel geometry and labels for a chart's x axis, plus the column that holds the current time.
 */
public interface ChartAxis {
    /**
     * axis label text
     */
    String[] getLabels();

    int getAvailableWidth();
    int getStartX();

    int[] getColumnXs();
    int[] getMidXs();

    int getCurrentIndex();
    int getScreenWidth();

    int indexAtX(float x);
    /**
     * Whether the current time lies within the axis time range
     */
    boolean isCurrentRange();
}
