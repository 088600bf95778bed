/*
 * Draws a daily line chart: outlined dots at each column height, segments joining them, a
 * gradient-filled area under the line, white centre dots, and a rounded label bubble over the
 * clicked or current column. draw reads positions, heights and labels from the view's
 * ChartColumnAxis, and only covers indices up to the current index. In animation mode 0 the
 * heights are blended toward the new values from a static previousHeights array. drawLabelBubble
 * measures from lineY, which draw sets first.
 */
package org.dornetor.vivo.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import org.dornetor.vivo.R;

/**
 * 柱状图绘制
 *
 * 绘制每根柱状的圆圈、线和背景颜色渐变
 */

public class ColumnChartPainter implements ChartPainter {

    private Paint linePaint;
    private Paint circleStrokePaint;
    private Paint circleFillPaint;
    private Paint gradientPaint;
    private TextPaint labelPaint;
    private Path columnPath;
    private Path bubblePath;
    private Paint highlightPaint;

    /**
     * Static, so every painter instance animates from the same starting heights. interpolate reads
     * exactly 12 entries from it.
     */
    private static int[] previousHeights = new int[12];

    private int gradientStartColor;
    private int gradientEndColor;
    private int lineColor;
    private int strokeColor;
    private int lineY;
    private float density;

    public ColumnChartPainter(Context context) {
        init(context);
    }

    @Override
    public void init(Context context) {
        Resources res = context.getResources();
        density = context.getResources().getDisplayMetrics().density;
        final float textSize = res.getDimension(R.dimen.data_usage_chart_grid_column_view_text_size);
        strokeColor = res.getColor(R.color.data_usage_chart_day_line);
        lineColor = res.getColor(R.color.data_usage_chart_day_line);
        gradientStartColor = res.getColor(R.color.data_usage_day_gradient_start_color);
        gradientEndColor = res.getColor(R.color.data_usage_day_gradient_end_color);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(res.getColor(R.color.comm_white));
        labelPaint.setTextSize(textSize);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(strokeColor);
        linePaint.setStrokeWidth(2 * density);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setColor(strokeColor);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(2 * density);

        circleFillPaint = new Paint();
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(Color.WHITE);

        // Copies linePaint, so the bubble outline inherits its 2dp stroke. Color, alpha and style
        // are reset on each bubble draw.
        highlightPaint = new Paint(linePaint);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);

        buildBubblePath();

