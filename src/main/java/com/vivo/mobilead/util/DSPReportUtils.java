/*
 * Tracks video ad playback per video id and sends one ad-event report each time a video's end type
 * is set. One shared instance holds a map from video id to an inner DSPReport, along with the last
 * recorded ad, source type, touch point, view bounds, trigger type and click type, which every
 * report reuses. The static report helpers return early unless the item's material type is 4, then
 * call instance setters keyed by the video id, and each setter creates the DSPReport on first use.
 * Setting an end type fires a property change that carries the id, and the listener flushes that
 * id's report.
 */
package com.vivo.mobilead.util;

import android.text.TextUtils;
import android.view.View;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.ShakeReportData;
import com.vivo.mobilead.model.AdEventModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

public class DSPReportUtils {

    /**
     * Per-video playback record whose player state, pause type and click flag decide which end
     * type is set. Each end type set triggers a report through the outer listener, and these
     * setters are not synchronized.
     */
    class DSPReport {
        private boolean mPending = Boolean.FALSE;
        private boolean mInitiative = Boolean.FALSE;//是否为用户操作
        private boolean mADVideoClick = Boolean.FALSE;//是否时点击广告
        private int mVideoPlayerState = 1;//播放器状态
        private String mVideoStartType = "1"; //开始类型
        private String mVideoPauseType = "0"; //暂停类型
        private String mVideoEndType = "3";   //结束类型
        private String mPlayTime = "";        //播放时间

        private String mDuration = "";        //广告时长

        public String getEndType() {
            return mVideoEndType;
        }

        public String getDuration() {
            return mDuration;
        }

        /**
         * Notifies the outer propertyListener; the event's old value is this report's id, which is
         * how the listener finds the report to flush.
         */
        private PropertyChangeSupport changeSupport;

        public void setPending(boolean mPending) {
            this.mPending = mPending;
        }


        public void setInitiative(boolean mInitiative) {
            this.mInitiative = mInitiative;
            // Pause type follows the flag right away: 1 for a user action, 2 otherwise.
            mVideoPauseType = mInitiative ? "1" : "2";
        }

        public void setDuration(String duration) {
            this.mDuration = duration;
        }

        private String mID;

        @Override
        public String toString() {
            return "DSPReport{" +
                    "mInitiative=" + mInitiative +
                    ", mADVideoClick=" + mADVideoClick +
                    ", mVideoPlayerState=" + mVideoPlayerState +
                    ", mVideoStartType='" + mVideoStartType + '\'' +
                    ", mVideoPauseType='" + mVideoPauseType + '\'' +
                    ", mVideoEndType='" + mVideoEndType + '\'' +
                    ", mID='" + mID + '\'' +
                    '}';
        }

        public void setStartType(String startType) {
            this.mVideoStartType = startType;
        }

        /**
         * Only built by getOrCreateDSPReport, so the id is never null or empty.
         */
        DSPReport(String id) {
            mID = id;
            //结束类型变化时触发上报
            changeSupport = new PropertyChangeSupport(this);
            changeSupport.addPropertyChangeListener(propertyListener);
        }

        public void setPlayerState(int value) {
            // A pending report skips end-type evaluation for exactly one state change: the state
            // is stored and pending is cleared, so the next change is judged against that state.
            if (mPending) {
                //挂起时只记录状态，不更新结束类型
                mVideoPlayerState = value;
                mPending = Boolean.FALSE;
                return;
            }
            //根据前后状态的切换确定结束类型
            if ((mVideoPlayerState == 1 || mVideoPlayerState == 11) && value == 8) {
                setEndType("0");
                mVideoPlayerState = value;
                return;
            }

            if ((mVideoPlayerState == 4 || mVideoPlayerState == 6) && value == 8){
                setEndType("1");
                mVideoPlayerState = value;
                return;
            }

            if ((mVideoPlayerState == 4 || mVideoPlayerState == 5 || mVideoPlayerState == 6) && value == 11){
                setEndType("1");
                mVideoPlayerState = value;
                return;
            }

            if ((mVideoPlayerState == 4 || mVideoPlayerState == 6) && value == 10) {
                setEndType("3");
                mVideoPlayerState = value;
                return;
            }

            // No transition matched, so the state is stored; entering 5 takes the pause type from
            // the initiative flag and clears that flag, so one user action counts for one pause
            // only.
            mVideoPlayerState = value;
            if (mVideoPlayerState == 5) {
                mVideoPauseType = !mInitiative ? "2" : "1";
                mInitiative = Boolean.FALSE;
            }
            // A click flagged earlier, while the state was not 1, 11 or 5, is reported as end type
            // 2 once the state reaches 5.
            if (mADVideoClick && mVideoPlayerState == 5) {
                setEndType("2");
                mADVideoClick = Boolean.FALSE;
            }
        }

