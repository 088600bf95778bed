/*
 * Holds one aggregated statistics record: a yyyyMMdd day as a string, a duration, and the Wi-Fi
 * and mobile traffic amounts. The JSONField annotations fix the fastjson keys, so serialized names
 * do not depend on the m-prefixed field names.
 */
package com.vivo.hybrid.game.runtime.statistics;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class GameStatisticsInfo extends BaseEntity {

    @JSONField(name = "date")
    private String mDate;

    @JSONField(name = "duration")
    private long mDuration;

    @JSONField(name = "wifiFlow")
    private long mWifiFlow;

    @JSONField(name = "mobileFlow")
    private long mMobileFlow;

    public GameStatisticsInfo(String date, long duration, long mWifiFlow, long mMobileFlow) {
        this.mDate = date;
        this.mDuration = duration;
        this.mWifiFlow = mWifiFlow;
        this.mMobileFlow = mMobileFlow;
    }

    /**
     * Leaves the date null. GameStatisticsModel uses this form for totals that span all days, so
     * getDate returns null on those records.
     */
    public GameStatisticsInfo(long duration, long mWifiFlow, long mMobileFlow) {
        this.mDuration = duration;
        this.mWifiFlow = mWifiFlow;
        this.mMobileFlow = mMobileFlow;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getWifiFlow() {
        return mWifiFlow;
    }

    public void setWifiFlow(long mWifiFlow) {
        this.mWifiFlow = mWifiFlow;
    }

    public long getMobileFlow() {
        return mMobileFlow;
    }

    public void setMobileFlow(long mMobileFlow) {
        this.mMobileFlow = mMobileFlow;
    }
}
