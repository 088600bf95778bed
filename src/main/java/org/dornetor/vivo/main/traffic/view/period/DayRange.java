/*
 * A TimeRange covering one calendar day. Both bounds come from DateCalculator's start and end of
 * the day that contains the stored start time, and the pick argument is not used. The chart parts
 * built here are a DayAxis over the same start and end, a new ColumnChartPainter and the
 * DayChartRenderer instance.
 */
package org.dornetor.vivo.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;

import java.text.SimpleDateFormat;

import org.dornetor.vivo.main.traffic.view.util.DateCalculator;
import org.dornetor.vivo.main.traffic.view.chart.BaseChartRenderer;
import org.dornetor.vivo.main.traffic.view.chart.ChartAxis;
import org.dornetor.vivo.main.traffic.view.chart.ChartPainter;
import org.dornetor.vivo.main.traffic.view.chart.ColumnChartPainter;
import org.dornetor.vivo.main.traffic.view.chart.DayAxis;
import org.dornetor.vivo.main.traffic.view.chart.DayChartRenderer;

/**
 * hour chart range wrapper
 */
public class DayRange extends TimeRange {
    public static final Creator<DayRange> CREATOR = new Creator<DayRange>() {
        @Override
        public DayRange createFromParcel(Parcel in) {
            return new DayRange(in);
        }

        @Override
        public DayRange[] newArray(int size) {
            return new DayRange[size];
        }
    };

    public DayRange(Parcel in) {
        super(in);
    }

    public DayRange() {
        super();
    }

    @Override
    public long getStartBound(TimePick pick) {
        // getStartTime holds the seed instant here, because TimeRange stores it just before asking
        // for bounds, so any moment in a day snaps to that day's start.
        return DateCalculator.getTodayStartTime(getStartTime());
    }

    @Override
    public long getEndBound(TimePick pick) {
        // By then TimeRange has already replaced startTime with the snapped start, so the end is
        // taken from the day start.
        return DateCalculator.getTodayEndTime(getStartTime());
    }

    @Override
    public String formatRange(SimpleDateFormat format) {
        // Only the start is formatted, as the range is a single day.
        return format.format(getStartTime());
    }


    @Override
    public ChartAxis createChartAxis(Context context) {
        // A fresh axis on each call, so its current-column index reflects the time of the call.
        return new DayAxis(getStartTime(), getEndTime());
    }

    @Override
    public ChartPainter createChartImpl(Context context) {
        return new ColumnChartPainter(context);
    }

    @Override
    public BaseChartRenderer createGridImpl(Context context) {
        return DayChartRenderer.getInstance(context);
    }
}
