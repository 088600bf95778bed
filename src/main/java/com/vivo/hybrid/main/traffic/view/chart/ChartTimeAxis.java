package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;

/**
 * The time axis the grid and column views of the traffic chart share: it hands on the column
 * positions and hit-testing of the ChartAxis the fragment sets for the picked period.
 */
public class ChartTimeAxis {
    private ChartAxis renderer;

    public ChartTimeAxis(Context context) {
    }

    /**
     * Null is ignored and the previous axis kept.
     */
    public void setRenderer(ChartAxis renderer) {
        if (renderer == null) {
            return;
        }
        this.renderer = renderer;
    }

    public boolean hasRenderer() {
        return renderer != null;
    }

    public int getIndexForX(float x) {
        return renderer.indexAt(x);
    }

    public int getStartX() {
        return renderer.getAxisStart();
    }

    public int getEndX() {
        return renderer.getDrawWidth();
    }

    public int getStepCount() {
        return renderer.getTotalWidth();
    }

    public String[] getLabels() {
        return renderer.getLabels();
    }

    public int[] getValues() {
        return renderer.getColumnX();
    }

    /**
     * The x of the current column, or 0 when the current index lies outside the columns.
     */
    public int getCurrentValue() {
        int[] values = getValues();
        int index = renderer.getCurrentIndex();
        if (values == null || index < 0 || index >= values.length) {
            return 0;
        }
        return values[index];
    }
}
