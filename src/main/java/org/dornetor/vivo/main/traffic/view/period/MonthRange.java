/*
 * A TimeRange covering one cycle of days. Its bounds are DateCalculator's last and next cycle
 * boundaries around the stored start time, and the pick argument is not used. The chart parts
 * built here are a DayColumnAxis over the same bounds, a ColumnIconPainter and the
 * MonthChartRenderer instance. formatRange prints the range as start and end joined by a dash.
 */
package org.dornetor.vivo.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;

import java.text.SimpleDateFormat;

import org.dornetor.vivo.main.traffic.view.util.DateCalculator;
import org.dornetor.vivo.main.traffic.view.chart.BaseChartRenderer;
import org.dornetor.vivo.main.traffic.view.chart.ChartAxis;
import org.dornetor.vivo.main.traffic.view.chart.ChartPainter;
import org.dornetor.vivo.main.traffic.view.chart.ColumnIconPainter;
import org.dornetor.vivo.main.traffic.view.chart.DayColumnAxis;
import org.dornetor.vivo.main.traffic.view.chart.MonthChartRenderer;

/**
 * day in month chart range wrapper
 */
public class MonthRange extends TimeRange {
    public static final Creator<MonthRange> CREATOR = new Creator<MonthRange>() {
        @Override
        public MonthRange createFromParcel(Parcel in) {
            return new MonthRange(in);
        }

        @Override
        public MonthRange[] newArray(int size) {
            return new MonthRange[size];
        }
    };

    public MonthRange() {
        super();
    }

    public MonthRange(Parcel in) {
        super(in);
    }

    @Override
    public long getStartBound(TimePick pick) {
        // Called while startTime still holds the seed instant, so any moment inside a cycle snaps
        // to the boundary at or before it.
        return DateCalculator.getLastCycleBoundary(getStartTime());
    }

    @Override
    public long getEndBound(TimePick pick) {
        // By then startTime already holds the cycle start, so the next boundary is measured from
        // there.
        return DateCalculator.getNextCycleBoundary(getStartTime());
    }

    @Override
    public String formatRange(SimpleDateFormat format) {
        StringBuilder sb = new StringBuilder();
        sb.append(format.format(getStartTime()));
        // One millisecond is subtracted, so an end that falls on the first instant of the next day
        // prints as the last day of the cycle.
        sb.append("-").append(format.format(getEndTime() - 1)); // ignore end
        return sb.toString();
    }

    @Override
    public ChartAxis createChartAxis(Context context) {
        return new DayColumnAxis(getStartTime(), getEndTime());
    }


    @Override
    public ChartPainter createChartImpl(Context context) {
        return new ColumnIconPainter(context);
    }

    @Override
    public BaseChartRenderer createGridImpl(Context context) {
        return MonthChartRenderer.getInstance(context);
    }


}