        /**
         * The end type is stored before firing so the synchronous flush reports the new value.
         * PropertyChangeSupport fires nothing when old and new values are equal, so an id equal to
         * the end type string sends no report.
         */
        public void setEndType(String endType) {
            mVideoEndType = endType;
            changeSupport.firePropertyChange("mVideoEndType", mID, endType);
        }

        public void setPlayTime(String time) {
            this.mPlayTime = time;
        }

        public String getPlayTime() {
            return mPlayTime;
        }

        /**
         * Only pause and end types return to defaults; start type, play time, duration, state and
         * flags are kept.
         */
        public void reset() {
            //上报后重置暂停与结束类型，可重复播放
            mVideoPauseType = "0";
            mVideoEndType = "3";
        }

        /**
         * False does nothing; true always sets end type 1 and so reports at once.
         */
        public void setEndedByUser(boolean endedByUser) {
            //1 代表完播
            if (endedByUser) {
                setEndType("1");
            }
        }

        public void setAdVideoClick(boolean adVideoClick) {
            this.mADVideoClick = adVideoClick;
            // In state 1, 11 or 5 the click is reported immediately as end type 2 and the flag is
            // cleared; otherwise it waits for a later change into state 5.
            if (mADVideoClick && (mVideoPlayerState == 1 ||
                    mVideoPlayerState == 11 ||
                    mVideoPlayerState == 5)) {
                mADVideoClick = Boolean.FALSE;
                setEndType("2");
            }
        }
    }

    /**
     * Report context shared by every video id: the last values from setAdInfo or setAdModel go out
     * with whichever report flushes next, and -999 marks a coordinate that was never set.
     */
    private AdItem2 adModel;
    private AdEventModel.ActionType sourceType = AdEventModel.ActionType.VIDEO_DSP;
    private int realX = -999;
    private int realY = -999;
    private int x = -999;
    private int y = -999;
    private ShakeReportData touchInfo = null;
    private int adLeftX = -999;
    private int adLeftY = -999;
    private int adRightX = -999;
    private int adRightY = -999;
    /**
     * Trigger type sent with every report; reportTouchPosition also always passes 19.
     */
    private int trgType = 19;
    private AdEventModel.ClickType clickType = AdEventModel.ClickType.CLICK;

    /**
     * Stores the duration as its decimal string, unconverted; a null or empty id is ignored.
     */
    public void setDuration(String id, long duration) {
        DSPReport dspReport = getOrCreateDSPReport(id);
        if (null != dspReport) {
            dspReport.setDuration(String.valueOf(duration));
        }
    }

    public void setPending(String id, boolean pending) {
        DSPReport dspReport = getOrCreateDSPReport(id);
        if (null != dspReport) {
            dspReport.setPending(pending);
        }
    }

    public void setInitiative(String id, boolean initiative) {
        DSPReport dspReport = getOrCreateDSPReport(id);
        if (null != dspReport) {
            dspReport.setInitiative(initiative);
        }
    }

