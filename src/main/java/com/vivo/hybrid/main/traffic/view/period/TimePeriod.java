/*
 * Abstract Parcelable time range with an inclusive start and an exclusive end, whose boundaries
 * subclasses compute. updateRange and both shift methods first store a seed time as startTime,
 * then replace it with computeStart, and finally set endTime with computeEnd. Because computeEnd
 * may read the new start, that order must be kept.
 */
package com.vivo.hybrid.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.hybrid.main.traffic.view.chart.AbstractChartGridRenderer;
import com.vivo.hybrid.main.traffic.view.chart.ChartAxis;
import com.vivo.hybrid.main.traffic.view.chart.ChartRenderer;

import java.text.SimpleDateFormat;

public abstract class TimePeriod implements Parcelable {
    private long endTime;
    private long startTime;

    TimePeriod() {
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void updateRange(long time, com.vivo.hybrid.main.traffic.view.period.TimePicker2 picker) {
        setStartTime(time);
        this.startTime = computeStart(picker);
        this.endTime = computeEnd(picker);
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void shiftForward(com.vivo.hybrid.main.traffic.view.period.TimePicker2 picker) {
        // One second past the exclusive end falls inside the next period. A day ending at midnight
        // seeds 00:00:01 of the following day, which computeStart snaps back to that midnight.
        setStartTime(this.endTime + 1000);
        this.startTime = computeStart(picker);
        this.endTime = computeEnd(picker);
    }

    public void shiftBackward(com.vivo.hybrid.main.traffic.view.period.TimePicker2 picker) {
        // One second before the start lies in the previous period, such as 23:59:59 of the prior
        // day for a day period.
        setStartTime(this.startTime - 1000);
        this.startTime = computeStart(picker);
        this.endTime = computeEnd(picker);
    }

    /**
     * Reads start then end, the same order writeToParcel writes them.
     */
    public TimePeriod(Parcel p) {
        this.startTime = p.readLong();
        this.endTime = p.readLong();
    }

    public abstract long computeStart(com.vivo.hybrid.main.traffic.view.period.TimePicker2 timePicker);

    public abstract long computeEnd(com.vivo.hybrid.main.traffic.view.period.TimePicker2 timePicker);

    public abstract String formatLabel(SimpleDateFormat simpleDateFormat);

    public abstract ChartAxis createChart(Context context);

    public abstract ChartRenderer createView(Context context);

    public abstract AbstractChartGridRenderer createConfig(Context context);

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(this.startTime);
        p.writeLong(this.endTime);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(": {startTime-->").append(this.startTime)
                .append(", end time-->").append(this.endTime).append("}");
        return builder.toString();
    }
}
