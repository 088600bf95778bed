/*
 * Month-long time pick: its range is the month that contains the current start time, and it
 * supplies the month chart, axis formatter and header. The bounds are derived from the start
 * alone, so the base class must store the raw start before it asks for them. A Parcelable creator
 * rebuilds it through the base constructor, which reads start and then end.
 */
package com.vivo.hybrid.main.traffic.view.timepick;

import android.content.Context;
import android.os.Parcel;

import com.vivo.hybrid.main.traffic.view.chart.AxisFormatter;
import com.vivo.hybrid.main.traffic.view.chart.MonthAxisFormatter;
import com.vivo.hybrid.main.traffic.view.chart.MonthChart;
import com.vivo.hybrid.main.traffic.view.chart.MonthHeaderFactory;
import com.vivo.hybrid.main.traffic.view.chart.TimeChart;
import com.vivo.hybrid.main.traffic.view.chart.TimeHeader;
import com.vivo.hybrid.main.traffic.view.util.DateBounds;

import java.text.SimpleDateFormat;

public class MonthTimePick extends TimePick {

    /**
     * The typed and untyped creator methods both lead to the Parcel constructor; readParcelable
     * finds this field by class when the holder is unparcelled.
     */
    public static final android.os.Parcelable.Creator<MonthTimePick> CREATOR = new android.os.Parcelable.Creator() {
        public MonthTimePick createTyped(Parcel parcel)
        {
            return new MonthTimePick(parcel);
        }
        public MonthTimePick[] newTypedArray(int size)
        {
            return new MonthTimePick[size];
        }

        public Object createFromParcel(Parcel parcel)
        {
            return createTyped(parcel);
        }


        public Object[] newArray(int size)
        {
            return newTypedArray(size);
        }

    };

    public MonthTimePick()
    {
    }

    public MonthTimePick(Parcel parcel)
    {
        super(parcel);
    }

    public long computeStartBound(TimePickHolder holder)
    {
        return DateBounds.startOfMonth(getStartTime());
    }

    public long computeEndBound(TimePickHolder holder)
    {
        return DateBounds.endOfMonth(getStartTime());
    }

    /**
     * Example: with a day pattern, a month range prints its first day, a dash, and the day of
     * endTime minus one millisecond, so the end shown falls inside the range.
     */
    public String formatRange(SimpleDateFormat simpledateformat)
    {
        return (new StringBuilder()).append(simpledateformat.format(Long.valueOf(getStartTime()))).append("-").append(simpledateformat.format(Long.valueOf(getEndTime() - 1L))).toString();
    }

    public TimeChart createChart(Context context)
    {
        return new MonthChart(getStartTime(), getEndTime());
    }

    public AxisFormatter createAxis(Context context)
    {
        return new MonthAxisFormatter(context);
    }

    public TimeHeader createHeader(Context context)
    {
        return MonthHeaderFactory.create(context);
    }

}
