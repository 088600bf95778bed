/*
 * Axis with one column per day between a start and end time. Pixel dimensions, the day-of-month
 * format and the today label are static and come from loadDimens, which must run before labels or
 * hit tests are used. Day count, positions and the current index are computed lazily and cached
 * per instance; setRange resets those caches.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;
import android.content.res.Resources;

import com.vivo.hybrid.R;

import java.text.SimpleDateFormat;

public class DayChartAxis implements ChartAxis {
  private static int axisStart;
  private static int columnGap;
  private static int halfBarWidth;
  private static int axisOffset;

  private static SimpleDateFormat dayFormat;
  private static String todayLabel;

  private long startTime;
  private long endTime;

  private int currentIndex = -1;
  private int dayCount = -1;
  private int totalCount = -1;

  private int[] columnX;
  private int[] centerX;

  public static void loadDimens(Context context) {
    Resources res = context.getResources();

    dayFormat = new SimpleDateFormat("d");
    axisStart = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
    axisOffset = (int) res.getDimension(R.dimen.tree_graph_axis_start_month);
    columnGap = (int) res.getDimension(R.dimen.tree_graph_time_axis_gap);
    halfBarWidth = (int) res.getDimension(R.dimen.tree_graph_rect_width) / 2;
    todayLabel = res.getString(R.string.data_usage_detail_time_title_today);
  }

  public DayChartAxis(long startTime, long endTime) {
    this.setRange(startTime, endTime);
  }

  private void setRange(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.currentIndex = -1;
    this.dayCount = -1;
    this.totalCount = -1;
    this.columnX = null;
    this.centerX = null;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public long getInterval() {
    return 1000*60*60*24;
  }

  @Override
  public boolean isInRange() {
    // Always false, so ColumnChartRenderer tags a day column only when it is clicked.
    return false;
  }

  @Override
  public String[] getLabels() {
    int count = getDayCount();
    if (count <= 0) {
      return null;
    }

    String[] labels = new String[count];
    long startTime = this.startTime;
    long interval = getInterval();
    for (int i = 0; i < count; i++) {
      labels[i] = dayFormat.format(startTime);
      startTime += interval;
    }

    long now = System.currentTimeMillis();
    // Labels recompute today's index from the clock rather than using the cached currentIndex, and
    // the array is rebuilt on every call.
    int currentIndex = now < this.startTime ? -1 : (int)((now - this.startTime)/ interval);
    if (currentIndex >= 0 && currentIndex < count) {
      labels[currentIndex] = todayLabel;
    }
    return labels;
  }

  @Override
  public int getDrawWidth() {
    // Leaves room for every column plus one extra gap; for example, axisStart 40, gap 30 and 30
    // days give 40 + 31 × 30 = 970.
    return axisStart + (getDayCount() + 1) * getColumnGap();
  }

  @Override
  public int getAxisStart() {
    return DayChartAxis.axisStart;
  }

  public int getDayCount() {
    if (dayCount != -1) {
      return dayCount;
    }

    long endTime = this.endTime;
    long startTime = this.startTime;
    long interval = getInterval();
    // Subtracting one second keeps an end exactly on a day boundary from adding a column: a span
    // of exactly 30 × 86400000 ms gives 29 + 1 = 30.
    dayCount = (int) ((endTime - startTime - 1000) / interval) + 1;
    return dayCount;
  }

  @Override
  public int getCount() {
    if (totalCount != -1) {
      return totalCount;
    }
    totalCount = getDayCount();
    return totalCount;
  }

  @Override
  public int[] getColumnX() {
    if (columnX != null) {
      return columnX;
    }

    int count = getDayCount();
    columnX = new int[count];
    for (int i = 1; i <= count; i++) {
      // Holds the same values as getCenterX: column i sits (i + 1) gaps right of axisStart.
      columnX[i - 1] = axisStart + i * getColumnGap();
    }
    return columnX;
  }

  @Override
  public int[] getCenterX() {
    if (centerX != null) {
      return centerX;
    }

    int count = getCount();
    centerX = new int[count];
    for (int i = 0; i < count; i++) {
      centerX[i] = axisStart + (i + 1) * getColumnGap();
    }
    return centerX;
  }

  public int getColumnGap() {
    return columnGap;
  }

  @Override
  public int getCurrentIndex() {
    if (currentIndex != -1) {
      return currentIndex;
    }

    long time = System.currentTimeMillis();
    // Outside the range, the last column counts as current; the result is cached for the
    // instance's lifetime.
    if (time >= startTime && time <= endTime) {
      currentIndex = (int) ((time - startTime) / (1000*60*60*24));
    } else {
      currentIndex = getCount() - 1;
    }
    return currentIndex;
  }

  @Override
  public int indexAt(float x) {
    int xPos = (int) x;
    final int xCenter = xPos + halfBarWidth;
    // Shifting x right by half a bar makes the remainder test accept x within ±halfBarWidth of a
    // column center. For example, axisStart 40, gap 30, half 8 and x 95 give 63 / 30 − 1 = 1 with
    // remainder 3 < 16, so column 1 at x 100 is hit. Columns after the current one are rejected.
    int lastIndex = (xCenter - axisStart) / columnGap - 1;
    if ((xCenter - axisStart)%columnGap < halfBarWidth * 2 && lastIndex <= getCurrentIndex()) {
      return lastIndex;
    }
    return -1;
  }

  @Override
  public int getTotalWidth() {
    return axisStart + (getDayCount() + 1) * getColumnGap() + axisOffset;
  }
}
