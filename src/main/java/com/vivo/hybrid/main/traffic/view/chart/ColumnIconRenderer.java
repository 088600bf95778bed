/*
 * Draws the column data as bars: each column from the first to the current one gets the same
 * drawable stretched from the baseline up to its height. A dashed line marks the scaled average,
 * and value labels can appear above the bars. initResources prepares the drawable, widths and
 * paints that draw reuses on every call.
 */
package com.vivo.hybrid.main.traffic.view.chart;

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

import com.vivo.hybrid.R;

public class ColumnIconRenderer implements ChartRenderer {

  private Drawable iconDrawable;
  private int iconWidth;
  private int dashLength;
  private int strokeWidth;
  private int textOffset;

  private Paint linePaint;
  private TextPaint textPaint;

  private float textSize = 18f;

  public ColumnIconRenderer(Context context) {
    initResources(context);
  }

  private void drawIcon(Canvas canvas) {
    iconDrawable.draw(canvas);
  }

  @Override
  public void draw(Canvas canvas, ChartColumnView view) {
    int i;
    int lineStartY = view.mLineStartY;
    ColumnAxis columnAxis = view.mColumnAxis;
    ChartTimeAxis timeAxis = view.mTimeAxis;

    if (!columnAxis.hasAxis()) {
      return;
    }

    final int clickPosition = view.mClickIndex;
    final boolean showText = view.mCanShowColumnText;

    int[] centerX = columnAxis.getColumnX();
    int[] heights = columnAxis.getHeights();
    String[] labels = columnAxis.getLabels();

    // More than one position, height and label are required; otherwise nothing at all is drawn.
    if (centerX == null || centerX.length <= 1 || heights == null
            || heights.length <= 1 || labels == null || labels.length <= 1) {
      return;
    }

    final int indexOfToday = columnAxis.getCurrentIndex();
    final int avgHeight = columnAxis.getScaledAverage();
    final int avgLine = lineStartY - avgHeight;
    Path p = new Path();
    p.moveTo(0, avgLine);
    // The average line is drawn before the index check, so it appears even when no bars do; it
    // ends at the x given by the time axis's getStepCount.
    p.lineTo(timeAxis.getStepCount(), avgLine);
    canvas.drawPath(p, linePaint);

    if (indexOfToday >= heights.length) {
      return;
    }

    for (i = 0; i <= indexOfToday; i++) {
      int left = centerX[i] - iconWidth / 2;
      int right = centerX[i] + iconWidth / 2;
      int top = lineStartY - heights[i];
      int bottom = lineStartY;
      iconDrawable.setBounds(left, top, right, bottom);
      if (i == clickPosition) {
        // The clicked bar is drawn at alpha 179 (about 70%), then the shared drawable is reset to
        // opaque for the remaining bars.
        iconDrawable.setAlpha(179);
        drawIcon(canvas);
        iconDrawable.setAlpha(255);
      } else {
        drawIcon(canvas);
      }
    }

    if (showText) {
      // Label fade follows the view's traffic alpha; columns whose label is null are skipped.
      textPaint.setAlpha((int) (view.getTrafficAlph() * 255));
      for (i = 0; i <= indexOfToday; i++) {
        if (labels[i] == null) {
          continue;
        }
        int x = centerX[i] - (int) textPaint.measureText(labels[i]) / 2;
        // Each label is centered on its column with its baseline textOffset above the bar top.
        int textY = lineStartY - heights[i] - textOffset;
        canvas.drawText(labels[i], x, textY, textPaint);
      }
    }
  }

  @Override
  public void initResources(Context context) {
    Resources res = context.getResources();
    iconDrawable = res.getDrawable(R.drawable.data_usage_img_color_date);
    if (iconDrawable == null) {
      // iconWidth comes from a different dimension when the drawable resolves to null.
      iconWidth = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
    } else {
      iconWidth = res.getDimensionPixelOffset(R.dimen.tree_graph_axis_month_width);
    }
    dashLength = (int) res.getDimension(R.dimen.data_usage_chart_dimen_four_dip);
    strokeWidth = (int) res.getDimension(R.dimen.data_usage_chart_dimen_one_dip);
    textOffset = (int) res.getDimension(R.dimen.data_usage_chart_dimen_four_dip);
    textSize = res.getDimension(R.dimen.data_usage_chart_month_traffic_font);

    textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    textPaint.setARGB(255, 255, 255, 255);
    // Text is white when the system setting reads 1, and black otherwise, including when the
    // setting is absent (default -2).
    if (Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2) == 1) {
      textPaint.setColor(res.getColor(R.color.comm_white));
    } else {
      textPaint.setColor(res.getColor(R.color.black));
    }
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);

    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setColor(res.getColor(R.color.data_usage_chart_day_line));
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(strokeWidth);
    linePaint.setAlpha(153);
    // Dashes are dashLength long with gaps one stroke width wide, drawn at alpha 153 out of 255.
    DashPathEffect ef = new DashPathEffect(new float[]{dashLength, strokeWidth}, 0);
    linePaint.setPathEffect(ef);
  }
}
