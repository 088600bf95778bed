/*
 * Single shared grid renderer with edge labels and inner grid lines enabled. The first getInstance
 * call builds it from that context; later calls ignore their context and only refresh the text
 * color.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;

public class SharedTrafficChart extends AbstractChartGridRenderer {
    
    private static AbstractChartGridRenderer instance;
    
    private SharedTrafficChart(Context context) {
        super(context);
    }

    public static synchronized AbstractChartGridRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new SharedTrafficChart(context);
        } else {
            instance.updateTextColor();
        }

        return instance;
    }

    @Override
    boolean shouldDrawEdgeLabels() {
        return true;
    }

    @Override
    boolean isInnerGridEnabled() {
        return true;
    }
}
