/*
 * Represents one calendar month in local time, from the 1st at midnight to the next month's 1st.
 * It supplies a daily chart axis, an icon column renderer and detail grid resources for that
 * range.
 */
package com.vivo.hybrid.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;

import com.vivo.hybrid.main.traffic.view.chart.AbstractChartGridRenderer;
import com.vivo.hybrid.main.traffic.view.chart.ChartAxis;
import com.vivo.hybrid.main.traffic.view.chart.ChartRenderer;
import com.vivo.hybrid.main.traffic.view.chart.ColumnIconRenderer;
import com.vivo.hybrid.main.traffic.view.chart.DayChartAxis;
import com.vivo.hybrid.main.traffic.view.chart.DetailChartGridRenderer;
import com.vivo.hybrid.main.traffic.view.datetime.DateCalculator;

import java.text.SimpleDateFormat;

public class MonthPeriod extends TimePeriod {
    public static final Creator<MonthPeriod> CREATOR = new Creator<MonthPeriod>() {
        public MonthPeriod createFromParcel(Parcel parcel) {
            return new MonthPeriod(parcel);
        }

        public MonthPeriod[] newArray(int size) {
            return new MonthPeriod[size];
        }
    };

    public MonthPeriod() {
    }

    public MonthPeriod(Parcel p) {
        super(p);
    }

    public long computeStart(TimePicker2 picker) {
        long start = getStartTime();
        // Gives the last month start strictly before the seed, so a seed exactly on a 1st at 00:00
        // selects the previous month.
        start = DateCalculator.getLastCycleBoundary(start);
        return start;
    }

    @Override
    public long computeEnd(TimePicker2 picker) {
        // Relies on startTime already holding the month start from computeStart, so the next
        // boundary after it is the following month's 1st.
        return DateCalculator.getNextCycleBoundary(getStartTime());
    }

    public String formatLabel(SimpleDateFormat formatter) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatter.format(Long.valueOf(getStartTime()))).append("-");
        // The end is exclusive, so one millisecond earlier lands on the month's last day. In a
        // 30-day month the label runs from the 1st to the 30th.
        builder.append(formatter.format(Long.valueOf(getEndTime() - 1)));
        return builder.toString();
    }

    public ChartAxis createChart(Context context) {
        return new DayChartAxis(getStartTime(), getEndTime());
    }

    @Override
    public ChartRenderer createView(Context context) {
        return new ColumnIconRenderer(context);
    }

    public AbstractChartGridRenderer createConfig(Context context) {
        return DetailChartGridRenderer.initResources(context);
    }
}
