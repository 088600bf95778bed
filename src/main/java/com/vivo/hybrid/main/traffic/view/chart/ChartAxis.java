/*
 * Time axis contract: per-column x positions and labels, the current column, widths, and an
 * x-to-index hit test.
 */
package com.vivo.hybrid.main.traffic.view.chart;

public interface ChartAxis {
  long getInterval();
  long getStartTime();
  boolean isInRange();
  int getTotalWidth();
  int getDrawWidth();

  String[] getLabels();
  int getAxisStart();
  int[] getColumnX();
  int[] getCenterX();
  int getCurrentIndex();

  int getCount();
  int indexAt(float x);
}
