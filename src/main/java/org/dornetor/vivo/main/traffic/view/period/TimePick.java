/*
 * Holds a day range and a month range, marks one of them current, and checks the current range
 * against the limits boundStart and boundEnd. setBoundEnd places both ranges on the period that
 * contains its timestamp. Navigation is passed to the current range, which calls back into its own
 * bound methods with this pick. The switch methods change only which range is current, never its
 * times, so the day and month ranges keep their own positions. The labels are stored for callers
 * and not used here.
 */
package org.dornetor.vivo.main.traffic.view.period;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

/**
 * user chart period selection: day or month
 */
public class TimePick implements Parcelable {
    public static final Creator<TimePick> CREATOR = new Creator<TimePick>() {
        @Override
        public TimePick createFromParcel(Parcel in) {
            return new TimePick(in);
        }

        @Override
        public TimePick[] newArray(int size) {
            return new TimePick[size];
        }
    };

    /**
     * today range
     */
    private TimeRange dayRange = new DayRange();
    /**
     * month range
     */
    private TimeRange monthRange = new MonthRange();

    private TimeRange current;
    private long boundStart;
    private long boundEnd;

    private String startLabel;
    private String endLabel;

    private boolean isDayPick;

    public TimePick(Parcel in) {
        dayRange = in.readParcelable(TimeRange.class.getClassLoader());
        monthRange = in.readParcelable(TimeRange.class.getClassLoader());
        current = in.readParcelable(TimeRange.class.getClassLoader());
        boundStart = in.readLong();
        boundEnd = in.readLong();
        // A byte of 1 restores a day pick; any other value restores a month pick.
        this.isDayPick = in.readByte() == 1;
    }

    /**
     * @param isDayPick 时间选择类型 true 表示天，否则表示月
     */
    public TimePick(String boundStart, String boundEnd, boolean isDayPick) {
        this.isDayPick = isDayPick;
        this.startLabel = boundStart;
        this.endLabel = boundEnd;
    }

    public void setBoundEnd(long timestamp) {
        boundEnd = timestamp;
        // Both ranges are placed on the period containing the timestamp, so a later switch shows
        // matching periods. The range given by isDayPick becomes current.
        dayRange.setStartTimeAndBounds(timestamp, this);
        monthRange.setStartTimeAndBounds(timestamp, this);
        // Until this runs, current is null, and every method that reads current would throw.
        current = isDayPick ? dayRange : monthRange;
    }

    public void setEndLabel(String endLabel) {
        this.endLabel = endLabel;
    }

    public TimeRange getCurrent() {
        return current;
    }

    public boolean isStartInBounds() {
        // True when the current range starts at or after boundStart.
        return getCurrentStart() >= boundStart;
    }

    public boolean isEndInBounds() {
        // Strict comparison: a range that ends exactly at boundEnd counts as out of bounds.
        return getCurrentEnd() < boundEnd;
    }

    public long getCurrentStart() {
        return current.getStartTime();
    }

    public long getCurrentEnd() {
        return current.getEndTime();
    }

    public String formatCurrent(SimpleDateFormat format) {
        return current.formatRange(format);
    }

    public boolean isMonthRange() {
        // A type check rather than identity with monthRange, so it also holds for a current range
        // read from a Parcel as a separate object.
        return current instanceof MonthRange;
    }

    public void selectDayRangeAt(long timestamp) {
        current = dayRange;
        // Re-seeds only the day range and leaves the month range where it was.
        current.setStartTimeAndBounds(timestamp, this);
    }

    public boolean switchToDayRange() {
        // Identity comparison; returns false when nothing changed.
        if (current == dayRange) {
            return false;
        }
        current = dayRange;
        return true;
    }

    public boolean switchToMonthRange() {
        if (current == monthRange) {
            return false;
        }
        current = monthRange;
        return true;
    }

    public void moveBackward() {
        // The range moves itself in place; the pick is passed only so the range can ask for its
        // bounds.
        current.previousRange(this);
    }

    public void moveForward() {
        current.nextRange(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString()).append(": {");
        sb.append("day pick-->").append(dayRange);
        sb.append(", month pick-->").append(monthRange);
        sb.append(", bound start-->").append(boundStart);
        sb.append(", bound end-->").append(boundEnd);
        return sb.toString();
    }
}