    private DSPReportUtils() {

    }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily.
     */
    public static DSPReportUtils getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 设置开始类型
     */
    public static void reportStartType(AdItem2 adItem, String startType) {
        // Only material type 4 is tracked; other items return before their video is read, and the
        // video id keys the report.
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        getInstance().setStartType(adItem.getVideo().getVideoId(), startType);
    }

    public static void reportVideoEnd(AdItem2 adItem) {
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        String id = adItem.getVideo().getVideoId();
        getInstance().setEndedByUser(id, Boolean.TRUE);
    }

    public static void reportInitiative(AdItem2 adItem) {
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        getInstance().setInitiative(adItem.getVideo().getVideoId(), Boolean.TRUE);
    }

    public static void reportClick(AdItem2 adItem) {
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        String id = adItem.getVideo().getVideoId();
        // Initiative is set before the click so the pause type is already 1 if the click flushes a
        // report at once.
        getInstance().setInitiative(id, Boolean.TRUE);
        getInstance().setAdVideoClick(id, Boolean.TRUE);
    }

    /**
     * Marks whether the ad's video was clicked, for the video's end report.
     */
    public static void reportAdVideoClick(AdItem2 adItem, Boolean clicked) {
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        getInstance().setAdVideoClick(adItem.getVideo().getVideoId(), clicked);
    }

    public static void reportPending(AdItem2 adItem, boolean pending) {
        if (AdInfoUtil.getMaterialType(adItem) != 4) {
            return;
        }
        String id = adItem.getVideo().getVideoId();
        getInstance().setPending(id, pending);
    }

    /**
     * 设置点击事件上报
     */
    public static void reportTouchPosition(View v, AdItem2 adItem, AdEventModel.ActionType sourceType,
                                           int realX, int realY, int x, int y,
                                           ShakeReportData touchInfo, AdEventModel.ClickType clickType) {
        // Reads the view's location and visible bounds; -999 stays for any pair that could not be
        // read.
        int[] pos = getViewPositions(v);
        int adLeftX = pos[0];
        int adLeftY = pos[1];
        int adRightX = pos[2];
        int adRightY = pos[3];
        // Replaces the shared report context for all videos, with the trigger type fixed at 19.
        getInstance().setAdInfo(adItem, sourceType, realX, realY, x, y, touchInfo, adLeftX, adLeftY, adRightX, adRightY, 19, clickType);
    }

