/*
 * Painters load paints and resources in init, then render a ChartColumnView's current state in
 * draw.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.graphics.Canvas;

public interface ChartPainter {

    /**
     * painter需要的资源初始化
     *
     * @param context
     */
    void init(Context context);

    void draw(Canvas canvas, ChartColumnView mView);
}
