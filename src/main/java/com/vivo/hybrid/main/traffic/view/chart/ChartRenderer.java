/*
 * Pluggable chart drawer: initResources prepares drawing state, then draw paints a ChartColumnView
 * onto a canvas.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;

public interface ChartRenderer {

    void initResources(Context context);
    void draw(Canvas canvas, ChartColumnView view);

}
