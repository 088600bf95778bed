/*
 * Holds a day period and a month period for one chart and points current at whichever is shown;
 * navigation, labels and range queries all go through current. setUpperBound seeds both periods
 * around a time and selects month mode. After the String constructor current is null, so
 * setUpperBound, selectDayAt or a switch method must run before anything that reads it.
 */
package com.vivo.hybrid.main.traffic.view.period;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class TimePicker2 implements Parcelable {
    public static final Creator<TimePicker2> CREATOR = new Creator<TimePicker2>() {
        public TimePicker2 createFromParcel(Parcel parcel) {
            return new TimePicker2(parcel);
        }

        public TimePicker2[] newArray(int size) {
            return new TimePicker2[size];
        }
    };

    private boolean closed;
    private TimePeriod current;
    private TimePeriod dayPeriod = new DayPeriod();
    private long lowerBound;
    private TimePeriod monthPeriod = new MonthPeriod();
    private String subtitle;
    private String title;
    private long upperBound;

    public TimePicker2(Parcel parcel) {
        // The three periods are read with TimePeriod's class loader. The two bounds follow, then
        // the closed flag as a byte where 1 means true.
        this.dayPeriod = (TimePeriod) parcel.readParcelable(TimePeriod.class.getClassLoader());
        this.monthPeriod = (TimePeriod) parcel.readParcelable(TimePeriod.class.getClassLoader());
        this.current = (TimePeriod) parcel.readParcelable(TimePeriod.class.getClassLoader());
        this.lowerBound = parcel.readLong();
        this.upperBound = parcel.readLong();
        this.closed = parcel.readByte() == 1;
    }

    public TimePicker2(String title, String subtitle, boolean perpetual) {
        this.closed = perpetual;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setUpperBound(long time) {
        this.upperBound = time;
        // Both periods are anchored on the time itself, so each contains it and ends past the
        // bound. isBeforeEnd is therefore false until the user shifts back.
        this.dayPeriod.updateRange(time, this);
        this.monthPeriod.updateRange(time, this);
        this.current = this.monthPeriod;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public TimePeriod getCurrentPeriod() {
        return this.current;
    }

    public boolean isAfterStart() {
        return getCurrentStart() >= this.lowerBound;
    }

    public boolean isBeforeEnd() {
        // After one shift back from the bound's period, the end becomes that period's start, which
        // is before the bound, so this turns true.
        return getCurrentEnd() < this.upperBound;
    }

    public long getCurrentStart() {
        return this.current.getStartTime();
    }

    public long getCurrentEnd() {
        return this.current.getEndTime();
    }

    public String formatCurrent(SimpleDateFormat format) {
        return this.current.formatLabel(format);
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isMonthMode() {
        return this.current instanceof MonthPeriod;
    }

    public void selectDayAt(long time) {
        // Only the day period is re-anchored; the month period keeps its range.
        this.current = this.dayPeriod;
        this.current.updateRange(time, this);
    }

    public boolean switchToDay() {
        // Returns false when already in day mode. Switching does not recompute the day range,
        // which keeps whatever setUpperBound or selectDayAt last gave it.
        if (this.current == this.dayPeriod) {
            return false;
        }
        this.current = this.dayPeriod;
        return true;
    }

    public boolean switchToMonth() {
        if (this.current == this.monthPeriod) {
            return false;
        }
        this.current = this.monthPeriod;
        return true;
    }

    public void shiftBack() {
        this.current.shiftBackward(this);
    }

    public void shiftForward() {
        this.current.shiftForward(this);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append(": {day pick-->").append(this.dayPeriod).append(", month pick-->").append(this.monthPeriod).append(", bound start-->").append(this.lowerBound).append(", bound end-->").append(this.upperBound);
        return builder.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel p, int flags) {
        // state is not written to the parcel
    }
}
