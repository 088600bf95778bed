/*
 * Represents one local calendar day, from its midnight to the next, and supplies an hourly chart
 * axis, a column renderer and the shared grid config for it.
 */
package com.vivo.hybrid.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;

import com.vivo.hybrid.main.traffic.view.chart.AbstractChartGridRenderer;
import com.vivo.hybrid.main.traffic.view.chart.ChartAxis;
import com.vivo.hybrid.main.traffic.view.chart.ChartRenderer;
import com.vivo.hybrid.main.traffic.view.chart.ColumnChartRenderer;
import com.vivo.hybrid.main.traffic.view.chart.HourChartAxis;
import com.vivo.hybrid.main.traffic.view.chart.SharedTrafficChart;
import com.vivo.hybrid.main.traffic.view.datetime.DateCalculator;

import java.text.SimpleDateFormat;

public class DayPeriod extends TimePeriod {
    public static final Creator<DayPeriod> CREATOR = new Creator<DayPeriod>() {
        public DayPeriod createFromParcel(Parcel parcel) {
            return new DayPeriod(parcel);
        }

        public DayPeriod[] newArray(int size) {
            return new DayPeriod[size];
        }
    };

    public DayPeriod(Parcel parcel) {
        super(parcel);
    }

    public DayPeriod() {
    }

    public long computeStart(TimePicker2 picker) {
        long start = getStartTime();

        // Snaps the seed start stored by TimePeriod to that day's midnight, so 14:30 becomes 00:00
        // of the same day.
        start = DateCalculator.getTodayStartTime(start);
        return start;
    }

    public long computeEnd(TimePicker2 picker) {
        // Runs after computeStart has replaced the start, so it yields the next midnight. That is
        // 24 hours later except on daylight-saving change days.
        return DateCalculator.getTodayEndTime(getStartTime());
    }

    public String formatLabel(SimpleDateFormat formatter) {
        // Labels the day by its start; the formatter's pattern decides what shows.
        return formatter.format(Long.valueOf(getStartTime()));
    }

    public ChartAxis createChart(Context context) {
        return new HourChartAxis(getStartTime(), getEndTime());
    }

    public ChartRenderer createView(Context context) {
        return new ColumnChartRenderer(context);
    }

    public AbstractChartGridRenderer createConfig(Context context) {
        return SharedTrafficChart.getInstance(context);
    }
}
