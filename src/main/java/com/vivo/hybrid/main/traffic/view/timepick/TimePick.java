/*
 * Base for the range choices: a period is fixed by storing a raw instant as the start and then
 * letting the subclass widen it into start and end bounds. Subclass bound methods read
 * getStartTime, so each update first writes the raw time, then replaces startTime with the start
 * bound, and only then computes the end from that normalized start. Start and end are parcelled as
 * two longs in that order.
 */
package com.vivo.hybrid.main.traffic.view.timepick;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.hybrid.main.traffic.view.chart.AxisFormatter;
import com.vivo.hybrid.main.traffic.view.chart.TimeChart;
import com.vivo.hybrid.main.traffic.view.chart.TimeHeader;

import java.text.SimpleDateFormat;

public abstract class TimePick implements Parcelable {
	private long startTime;
	private long endTime;

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTime(long startTime, TimePickHolder holder) {
		this.setStartTime(startTime);
		this.startTime = computeStartBound(holder);
		this.endTime = computeEndBound(holder);
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public abstract long computeStartBound(TimePickHolder holder);

	public abstract long computeEndBound(TimePickHolder holder);

	public void moveNext(TimePickHolder holder) {
		// Steps one second beyond the current end before recomputing, so the new bounds come from
		// an instant past this range.
		this.setStartTime(endTime+1000);

		this.startTime = computeStartBound(holder);
		this.endTime = computeEndBound(holder);
	}

	public void movePrevious(TimePickHolder holder) {
		// Steps one second before the current start, which places the instant ahead of this range
		// before the bounds are recomputed.
		this.setStartTime(startTime-1000);

		this.startTime = computeStartBound(holder);
		this.endTime = computeEndBound(holder);
	}

	public abstract String formatRange(SimpleDateFormat format);

	public abstract TimeChart createChart(Context context);

	public abstract TimeHeader createHeader(Context context);

	public abstract AxisFormatter createAxis(Context context);

	TimePick() {
	}

	public TimePick(Parcel source) {
		startTime = source.readLong();
		endTime = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(startTime);
		dest.writeLong(endTime);
	}

	@Override
	public String toString() {
		return super.toString() + ": {"
+				"startTime-->" + this.startTime
				+ ", end time-->" + this.endTime + "}";
	}
}
