/*
 * Day-long time pick: its range is the day that contains the current start time, and it builds the
 * day variants of the chart, axis formatter and header for that range. TimePick.setTime and the
 * move methods store a raw start before calling the bound methods, so both bounds come from that
 * one instant. The Parcelable creator rebuilds it from the two longs the base class writes.
 */
package com.vivo.hybrid.main.traffic.view.timepick;

import android.content.Context;
import android.os.Parcel;

import com.vivo.hybrid.main.traffic.view.chart.AxisFormatter;
import com.vivo.hybrid.main.traffic.view.chart.DayAxisFormatter;
import com.vivo.hybrid.main.traffic.view.chart.DayChart;
import com.vivo.hybrid.main.traffic.view.chart.DayHeaderFactory;
import com.vivo.hybrid.main.traffic.view.chart.TimeChart;
import com.vivo.hybrid.main.traffic.view.chart.TimeHeader;
import com.vivo.hybrid.main.traffic.view.util.DateBounds;

import java.text.SimpleDateFormat;

public class DayTimePick extends TimePick {

    public DayTimePick()
    {
    }

    /**
     * The holder argument is not read; the start is normalized from whatever getStartTime holds at
     * the moment of the call.
     */
    public long computeStartBound(TimePickHolder holder)
    {
        return DateBounds.startOfDay(getStartTime());
    }

    public long computeEndBound(TimePickHolder holder)
    {
        return DateBounds.endOfDay(getStartTime());
    }

    /**
     * Formats only the start instant, because the range is a single day.
     */
    public String formatRange(SimpleDateFormat simpledateformat)
    {
        return simpledateformat.format(Long.valueOf(getStartTime()));
    }

    public TimeChart createChart(Context context)
    {
        return new DayChart(getStartTime(), getEndTime());
    }

    public AxisFormatter createAxis(Context context)
    {
        return new DayAxisFormatter(context);
    }

    public TimeHeader createHeader(Context context)
    {
        return DayHeaderFactory.create(context);
    }

    public static final android.os.Parcelable.Creator<DayTimePick> CREATOR = new android.os.Parcelable.Creator() {
        public DayTimePick createTyped(Parcel parcel)
        {
            return new DayTimePick(parcel);
        }


        public DayTimePick[] newTypedArray(int size)
        {
            return new DayTimePick[size];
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
    public DayTimePick(Parcel parcel)
    {
        super(parcel);
    }

}
