/*
 * Keeps up to three TimePick objects and tracks which one is selected. The day pick is created
 * with isDayPick true. The start and end picks are created with it false, so their current range
 * is the month range. Selection uses indexes: -1 is the day pick, 0 the start pick and 1 the end
 * pick. The start and end picks can be created on demand from the activity's packageName and
 * lastResumeTime.
 */
package org.dornetor.vivo.main.traffic.view.period;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.main.traffic.view.TrafficActivity;

/**
 * holds the day pick and the start and end picks, and tracks the selected one
 */
public class TimePickHolderManager {
    private TimePick dayPick;
    private TimePick startPick;
    private TimePick endPick;
    private TimePick selected;
    private TrafficActivity activity;
    public TimePickHolderManager(TrafficActivity activity) {
        this.activity = activity;
    }

    public TimePick getSelected() {
        return selected;
    }

    public int getSelectedIndex() {
        // -1 is returned both for the day pick and for no selection at all, so callers cannot tell
        // them apart.
        if (selected == null) {
            return -1;
        } else if (selected == startPick) {
            return 0;
        } else if (selected == endPick) {
            return 1;
        } else {
            return -1;
        }
    }

    public boolean hasBothPicks() {
        return startPick != null && endPick != null;
    }

    public void initStartPick(String startLabel, String endLable, long boundEnd) {
        startPick = new TimePick(startLabel, endLable, false);
        // setBoundEnd must follow construction, because it is what gives the pick a current range.
        startPick.setBoundEnd(boundEnd);
    }

    public void setStartLabel(String startLabel) {
        if (startPick == null) {
            // If missing, the start pick is created with the activity's packageName as start label
            // and its last resume time as bound; the given text then becomes its end label.
            initStartPick(activity.packageName, startLabel, activity.lastResumeTime);
        }
        startPick.setEndLabel(startLabel);
    }

    public void initEndPick(String startLabel, String endLabel, long boundEnd) {
        endPick = new TimePick(startLabel, endLabel, false);
        endPick.setBoundEnd(boundEnd);
    }

    public void setEndLabel(String endLabel) {
        if (endPick == null) {
            initEndPick(activity.packageName, endLabel, activity.lastResumeTime);
        }
        endPick.setEndLabel(endLabel);
    }

    public void initDayPick(String startLabel, long boundEnd) {
        // Only the first call creates the pick, so later boundEnd values are ignored. The day pick
        // becomes the selection only when nothing is selected yet.
        if (dayPick == null) {
            dayPick = new TimePick(startLabel, "0", true);
            dayPick.setBoundEnd(boundEnd);
        }
        if (selected == null) {
            selected = dayPick;
        }
    }

    public int selectByIndex(int i) {
        switch (i) {
            // Indexes 0 and 1 can select a null pick if that pick was never created, and i is
            // still returned.
            case -1:
                selected = dayPick;
                break;
            case 0:
                selected = startPick;
                break;
            case 1:
                selected = endPick;
                break;
            default: {
                // Unknown indexes keep the current selection and report its index.
                SdkLogger.error("TimePickHolderManager", "wrong state: " + i);
                return getSelectedIndex();
            }

        }
        return i;
    }


    public boolean trySelectByIndex(int i) {
        boolean result = true;
        if (i == 1) {
            selected = endPick;
        }  else if (i == 0) {
            selected = startPick;
        } else {
            selected = dayPick;
        }

        // The selection has already changed even when false is returned, so selected may now be
        // null.
        if (selected == null) {
            result = false;
        }
        return result;
    }
}
