package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.vivo.hybrid.R;

/**
 * Draws the grid layer of the traffic chart: the horizontal grid lines, the axis labels under the
 * columns and, for a day chart, the "0" and "24" hour labels at the ends of the axis.
 */
public abstract class AbstractChartGridRenderer {
    private int gridLineCount = 6;
    private int density;
    private float textSize;
    private int chartHeight;
    private int labelLine;
    private float verticalGap;
    private Resources resources;
    private TextPaint textPaint;
    private Paint gridPaint;
    private Paint innerGridPaint;
    private ChartTimeAxis timeAxis;

    public AbstractChartGridRenderer(Context context) {
        Resources res = context.getResources();
        resources = res;
        // Truncated, so label shrink steps use whole pixels, but never below 1.
        density = Math.max(1, (int) res.getDisplayMetrics().density);
        textSize = res.getDimension(R.dimen.data_usage_chart_grid_view_text_size);
        float penWidth = res.getDimension(R.dimen.data_uasage_detail_chart_pen_width);
        chartHeight = (int) res.getDimension(R.dimen.data_uasage_detail_chart_height);
        labelLine = (int) res.getDimension(R.dimen.data_uasage_detail_chart_label_line);
        verticalGap = res.getDimension(R.dimen.data_uasage_detail_chart_line_vertical_gap);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(res.getColor(R.color.data_usage_chart_grid));
        gridPaint.setStrokeWidth(penWidth);
        innerGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerGridPaint.setColor(res.getColor(R.color.data_usage_chart_inner_grid));
        innerGridPaint.setStrokeWidth(penWidth);
        updateTextColor();
    }

    /**
     * Reads the label colour again, so a renderer kept across a night mode change follows it.
     */
    public void updateTextColor() {
        textPaint.setColor(resources.getColor(R.color.bbk_text_color));
    }

    abstract boolean shouldDrawEdgeLabels();

    abstract boolean isInnerGridEnabled();

    /**
     * The time axis is re-read from the view on every draw.
     */
    public void drawGrid(ChartGridView view, Canvas canvas) {
        timeAxis = view.mTimeAxis;
        if (timeAxis == null || !timeAxis.hasRenderer()) {
            return;
        }
        int startX = timeAxis.getStartX();
        int endX = timeAxis.getEndX();
        // The bottom line is the axis; the lines above it are inner grid lines.
        canvas.drawLine(startX, chartHeight, endX, chartHeight, gridPaint);
        if (isInnerGridEnabled()) {
            for (int i = 1; i < gridLineCount; i++) {
                float y = chartHeight - i * verticalGap;
                canvas.drawLine(startX, y, endX, y, innerGridPaint);
            }
        }
        if (shouldDrawEdgeLabels()) {
            drawLabel(canvas, String.valueOf(0), startX);
            drawLabel(canvas, String.valueOf(24), endX);
        }
        drawAxisLabels(canvas);
    }

    /**
     * Labels of six or more characters shrink one density step at a time until narrower than 36
     * density units, but not below 6. The label is centred on centerX.
     */
    private void drawLabel(Canvas canvas, String text, int centerX) {
        if (text.length() >= 6) {
            float labelTextSize = textSize;
            while (labelTextSize > density * 6) {
                textPaint.setTextSize(labelTextSize);
                if (textPaint.measureText(text) < density * 36) {
                    break;
                }
                labelTextSize -= density;
            }
        }
        canvas.drawText(text, centerX - (int) (textPaint.measureText(text) / 2.0f), labelLine, textPaint);
        textPaint.setTextSize(textSize);
    }

    private void drawAxisLabels(Canvas canvas) {
        int[] values = timeAxis.getValues();
        String[] labels = timeAxis.getLabels();
        if (values == null || labels == null) {
            return;
        }
        for (int i = 0; i < values.length && i < labels.length; i++) {
            drawLabel(canvas, labels[i], values[i]);
        }
    }
}