    @Override
    public String toString() {
        return "DSPReportUtils{" +
                "type=" + sourceType +
                ", realX=" + realX +
                ", realY=" + realY +
                ", x=" + x +
                ", y=" + y +
                ", adLeftX=" + adLeftX +
                ", adLeftY=" + adLeftY +
                ", adRightX=" + adRightX +
                ", adRightY=" + adRightY +
                ", trgType=" + trgType +
                '}';
    }

    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only end-type changes flush, and the old value is the report id set in setEndType.
            if ("mVideoEndType".equalsIgnoreCase(evt.getPropertyName())) {
                flushReport(String.valueOf(evt.getOldValue()));
            }
        }
    };

    /**
     * Sends the shared context with this record's play time, duration, start, pause and end types
     * and the current time in milliseconds, then resets the record and removes it. It runs inside
     * the DSPReport setter that changed the end type, and is synchronized with
     * getOrCreateDSPReport.
     */
    private synchronized void flushReport(String id) {
        DSPReport report = getOrCreateDSPReport(id);
        if (report != null) {
            AdReporter.reportAdEvent(adModel, sourceType, realX, realY, x, y, touchInfo, adLeftX, adLeftY,
                    adRightX, adRightY, trgType, report.getPlayTime(), report.getDuration(),
                    String.valueOf(System.currentTimeMillis()), report.getEndType(), clickType,
                    report.mVideoStartType, report.mVideoPauseType, "", "", "");
            report.reset();
        }

        // After removal, the next call for this id starts from defaults: state 1, start type 1,
        // and empty play time and duration.
        if (null != this.reports && !reports.isEmpty()) {
            reports.remove(id);
        }
    }

    /**
     * Only touched inside the synchronized getOrCreateDSPReport and flushReport.
     */
    private HashMap<String, DSPReport> reports = new HashMap<>();

    /**
     * Returns null for a null or empty id, which every caller treats as a no-op; otherwise returns
     * the stored record, or stores and returns a new one with default values.
     */
    private synchronized DSPReport getOrCreateDSPReport(String id) {
        if (!TextUtils.isEmpty(id)) {
            if (reports.containsKey(id)) {
                return reports.get(id);
            } else {
                DSPReport dspReport = new DSPReport(id);
                reports.put(id, dspReport);
                return dspReport;
            }
        }

        return null;
    }

    public void setStartType(String id, String startType) {
        DSPReport report = getOrCreateDSPReport(id);
        if (null != report) {
            report.setStartType(startType);
        }
    }

    public void setEndedByUser(String id, boolean endedByUser) {
        DSPReport report = getOrCreateDSPReport(id);
        if (null != report) {
            report.setEndedByUser(endedByUser);
        }
    }

    /**
     * 记录播放时间，传入单位是毫秒
     */
    public void setPlayTime(String id, long playTime) {
        // Integer division truncates, so 2500 ms is stored as "2" and anything under 1000 ms as
        // "0".
        DSPReport report = getOrCreateDSPReport(id);
        if (null != report) {
            //转换为秒
            report.setPlayTime(String.valueOf(playTime / 1000));
        }
    }

    /**
     * 记录播放状态
     */
    public void setPlayerState(String id, int playerState) {
        DSPReport report = getOrCreateDSPReport(id);
        if (null != report) {
            // May flush a report when the change matches an end-type transition in
            // DSPReport.setPlayerState.
            report.setPlayerState(playerState);
        }
    }

    public void setAdVideoClick(String id, boolean adVideoClick) {
        DSPReport report = getOrCreateDSPReport(id);
        if (null != report) {
            // A true flag may report at once with end type 2, depending on the current player
            // state.
            report.setAdVideoClick(adVideoClick);
        }
    }

    /**
     * 记录上报所需的广告与点击信息
     */
    public void setAdInfo(AdItem2 adItem, AdEventModel.ActionType sourceType,
                          int realX, int realY, int x, int y,
                          ShakeReportData touchInfo,
                          int adLeftX, int adLeftY, int adRightX, int adRightY, int trgType,
                          AdEventModel.ClickType clickType) {
        // Overwrites every shared context field; no per-video copy is kept, so this call also
        // changes what other videos send on their next flush.
        this.adModel = adItem;
        this.sourceType = sourceType;
        this.realX = realX;
        this.realY = realY;
        this.x = x;
        this.y = y;
        this.touchInfo = touchInfo;
        this.adLeftX = adLeftX;
        this.adLeftY = adLeftY;
        this.adRightX = adRightX;
        this.adRightY = adRightY;
        this.trgType = trgType;
        this.clickType = clickType;
    }

    /**
     * @param v the ad view
     * @return The coordinates in the following order [posLeftX, posLeftY, posRightX, posRightY]
     */
    private static int[] getViewPositions(View v) {
        // All four start at -999, and a null view keeps them; each pair is copied only when the
        // helper returns exactly two values.
        int[] ret = {-999, -999, -999, -999};
        if (v != null) {
            int[] viewLocation = DisplayUtils2.getViewLocation(v);
            int[] visibleBounds = DisplayUtils2.getVisibleBounds(v);
            if (viewLocation.length == 2) {
                ret[0] = viewLocation[0];
                ret[1] = viewLocation[1];
            }
            if (visibleBounds.length == 2) {
                ret[2] = visibleBounds[0];
                ret[3] = visibleBounds[1];
            }
        }
        return ret;
    }

    public void setAdModel(AdItem2 adModel) {
        // Changes only the ad sent with later reports, keeping coordinates and types.
        this.adModel = adModel;
    }


    private static class SingletonHolder {
        private static final DSPReportUtils instance = new DSPReportUtils();
    }

}
