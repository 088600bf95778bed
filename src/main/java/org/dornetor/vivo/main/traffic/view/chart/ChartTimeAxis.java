/*
 * Gives the chart views their time-axis positions and labels by passing each query to the
 * ChartAxis last given to setData. Until then every getter except hasData throws
 * NullPointerException.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;

public class ChartTimeAxis {
    private static String TAG = "ChartTimeAxis";
    private ChartAxis data;

    public ChartTimeAxis(Context context) {
    }

    /**
     * A null argument is ignored, so the previous axis stays in place.
     */
    public void setData(ChartAxis data) {
        if (data == null) {
            return;
        }
        this.data = data;
    }

    public int indexAt(float pos) {
        return this.data.indexAtX(pos);
    }

    public String[] getLabels() {
        return this.data.getLabels();
    }


    public int[] getValues() {
        return this.data.getColumnXs();
    }

    public int getEndX() {
        return this.data.getAvailableWidth();
    }

    public int getStartX() {
        return this.data.getStartX();
    }


    public int getColumnCount() {
        return this.data.getScreenWidth();
    }

    /**
     * Returns 0 when the current index is outside the positions array, for example -1 or the array
     * length.
     */
    public int getCurrentValue() {
        int[] values = getValues();
        int index = this.data.getCurrentIndex();
        if (index >= values.length || index < 0) {
            return 0;
        }
        return values[index];
    }

    public boolean hasData() {
        return this.data != null;
    }
}
