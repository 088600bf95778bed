/*
 * Draws the text labels of a traffic chart's time axis onto a Canvas, using paints, sizes and
 * colors read once from resources when the renderer is built. A caller passes its ChartGridView to
 * drawGrid, which copies the view's time axis into the shared timeAxis field. drawGrid then lets
 * the subclass decide through showEdgeLabels whether the fixed end labels are drawn, and draws one
 * label per column X position. Every label goes through drawLabel, which centers it on its X, may
 * shrink long text, and puts the paint's text size back afterwards.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import org.dornetor.vivo.R;

public abstract class BaseChartRenderer {
    private int gridColor;
    private Paint gridPaint;
    protected Paint innerGridPaint;
    public int chartHeight;
    public int labelLine;
    public int gridLineCount = 6;
    private int density;
    private TextPaint textPaint;
    private float penWidth;
    private float textSize = 14.0f;
    public float verticalGap;
    /**
     * Set by each drawGrid call and read by drawAxisLabels, so drawAxisLabels draws nothing until
     * drawGrid has run at least once.
     */
    public ChartTimeAxis timeAxis;
    private int innerGridColor;
    private int textColor;

    public BaseChartRenderer(Context context) {
        initResources(context);
    }

    private void initResources(Context context) {
        Resources res = context.getResources();
        // Density is truncated to an int, so 2.75 becomes 2, but never below 1, and label shrink
        // steps and limits use that value.
        this.density = Math.max(1, (int) res.getDisplayMetrics().density);
        this.textSize = res.getDimension(R.dimen.data_usage_chart_grid_view_text_size);/*字体大小*/
        this.penWidth = res.getDimension(R.dimen.data_uasage_detail_chart_pen_width);/*直线线宽*/
        this.textColor = res.getColor(R.color.bbk_text_color);
        this.gridColor = res.getColor(R.color.data_usage_chart_grid);
        this.innerGridColor = res.getColor(R.color.data_usage_chart_inner_grid);

        this.textPaint = new TextPaint(1);/*flag值加入ANTI_ALIAS_FLAG,画笔获得抗锯齿的功能*/
        this.textPaint.setARGB(255, 255, 255, 255);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(this.textSize);

        this.gridPaint = new Paint(1);
        this.gridPaint.setColor(this.gridColor);
        this.gridPaint.setStrokeWidth(this.penWidth);/*penwidth是设置画笔宽度的*/

        this.innerGridPaint = new Paint(1);
        this.innerGridPaint.setColor(this.innerGridColor);
        this.innerGridPaint.setStrokeWidth(this.penWidth);
        this.chartHeight = (int) res.getDimension(R.dimen.data_uasage_detail_chart_height);
        this.labelLine = (int) res.getDimension(R.dimen.data_uasage_detail_chart_label_line);
        this.verticalGap = res.getDimension(R.dimen.data_uasage_detail_chart_line_vertical_gap);
    }

    abstract boolean hasInnerLabels();

    abstract boolean showEdgeLabels();

    protected void drawGrid(ChartGridView container, Canvas canvas) {
        this.timeAxis = container.mTimeAxis;
        int startX = this.timeAxis.getStartX();
        int endX = this.timeAxis.getEndX();
        hasInnerLabels();
        for (int i = 1; i <= this.gridLineCount; i++) {
        }


        // Month renderers return false here, so they draw only the per-column labels below.
        if (showEdgeLabels()) {
            //绘制标签,一个是"0",一个是"24",显示在图标X轴的两端
            drawLabel(canvas, String.format("%d", new Object[]{Integer.valueOf(0)}), startX, this.labelLine, this.textPaint);
            drawLabel(canvas, String.format("%d", new Object[]{Integer.valueOf(24)}), endX, this.labelLine, this.textPaint);
        }
        drawAxisLabels(canvas);/*绘制标签*/
    }

    private void drawLabel(Canvas canvas, String text, int centerX, int labelY, TextPaint textPaint) {
        // Only texts of six or more characters are shrunk. With density 3 and a 42px text size,
        // sizes 42, 39, 36 and so on are tried until the text measures under 108px; the loop ends
        // once the size reaches 18px, so 21px is the smallest size used.
        if (text.length() >= 6) {
            // shrink long labels until they fit
            float labelTextSize = this.textSize;
            while (labelTextSize > ((float) (this.density * 6))) {
                textPaint.setTextSize(labelTextSize);
                if (textPaint.measureText(text) < ((float) (this.density * 36))) {
                    break;
                }
                labelTextSize -= (float) this.density;
            }
        }
        // The X is the center minus half the measured width, truncated to an int, measured at
        // whatever size the loop left. Restoring the size afterwards keeps the shared paint at the
        // resource size for the next label.
        canvas.drawText(text, (float) (centerX - ((int) (textPaint.measureText(text) / 2.0f))), (float) labelY, textPaint);
        textPaint.setTextSize(this.textSize);
    }

    void drawAxisLabels(Canvas canvas) {
        if (this.timeAxis == null) {
            return;
        }
        int[] values = this.timeAxis.getValues();
        String[] labels = this.timeAxis.getLabels();
        if (labels == null) {
            return;
        }
        int index = 0;
        // labels is read in step with values, so it needs at least as many entries as values; each
        // label is centered on its column's X on the labelLine baseline.
        for (int value : values) {
            drawLabel(canvas, labels[index], value, this.labelLine, this.textPaint);/*绘制标签*/
            index++;
        }
    }
}
