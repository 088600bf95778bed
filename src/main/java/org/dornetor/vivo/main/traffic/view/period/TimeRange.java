/*
 * Base for the day and month ranges. It stores a start and end time in milliseconds and writes
 * them to a Parcel in that order. The setter, nextRange and previousRange all follow one pattern:
 * store a seed instant in startTime, replace startTime with getStartBound, then set endTime from
 * getEndBound. Subclasses therefore see the seed in getStartBound, but the already snapped start
 * in getEndBound. The abstract factory methods let each range kind supply its own chart axis,
 * painter and grid renderer.
 */
package org.dornetor.vivo.main.traffic.view.period;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

import org.dornetor.vivo.main.traffic.view.chart.BaseChartRenderer;
import org.dornetor.vivo.main.traffic.view.chart.ChartAxis;
import org.dornetor.vivo.main.traffic.view.chart.ChartPainter;

public abstract class TimeRange implements Parcelable {
    private long startTime;
    private long endTime;

    /**
     * Package-private, so subclasses outside this package must use the Parcel constructor.
     */
    TimeRange() {}

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeAndBounds(long startTime, TimePick pick) {
        setStartTime(startTime);
        // Order matters: startTime is snapped before getEndBound runs, so the end is computed from
        // the period start, not from the seed.
        this.startTime = getStartBound(pick);
        this.endTime = getEndBound(pick);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * switch next range
     */
    public void nextRange(TimePick pick) {
        // Stepping 1000 ms past the end lands inside the following period. For example, a day
        // ending at 23:59:59.999 seeds 00:00:00.999 of the next day, which then snaps to that day.
        setStartTime(endTime + 1000);
        startTime = getStartBound(pick);
        endTime = getEndBound(pick);
    }


    /**
     * switch previous range
     */
    public void previousRange(TimePick pick) {
        // Stepping 1000 ms before the start lands inside the preceding period, which the bounds
        // then snap to.
        setStartTime(startTime - 1000);
        startTime = getStartBound(pick);
        endTime = getEndBound(pick);
    }

    public TimeRange(Parcel in) {
        // Reads in the same order as writeToParcel writes, start then end.
        startTime = in.readLong();
        endTime = in.readLong();

    }

    public abstract long getStartBound(TimePick pick);

    public abstract long getEndBound(TimePick pick);

    public abstract String formatRange(SimpleDateFormat format);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public abstract ChartAxis createChartAxis(Context context);

    public abstract ChartPainter createChartImpl(Context context);

    public abstract BaseChartRenderer createGridImpl(Context context);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(": {");
        sb.append("startTime-->").append(startTime);
        sb.append(", end time-->").append(endTime);
        sb.append("}");
        return sb.toString();
    }

}
