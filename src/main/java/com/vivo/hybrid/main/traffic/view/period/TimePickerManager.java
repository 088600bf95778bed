/*
 * Keeps up to three TimePicker2 holders (left, right and default) and tracks which one is
 * selected, addressed by index 0, 1 and -1. Left and right holders are created lazily from the
 * activity's pkg and startTime when a subtitle is set. The default holder is created once and
 * becomes the selection only if nothing was selected before.
 */
package com.vivo.hybrid.main.traffic.view.period;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.view.TrafficActivity;

public class TimePickerManager {
    private TrafficActivity activity;
    private TimePicker2 defaultHolder;
    private TimePicker2 leftHolder;
    private TimePicker2 rightHolder;
    private TimePicker2 selectedHolder;

    public TimePickerManager(TrafficActivity activity) {
        this.activity = activity;
    }

    public TimePicker2 getSelectedHolder() {
        return this.selectedHolder;
    }

    /**
     * Returns 0 for left, 1 for right, otherwise -1, including no selection.
     */
    public int getSelectedIndex() {
        return this.selectedHolder == null ? -1
                : this.selectedHolder == this.leftHolder ? 0
                : this.selectedHolder == this.rightHolder ? 1 : -1;
    }

    public boolean hasBothHolders() {
        return this.leftHolder != null && this.rightHolder != null;
    }

    public void initLeftHolder(String title, String subtitle, long two) {
        // Replaces any existing left holder. The time passed as two becomes its upper bound,
        // leaving it in month mode around that time.
        this.leftHolder = new TimePicker2(title, subtitle, false);
        this.leftHolder.setUpperBound(two);
    }

    public void setLeftSubtitle(String subTitle) {
        if (this.leftHolder == null) {
            initLeftHolder(this.activity.pkg, subTitle, this.activity.startTime);
        }
        this.leftHolder.setSubtitle(subTitle);
    }

    public void initRightHolder(String title, String subtitle, long two) {
        this.rightHolder = new TimePicker2(title, subtitle, false);
        this.rightHolder.setUpperBound(two);
    }

    public void setRightSubtitle(String subTitle) {
        if (this.rightHolder == null) {
            initRightHolder(this.activity.pkg, subTitle, this.activity.startTime);
        }
        this.rightHolder.setSubtitle(subTitle);
    }

    public void initDefaultHolder(String subTitle, long two) {
        // Later calls keep the first default holder and its bound.
        if (this.defaultHolder == null) {
            this.defaultHolder = new TimePicker2(subTitle, "0", true);
            this.defaultHolder.setUpperBound(two);
        }
        if (this.selectedHolder == null) {
            this.selectedHolder = this.defaultHolder;
        }
    }

    /**
     * Only -1, 0 and 1 change the selection. Any other index is logged and the current index comes
     * back unchanged, so 5 while left is selected returns 0. A chosen holder may be null, yet the
     * requested index is still returned.
     */
    public int selectIndex(int index) {
        switch (index) {
            case -1:
                this.selectedHolder = this.defaultHolder;
                break;
            case 0:
                this.selectedHolder = this.leftHolder;
                break;
            case 1:
                this.selectedHolder = this.rightHolder;
                break;
            default:
                Logger.error("TimePickHolderManager", "wrong state: " + index);
                return getSelectedIndex();
        }
        return index;
    }

    /**
     * Unlike selectIndex, any index other than 0 or 1 selects the default holder. It returns false
     * when the chosen holder has not been created.
     */
    public boolean selectByIndex(int i) {
        boolean bupdate = true;
        if (i == 1) {
            this.selectedHolder = this.rightHolder;
        } else if (i == 0) {
            this.selectedHolder = this.leftHolder;
        } else {
            this.selectedHolder = this.defaultHolder;
        }
        if (this.selectedHolder == null) {
            bupdate = false;
        }
        return bupdate;
    }
}
