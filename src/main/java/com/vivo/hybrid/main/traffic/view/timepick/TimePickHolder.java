/*
 * Holds a day pick and a month pick side by side and routes paging, formatting and range queries
 * to whichever one is current, along with a title, a subtitle and the bounds used to stop paging.
 * setBoundEnd or setCurrentTime must run before any method that reads currentPick, which stays
 * null until then. selectDayPick and selectMonthPick compare currentPick by identity, so every
 * assignment points it at one of the two pick fields. The whole state goes through a Parcel in one
 * fixed order.
 */
package com.vivo.hybrid.main.traffic.view.timepick;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class TimePickHolder implements Parcelable {

	private String title;
	private String subtitle;
	private TimePick dayPick = new DayTimePick();
	private TimePick monthPick = new MonthTimePick();
	private TimePick currentPick;
	private long boundStart;

	private long boundEnd;

	private boolean monthMode;

	/**
	 * Both picks are placed on the period that contains boundEnd, so switching mode later shows
	 * the day or month that the bound falls in.
	 */
	public void setBoundEnd(long boundEnd) {
		this.boundEnd = boundEnd;
		dayPick.setTime(boundEnd, this);
		monthPick.setTime(boundEnd, this);

		// The mode given at construction is selected
		currentPick = monthMode ? monthPick : dayPick;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public TimePick getCurrentPick() {
		return currentPick;
	}

	/**
	 * True while the current range starts at or after boundStart; boundStart is set only by
	 * unparcelling, so a holder built directly keeps 0.
	 */
	public boolean isAtBoundStart() {
		return getCurrentStart() >= boundStart;
	}

	public boolean isAtBoundEnd() {
		return getCurrentEnd() < boundEnd;
	}

	public long getCurrentStart() {
		return currentPick.getStartTime();
	}
	public long getCurrentEnd() {
		return currentPick.getEndTime();
	}
	public String formatCurrent(SimpleDateFormat format) {
		return currentPick.formatRange(format);
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isMonthPick() {
		return currentPick instanceof MonthTimePick;
	}

	/**
	 * Always switches to day mode; the month pick keeps its previous range.
	 */
	public void setCurrentTime(long time) {
		currentPick = dayPick;
		currentPick.setTime(time, this);
	}

	/**
	 * False means the day pick was already current and nothing changed.
	 */
	public boolean selectDayPick() {
		if (currentPick == dayPick) {
			return false;
		}

		currentPick = dayPick;
		return true;
	}

	public boolean selectMonthPick() {
		if (currentPick == monthPick) {
			return false;
		} else {
			currentPick = monthPick;
			return true;
		}
	}

	public void movePrevious() {
		currentPick.movePrevious(this);
	}

	public void moveNext() {
		currentPick.moveNext(this);
	}

	public static final Creator<TimePickHolder> CREATOR = new Creator() {
		public TimePickHolder createTyped(Parcel in) {
			return new TimePickHolder(in);
		}

		public TimePickHolder[] newTypedArray(int size) {
			return new TimePickHolder[size];
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
			return createTyped(parcel);
		}

		@Override
		public Object[] newArray(int i) {
			return newTypedArray(i);
		}
	};

	public TimePickHolder(Parcel parcel)
	{
		// Read order must match writeToParcel: day pick, month pick, current pick, the two bounds,
		// then monthMode as one byte, then title and subtitle. Each pick carries its own start and end.
		dayPick = parcel.readParcelable(TimePick.class.getClassLoader());
		monthPick = parcel.readParcelable(TimePick.class.getClassLoader());
		TimePick pick = parcel.readParcelable(TimePick.class.getClassLoader());
		// Rebinds the current pick to the matching field instance instead of keeping the
		// separately read copy, so the identity checks in the select methods still work after a
		// round trip.
		currentPick = pick == null ? null : (pick instanceof MonthTimePick ? monthPick : dayPick);
		boundStart = parcel.readLong();
		boundEnd = parcel.readLong();
		monthMode = parcel.readByte() == 1;
		title = parcel.readString();
		subtitle = parcel.readString();
	}

	public TimePickHolder(String title, String subtitle, boolean monthMode) {
		this.monthMode = monthMode;
		this.title = title;
		this.subtitle = subtitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(dayPick, flags);
		dest.writeParcelable(monthPick, flags);
		dest.writeParcelable(currentPick, flags);
		dest.writeLong(boundStart);
		dest.writeLong(boundEnd);
		dest.writeByte((byte) (monthMode ? 1 : 0));
		dest.writeString(title);
		dest.writeString(subtitle);
	}

	@Override
	public String toString() {
		return super.toString() + ": {"
				+ "day pick-->" + this.dayPick
				+ ", month pick-->" + this.monthPick
				+ ", bound start-->" + this.boundStart
				+ ", bound end-->"+this.boundEnd;
	}
}
