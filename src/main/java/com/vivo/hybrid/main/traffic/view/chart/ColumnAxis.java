/*
 * Turns traffic buckets into per-column chart values. update stores a ChartAxis and the records,
 * then computeColumns sums each column's bytes by network type, formats labels, and scales the
 * sums into pixel heights capped at maxPointHeight. Renderers read the results through getters,
 * several of which delegate to the stored axis, so hasAxis must be checked before those are
 * called.
 */
package com.vivo.hybrid.main.traffic.view.chart;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.TrafficBucket;
import com.vivo.hybrid.main.traffic.TrafficUtils;

import java.util.ArrayList;
import java.util.List;

public class ColumnAxis {
  private static String TAG = "Traffic.ChartColumnAxis";
  private Context context;

  private ChartAxis axis;
  private List<TrafficBucket> records;

  private int barCount = 0;
  private int[] heights;
  private int scaledAverage;
  private String[] labels;
  private long totalSum = 0;
  private long averageValue = 0;
  private long typeOneTotal = 0;
  private long typeZeroTotal = 0;
  private int maxPointHeight = 1;
  private boolean isLoaded = false;

  public ColumnAxis(Context context) {
    this.context = context;
  }
  
  /**
   * A null axis returns early and leaves all previous state untouched; null records become an
   * empty list, giving zero-height columns. Exceptions from computeColumns are only logged, so the
   * fields may hold partial results.
   */
  public void update(ChartAxis axis, List<TrafficBucket> records, long cycleEndTime) {
    if (axis == null) {
      Logger.error(TAG, "null of chartAxisImpl");
      return;
    }
    this.axis = axis;

    if (records == null) {
      this.records = new ArrayList<TrafficBucket>();
    } else {
      this.records = records;
    }

    try {
      computeColumns(cycleEndTime);
    } catch (Exception e) {
      Logger.error(TAG, "Failed to cal columns", e);
    }
  }

  public int[] getHeights() {
    return heights;
  }

  public String[] getLabels() {
    return labels;
  }

  int[] getColumnX() {
    return axis.getCenterX();
  }

  int getCount() {
    return axis.getCount();
  }

  int getCurrentIndex() {
    return axis.getCurrentIndex();
  }

  boolean isInRange() {
    return axis.isInRange();
  }

  public long getTotalSum() {
    return totalSum;
  }

  public long getAverageValue() {
    return averageValue;
  }

  public long getTypeOneTotal() {
    return typeOneTotal;
  }

  public long getTypeZeroTotal() {
    return typeZeroTotal;
  }

  public int getScaledAverage() {
    return scaledAverage;
  }

  public boolean hasAxis() {
    return axis != null;
  }

  private void computeColumns(final long cycleEndTime) {
    final int count = getCount();
    this.heights = new int[count];
    this.labels = new String[count];
    long[] traffics = new long[count];
    long interval = axis.getInterval();
    long startTime = axis.getStartTime();
    long endTime = startTime + interval;
    int start = 0;
    int end = getCurrentIndex();

    totalSum = 0;
    typeOneTotal = 0;
    typeZeroTotal = 0;
    long maxValue = 0;
    // Only columns up to the current index are filled; later entries keep height 0 and a null
    // label.
    for (int i = start; i <= end; i++) {
      TrafficBucket bucketType1 = null, bucketType0 = null;
      // Clamping to cycleEndTime keeps the last column from reaching past the cycle end.
      endTime = Math.min(endTime, cycleEndTime);

      // A record counts only if it lies wholly inside [startTime, endTime]; a later match of the
      // same network type replaces an earlier one rather than adding to it.
      for (int j = 0; j < records.size(); j++) {
        TrafficBucket record = records.get(j);
        if (record.beginTimeStamp >= startTime && record.endTimeStamp <= endTime) {
          if (record.networkType == 0) {
            bucketType0 = record;
          }else {
            bucketType1 = record;
          }
        }
      }

      long totalBytes = 0;
      if (bucketType1 != null) {
        totalBytes += bucketType1.bytesSum;
        typeOneTotal += bucketType1.bytesSum;
      }
      if (bucketType0 != null) {
        totalBytes += bucketType0.bytesSum;
        typeZeroTotal += bucketType0.bytesSum;
      }

      totalSum += totalBytes;

      labels[i] = TrafficUtils.formatBytes(context, totalBytes);
      traffics[i] = totalBytes;
      maxValue = Math.max(maxValue, totalBytes);

      startTime += interval;
      endTime = endTime + interval;
    }
    // maxVal is bytes per pixel, at least 1. For example, maxPointHeight 200 and a 1000-byte peak
    // give 5, so the peak draws 200 px and a 10-byte column 2 px, which clampHeight raises to 5.
    float maxVal = Math.max((float)maxValue / maxPointHeight, 1);
    for (int i = 0; i < count; i++) {
      heights[i] = (int) (traffics[i] / maxVal);
      heights[i] = clampHeight(heights[i]);
    }
    // The average divides by the number of filled columns, currentIndex + 1, not by the full
    // count.
    averageValue = totalSum / (getCurrentIndex() + 1);
    scaledAverage = (int) (averageValue / maxVal);
    scaledAverage = clampHeight(scaledAverage);
  }

  /**
   * Positive heights under 5 become 5 so tiny nonzero columns stay visible; zero stays zero and
   * anything above maxPointHeight is cut to it.
   */
  int clampHeight(int i) {
    if (i > 0 && i < 5) {
      i = 5;
    } else if (i > maxPointHeight) {
      i = maxPointHeight;
    }
    return i;
  }
  
  /**
   * Zero or negative values are ignored, keeping the previous height (initially 1); heights only
   * change on the next update.
   */
  public void setMaxPointHeight(int maxPointHeight) {
    if (maxPointHeight > 0) {
      this.maxPointHeight = maxPointHeight;
    }
    Logger.info(TAG, "setMaxPointHeight maxHeight:" + maxPointHeight);
  }
}
