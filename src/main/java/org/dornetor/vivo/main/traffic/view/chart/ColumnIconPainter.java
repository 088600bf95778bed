/*
 * Draws each column as a drawable stretched from the baseline up to its height, with a dashed
 * guide line and optional bold text above each column. draw covers indices from 0 to the current
 * index of the view's ChartColumnAxis. init takes sizes, colors and the dash pattern from
 * resources and a system night-mode setting.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextPaint;

import org.dornetor.vivo.R;

/**
 * 柱状图绘制
 *
 * 绘制每根柱状的图片、虚线和流量文字
 */

public class ColumnIconPainter implements ChartPainter {

    private Paint linePaint;
    private TextPaint labelPaint;
    private float textSize = 18;
    private int strokeWidth;
    private int dashLength;

    private int textOffset;
    private int drawableWidth;
    private Drawable dateDrawable;

    public ColumnIconPainter(Context context) {
        init(context);
    }

    private void drawIcon(Canvas canvas) {
        dateDrawable.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas, ChartColumnView mView) {
        int lineStartY = mView.mLineStartY;
        ChartColumnAxis mColumnAxis = mView.mColumnAxis;
        ChartTimeAxis mTimeAxis = mView.mTimeAxis;
        if (!mColumnAxis.hasAxis()) {
            return;
        }
        int clickIndex = mView.mClickIndex;
        boolean canShowColumnText = mView.mCanShowColumnText;

        int[] xs = mColumnAxis.getLabelPositions();
        int[] values = mColumnAxis.getColumnHeights();

        String[] labels = mColumnAxis.getLabels();

        // At least two positions, heights and labels are needed; with fewer, not even the guide
        // line is drawn.
        if (xs == null || xs.length <= 1 || values == null
                || values.length <= 1 || labels == null || labels.length <= 1) {
            return;
        }

        int maxPointIndex = mColumnAxis.getTodayIndex();

        // The guide line sits visibleCount pixels above the baseline and runs to the time axis's
        // end x. It is drawn before the index guard, so it appears even when no columns do.
        int horizontalLineY = (lineStartY - mColumnAxis
                .getVisibleCount());
        Path path = new Path();
        path.moveTo(0, horizontalLineY);
        path.lineTo(mTimeAxis.getEndX(), horizontalLineY);
        canvas.drawPath(path, linePaint);

        // 此处判断一下防止出现index out bounds 异常.
        if (maxPointIndex >= values.length) {
            return;
        }
        for (int i = 0; i <= maxPointIndex; i++) {

            int x1 = xs[i] - drawableWidth / 2;
            int x2 = xs[i] + drawableWidth / 2;
            int y1 = lineStartY - values[i];
            int y2 = lineStartY;
            // Baseline 400 and height 120 give bounds from y 280 to 400, drawableWidth wide and
            // centred on the column.
            dateDrawable.setBounds(x1, y1, x2, y2);
            if (i == clickIndex) {
                // The clicked column is dimmed to about 70%. Alpha goes back to 255 because this
                // one Drawable is reused for every column.
                dateDrawable.setAlpha(179);
                drawIcon(canvas);
                dateDrawable.setAlpha(255);
            } else {
                drawIcon(canvas);
            }
        }
        if (canShowColumnText) {
            labelPaint.setAlpha((int) (mView.getTrafficAlph() * 255));
            for (int i = 0; i <= maxPointIndex; i++) {
                if (labels[i] != null) {
                    int labelW = (int) labelPaint.measureText(labels[i]) / 2;
                    int textX = xs[i] - labelW;
                    // Each text baseline sits textOffset above its column top and is centred on
                    // the column.
                    int textY = lineStartY - values[i] - textOffset;
                    canvas.drawText(labels[i], textX, textY, labelPaint);
                }
            }
        }
    }

    @Override
    public void init(Context context) {
        Resources res = context.getResources();
        dateDrawable = res.getDrawable(R.drawable.data_usage_img_color_date);
        if (dateDrawable == null) {
            // A different dimension sets the width when the drawable is null.
            drawableWidth = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
        } else {
            drawableWidth = res.getDimensionPixelOffset(R.dimen.tree_graph_axis_month_width);
        }

        dashLength = (int) res.getDimension(R.dimen.data_usage_chart_dimen_four_dip);
        strokeWidth = (int) res.getDimension(R.dimen.data_usage_chart_dimen_one_dip);
        textOffset = (int) res.getDimension(R.dimen.data_usage_chart_dimen_four_dip);
        textSize = res.getDimension(R.dimen.data_usage_chart_month_traffic_font);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setARGB(255, 255, 255, 255);
        // White text when the setting equals 1; black otherwise, including when it is absent
        // (default -2).
        if (Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2) == 1) {
            labelPaint.setColor(res.getColor(R.color.comm_white));
        } else {
            labelPaint.setColor(res.getColor(R.color.black));
        }
        labelPaint.setTextSize(textSize);
        Typeface typeFace = Typeface.DEFAULT_BOLD;
        labelPaint.setTypeface(typeFace);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(res.getColor(R.color.data_usage_chart_day_line));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setAlpha(153);
        // Dashes are dashLength long with gaps as wide as the stroke, drawn at 60% opacity.
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, strokeWidth}, 0));
    }

}
