/*
 * Shared grid renderer that disables the edge labels and inner labels, leaving only the per-column
 * axis labels.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;

public class MonthChartRenderer extends BaseChartRenderer {
    private static BaseChartRenderer instance;

    private MonthChartRenderer(Context context) {
        super(context);
    }

    /**
     * Built lazily from the first caller's context; later calls reuse it and ignore their
     * argument.
     */
    public static BaseChartRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new MonthChartRenderer(context);
        }
        return instance;
    }

    boolean showEdgeLabels() {
        return false;
    }

    boolean hasInnerLabels() {
        return false;
    }
}