        columnPath = new Path();
    }

    /**
     * Builds the bubble around the origin with its pointer tip at (0, lineDis + trigleUp), below
     * the body, so offsetting by a point's x and a y above it puts the tip toward the point. With
     * density 2 the tip is at y 26, and the body spans y -16 to 16 and x -60 to 60 including the
     * end caps.
     */
    private void buildBubblePath() {
        float lineDis = 8 * density;
        float trigleUp = 5 * density;
        float triangleW = 3 * density;
        float labelW = 22 * density;
        float arcRadius = 8 * density;

        bubblePath = new Path();
        bubblePath.moveTo(0, lineDis + trigleUp);
        bubblePath.lineTo(-triangleW, lineDis);
        bubblePath.lineTo(-labelW, lineDis);

        // Left cap: a half circle centred at (-labelW, 0), swept clockwise from the bottom through
        // the left to the top. arcRadius equals lineDis, so the cap joins the straight edges.
        RectF m = new RectF(-labelW - arcRadius, -arcRadius, -labelW + arcRadius, arcRadius);
        bubblePath.arcTo(m, 90, 180);

        bubblePath.lineTo(labelW, -lineDis);

        RectF n = new RectF(labelW - arcRadius, -arcRadius, labelW + arcRadius, arcRadius);
        bubblePath.arcTo(n, 270, 180);

        bubblePath.lineTo(triangleW, lineDis);
        bubblePath.lineTo(0, lineDis + trigleUp);
    }

    @Override
    public void draw(Canvas canvas, ChartColumnView mView) {
        final ChartColumnAxis mColumnAxis = mView.mColumnAxis;
        if (!mColumnAxis.hasAxis()) {
            return;
        }
        String[] strs;
        lineY = mView.mLineStartY;
        int[] xs = mColumnAxis.getLabelPositions();
        int[] values = mColumnAxis.getColumnHeights();

        // Mode 0 blends each height toward its new value, e.g. previous 0, new 100 and mGradual
        // 0.25 give 25.
        if (mView.mAnimationMode == 0) {
            values = interpolate(previousHeights, values, mView.mGradual);
        }

        columnPath.reset();
        int clickIndex = mView.mClickIndex;
        if ((strs = mColumnAxis.getLabels()) != null) {
            int maxPointIndex = mColumnAxis.getTodayIndex();
            if (mView.mAnimationMode == 1) {
                canvas.save();
                // Mode 1 clips drawing to the view's x end and 20px below the baseline. The
                // matching restore must run on every exit, including the early return below.
                Rect clip = new Rect(0, 0, mView.getXEnd(),
                        lineY + 20);
                canvas.clipRect(clip);
            }

            // 此处判断一下防止出现index out bounds 异常.
            if (maxPointIndex >= values.length) {
                if (mView.mAnimationMode == 1) {
                    canvas.restore();
                }
                return;
            }

            // The fill path starts on the baseline under the first column, climbs through each
            // point, and drops back to the baseline under the current index before closing.
            columnPath.moveTo(xs[0], lineY);
            // Tracks the tallest drawn height so the gradient runs from the start color at the
            // highest point to the end color at the baseline. CLAMP keeps the colors solid outside
            // that span.
            int max = values[0];
            for (int i = 0; i <= maxPointIndex; i++) {
                int pointX = xs[i];
                int pointHeight = values[i];
                max = Math.max(max, pointHeight);
                int pointY = lineY - pointHeight;

                // circle
                canvas.drawCircle(pointX, pointY, 3 * density, circleStrokePaint);

                // lines
                if (i != 0) {
                    canvas.drawLine(xs[i - 1], lineY - values[i - 1], xs[i], lineY - values[i],
                            linePaint);
                    columnPath.lineTo(xs[i], lineY - values[i]);
                } else {
                    columnPath.lineTo(xs[0], lineY - values[0]);
                }
            }
            columnPath.lineTo(xs[maxPointIndex], lineY);
            columnPath.close();
            Shader shader = new LinearGradient(0, lineY - max, 0,
                    lineY, new int[]{gradientStartColor, gradientEndColor}, null,
                    Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            canvas.drawPath(columnPath, gradientPaint);

            // Drawn after the gradient so the white dots sit on top of the fill.
            for (int i = 0; i <= maxPointIndex; i++) {
                canvas.drawCircle(xs[i], lineY - values[i], 2 * density, circleFillPaint);
            }

            if (mView.mAnimationMode == 1) {
                canvas.restore();
            }

            // Drawn after restore, so the bubble is not limited by the mode 1 clip.
            if (clickIndex != -1) {
                drawLabelBubble(canvas, strs[clickIndex], mView
                        .mTrafficAlph, xs[clickIndex],
                        values[clickIndex]);
            }
            // 未点击时在当前日期处显示标签
            if (clickIndex == -1 && mColumnAxis.isScrollable()) {
                int todayIndex = mColumnAxis.getTodayIndex();
                drawLabelBubble(canvas, strs[todayIndex], mView.mTrafficAlph, xs[todayIndex], values[todayIndex]);
            }
        }
    }

    private void drawLabelBubble(Canvas canvas, String label, float alpha,
                                       int pointX, int pointHeight) {
        if (label == null) {
            return;
        }
        final float labelPadding = 17 * density;
        final float ovalPadding = 2 * density;
        int labelW = (int) labelPaint.measureText(label) / 2;
        int pointY = lineY - pointHeight;
        // The bubble sits 17dp above the point and rises a further 2dp times easeAnimation(alpha).
        float startY = pointY - labelPadding - ovalPadding * easeAnimation(alpha);
        Path out = new Path();
        // Offsets into a new Path so the shared template stays at the origin for the next call.
        bubblePath.offset(pointX, startY, out);

        highlightPaint.setColor(lineColor);
        // Alpha 0 to 1 maps to 0 to 255 for fill, outline and text alike, e.g. 0.5 gives 127.
        highlightPaint.setAlpha((int) (alpha * 255));
        highlightPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(out, highlightPaint);

        highlightPaint.setColor(strokeColor);
        highlightPaint.setAlpha((int) (alpha * 255));
        highlightPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(out, highlightPaint);

        labelPaint.setAlpha((int) (alpha * 255));
        // The text is centred on pointX using half its measured width. Its baseline is 3dp below
        // the bubble's vertical centre.
        canvas.drawText(label, pointX - labelW, startY + 3 * density, labelPaint);
    }

    /**
     * Blends element by element over exactly 12 entries, so both inputs need at least 12. The int
     * cast truncates toward zero.
     */
    private int[] interpolate(int[] before, int[] after, float weight) {
        int[] result = new int[12];

        for (int i = 0; i < 12; i++) {
            result[i] = (int) (before[i] + weight * (after[i] - before[i]));
        }
        return result;
    }

    public void setPreviousHeights(int[] heights) {
        // Copies the first 12 values into the shared array instead of keeping the caller's array.
        System.arraycopy(heights, 0, previousHeights, 0, 12);
    }

    public void resetPreviousHeights() {
        // Zeroes the shared start, so the next mode 0 animation grows from the baseline.
        previousHeights = new int[12];
    }

    /**
     * The lift rises as 2.5r² + 0.5r to 1.2 at r 0.6 and holds at 1.2 until r 0.8. It then falls
     * as 2 - r to 1.0 at r 1, so the bubble overshoots before settling.
     */
    private float easeAnimation(float ratio) {
        if (ratio <= 0.6f) {
            return 2.5f * ratio * ratio + 0.5f * ratio;
        } else if (ratio <= 0.8f) {
            return 1.2f;
        }
        return 2.0f - ratio;
    }
}
