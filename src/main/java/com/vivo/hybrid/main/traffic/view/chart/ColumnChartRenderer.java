/*
 * Draws the column data as a line chart: a gradient-filled area under a polyline through each
 * point from the first column to the current one, ringed points with white centers, and a
 * speech-bubble tag holding one label. In animation mode 0, heights blend from the static
 * lastValues, which every instance shares and which is sized for 12 columns. In mode 1, the chart
 * is revealed by clipping to the view's x extent.
 */
package com.vivo.hybrid.main.traffic.view.chart;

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

import com.vivo.hybrid.R;

public class ColumnChartRenderer implements ChartRenderer {
  private static int[] lastValues = new int[12];
  private Path barPath;
  private Path tagPath;
  private float density;
  private int gradientStart;
  private int gradientEnd;
  private int lineColor;
  private int tagFillColor;
  private Paint linePaint;
  private Paint strokePaint;
  private Paint dotPaint;
  private Paint tagPaint;
  private Paint gradientPaint;
  private TextPaint textPaint;
  private int lineY;

  public ColumnChartRenderer(Context context) {
    initResources(context);
  }

  @Override
  public void initResources(Context context) {
    Resources res = context.getResources();
    density = context.getResources().getDisplayMetrics().density;
    float columnViewTextSize = res.getDimension(R.dimen.data_usage_chart_grid_column_view_text_size);

    gradientStart = res.getColor(R.color.data_usage_day_gradient_start_color);
    gradientEnd = res.getColor(R.color.data_usage_day_gradient_end_color);
    lineColor = res.getColor(R.color.data_usage_chart_day_line);
    tagFillColor = res.getColor(R.color.data_usage_chart_day_line);

    textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setColor(res.getColor(R.color.comm_white));
    textPaint.setTextSize(columnViewTextSize);

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(1 * 2 * density);

    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(lineColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(1 * 2 * density);

    dotPaint = new Paint();
    dotPaint.setStyle(Paint.Style.FILL);
    dotPaint.setColor(Color.WHITE);

    tagPaint = new Paint(linePaint);

    gradientPaint = new Paint();
    gradientPaint.setStyle(Paint.Style.FILL);

    buildTagPath();

    barPath = new Path();
  }

  /**
   * Builds the tag once around the origin: straight edges spanning ±22 dp at y = ±8 dp, 8 dp
   * semicircular end caps, and a 6 dp wide arrow with its tip at (0, 13 dp); drawTag draws offset
   * copies of it.
   */
  private void buildTagPath() {
    float arrowHalfWidth = 3 * density;
    float arrowHeight = 5 * density;
    float roundRadius = 8 * density;
    float tagHeight = 8 * density;
    float tagHalfWidth = 11 * 2 * density;
    tagPath = new Path();
    tagPath.moveTo(0, arrowHeight + tagHeight);
    tagPath.lineTo(-arrowHalfWidth, tagHeight);
    tagPath.lineTo(-tagHalfWidth, tagHeight);
    RectF rectF = new RectF(-tagHalfWidth-roundRadius, -roundRadius, -tagHalfWidth+roundRadius, roundRadius);
    // Starting at the cap's bottom (90°), a 180° clockwise sweep traces the left cap up to the top
    // edge; the next arc mirrors it on the right from 270°.
    tagPath.arcTo(rectF, 90, 180);
    tagPath.lineTo(tagHalfWidth, -tagHeight);
    rectF = new RectF(tagHalfWidth-roundRadius, -roundRadius, tagHalfWidth+roundRadius, roundRadius);
    tagPath.arcTo(rectF, 270, 180);
    tagPath.lineTo(arrowHalfWidth, tagHeight);
    tagPath.lineTo(0, arrowHeight + tagHeight);
  }

  @Override
  public void draw(Canvas canvas, ChartColumnView view) {
    ColumnAxis columnAxis = view.mColumnAxis;
    if (!columnAxis.hasAxis()) {
      return;
    }
    this.lineY = view.mLineStartY;
    int[] centerX = columnAxis.getColumnX();
    int[] heights = columnAxis.getHeights();
    int[] currentHeights;
    // animation mode 0 blends from the previous heights to the new ones
    if (view.mAnimationMode == 0) {
      currentHeights = interpolate(lastValues, heights, view.mGradual);
    } else {
      currentHeights = heights;
    }

    barPath.reset();
    String[] labels = columnAxis.getLabels();
    if (labels == null) {
      return;
    }
    int currentIndex = columnAxis.getCurrentIndex();
    // animation mode 1 reveals the chart by clipping it to the animated x extent
    if (view.mAnimationMode == 1) {
      canvas.save();
      // The clip extends 20 px below the baseline, leaving room for rings drawn on zero-height
      // points.
      canvas.clipRect(new Rect(0, 0, view.getXEnd(), lineY + 20));
    }
    // When the current index is past the height array nothing is drawn, but a mode-1 clip is still
    // restored to keep save and restore balanced.
    if (currentIndex >= currentHeights.length) {
      if (view.mAnimationMode == 1) {
        canvas.restore();
      }
      return;
    }
    int maxBarHeight = currentHeights[0];
    int start = 0;
    int end = currentIndex;
    // The area starts on the baseline under the first column, climbs to its point, follows each
    // point, then drops to the baseline under the current column before closing.
    barPath.moveTo(centerX[start], lineY);
    barPath.lineTo(centerX[start], lineY - currentHeights[start]);
    for (int i = start; i <= end; i++) {
      maxBarHeight = Math.max(maxBarHeight, currentHeights[i]);
      // Rings are stroked before the fill and white dots are drawn after it, so the dots sit on
      // top of the gradient.
      canvas.drawCircle(centerX[i], lineY - currentHeights[i], 3*density, strokePaint);
      if (i != start) {
        canvas.drawLine(centerX[i - 1], lineY - currentHeights[i - 1], centerX[i], lineY - currentHeights[i], linePaint);
        barPath.lineTo(centerX[i], lineY - currentHeights[i]);
      }
    }
    barPath.lineTo(centerX[end], lineY);
    barPath.close();

    // The gradient spans from the tallest drawn point down to the baseline.
    LinearGradient shader = new LinearGradient(0, lineY - maxBarHeight, 0, lineY, new int[] {gradientStart, gradientEnd}, null, Shader.TileMode.CLAMP);
    gradientPaint.setShader(shader);
    canvas.drawPath(barPath, gradientPaint);

    for (int i = start; i <= end; i++) {
      canvas.drawCircle(centerX[i],lineY - currentHeights[i], 2*density, dotPaint);
    }

    if (view.mAnimationMode == 1) {
      canvas.restore();
    }

    // Tags are drawn after the restore, so the clip never cuts them. A clicked column wins;
    // otherwise the current column is tagged only when the axis reports being in range.
    if (view.mClickIndex != -1) {
      drawTag(canvas, labels[view.mClickIndex], view.mTrafficAlph, centerX[view.mClickIndex], currentHeights[view.mClickIndex]);
    }
    if(view.mClickIndex == -1 && columnAxis.isInRange()) {
      drawTag(canvas, labels[currentIndex], view.mTrafficAlph, centerX[currentIndex], currentHeights[currentIndex]);
    }
  }

  private void drawTag(Canvas canvas, String text, float alph, int x, int currentHeight) {
    if (text == null) {
      return;
    }
    int textWidth = (int)textPaint.measureText(text);
    int width = textWidth/2;
    // The bubble center sits 17 dp above the point, so the arrow tip is 4 dp above it, plus a lift
    // of up to 2.4 dp from easeScale.
    float yOffset =  lineY - currentHeight - 17*density - density * 2 * easeScale(alph);
    Path path = new Path();
    tagPath.offset(x, yOffset, path);
    tagPaint.setColor(tagFillColor);
    tagPaint.setAlpha((int)(alph * 255));
    tagPaint.setStyle(Paint.Style.FILL);
    canvas.drawPath(path, tagPaint);
    tagPaint.setColor(lineColor);
    tagPaint.setAlpha((int)(alph * 255));
    tagPaint.setStyle(Paint.Style.STROKE);
    canvas.drawPath(path, tagPaint);
    textPaint.setAlpha((int)(alph * 255));
    // Text is centered on x with its baseline 3 dp below the bubble center.
    canvas.drawText(text, x-width, yOffset + 3*density, textPaint);
  }

  /**
   * Linear blend truncated to int over exactly 12 entries, so both arrays need at least 12; for
   * example, 10 to 30 at 0.5 gives 20.
   */
  private int[] interpolate(int[] startValue, int[] endValue, float percent) {
    int[] result = new int[12];
    for(int i = 0; i < 12; i++ ) {
      result[i] = (int)((endValue[i] - startValue[i]) * percent + startValue[i]);
    }
    return result;
  }

  /**
   * Stores the first 12 heights as the start of the next mode-0 animation; a shorter array makes
   * System.arraycopy throw.
   */
  public void setLastValues(int[] heights) {
    System.arraycopy(heights, 0, lastValues, 0, 12);
  }

  /**
   * Zeroed start values make the next mode-0 animation rise from the baseline.
   */
  public void resetValues() {
    lastValues = new int[12];
  }

  /**
   * Tag lift curve: 0 at 0, 1.2 at 0.6 (0.9 + 0.3), held to 0.8, then falling to 1.0 at 1,
   * continuous at both joins.
   */
  private float easeScale(float percent) {
    if (percent <= 0.6f) {
      return 2.5f * percent * percent + percent * 0.5f;
    } else if (percent <= 0.8f){
      return 1.2f;
    } else {
      return 2.0f - percent;
    }
  }

}
