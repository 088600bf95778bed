/*
 * Shared grid renderer that enables both the edge labels and inner labels.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;

public class DayChartRenderer extends BaseChartRenderer {
    private static BaseChartRenderer instance;

    private DayChartRenderer(Context context) {
        super(context);
    }

    /**
     * Built lazily from the first caller's context; later calls reuse it.
     */
    public static BaseChartRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new DayChartRenderer(context);
        }
        return instance;
    }

    boolean showEdgeLabels() {
        return true;
    }

    boolean hasInnerLabels() {
        return true;
    }
}
