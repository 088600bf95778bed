package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;

/**
 * Grid of the month (detail) chart: no edge hour labels and no inner grid lines. One instance per
 * process, built from the first context passed in.
 */
public class DetailChartGridRenderer extends AbstractChartGridRenderer {
    private static AbstractChartGridRenderer instance;

    private DetailChartGridRenderer(Context context) {
        super(context);
    }

    public static synchronized AbstractChartGridRenderer initResources(Context context) {
        if (instance == null) {
            instance = new DetailChartGridRenderer(context);
        } else {
            instance.updateTextColor();
        }
        return instance;
    }

    @Override
    boolean shouldDrawEdgeLabels() {
        return false;
    }

    @Override
    boolean isInnerGridEnabled() {
        return false;
    }
}
