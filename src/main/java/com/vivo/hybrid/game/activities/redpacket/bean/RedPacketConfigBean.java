/*
 * Holds the red-packet activity configuration as delivered, with times kept as strings and amounts
 * and durations as ints, behind plain getters and setters that do no checking. RedPacketState's
 * constructor is the shown consumer. It parses three of the time strings, the version string and
 * the task list, copies the amounts, and flattens the nested resource block into its own fields.
 * Values that fail its checks fall back to RedPacketState's defaults instead of failing
 * construction.
 */
package com.vivo.hybrid.game.activities.redpacket.bean;

import java.util.List;

public class RedPacketConfigBean {

    String userId; //用户id
    /**
     * RedPacketState parses this with the pattern yyyy-MM-dd HH:mm:ss, together with endTime and
     * endIssueTime; if any of the three fails to parse, all three stay -1 there.
     */
    String startTime;
    String endTime;
    String preStartTime;
    String preEndTime;
    String serviceTime;
    /**
     * RedPacketState needs both this and rpkJumpUrl to be non-empty before it reports the activity
     * as running or cash-out as open.
     */
    String apkJumpUrl;
    String rpkJumpUrl;
    /**
     * Copied into RedPacketState only when greater than zero; zero or a negative value keeps its
     * default of 0.
     */
    int taskTime;
    /**
     * An entry is copied only when its amount is at least 0 and both stageTime and totalTime are
     * above 0; a null list yields an empty task list.
     */
    List<StageTaskBean> task; //阶段任务，任务值为任务时长和金额

    /**
     * Decimal string. RedPacketState keeps Integer.MAX_VALUE when it is empty, not a number, or
     * not above 0, so "120" becomes 120 but "0" or "abc" leave the maximum.
     */
    String apkVersion;
    /**
     * Only a positive value replaces RedPacketState's default of 0.
     */
    int firstRedAmount;   //首次红包金额
    boolean carveUpQualification; //抢红包资格
    long timestamp;
    int userTodayAmount; //用户当前可用红包金额
    int userTotalAmount;  //用户已获得红包总金额
    int defaultFirstRedAmount; // 默认首次红包弹窗金额
    int minIssueAmount; //可提现最小金额阈值
    int popupAmount;  //服务弹窗送出现金阈值
    /**
     * Uses the same date pattern as startTime, and closes both the cash-out window and the image
     * preloading window in RedPacketState.
     */
    String endIssueTime; //发放截止时间
    boolean issueAmountStatus; //用户未提现金额送出现金开关
    /**
     * When this is null, every resource URL in RedPacketState stays an empty string, so no image
     * is preloaded.
     */
    ResConfigBean redPacketResource; //红包资源

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<StageTaskBean> getTask() {
        return task;
    }

    public void setTask(List<StageTaskBean> task) {
        this.task = task;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserTodayAmount() {
        return userTodayAmount;
    }

    public void setUserTodayAmount(int userTodayAmount) {
        this.userTodayAmount = userTodayAmount;
    }

    public int getUserTotalAmount() {
        return userTotalAmount;
    }

    public void setUserTotalAmount(int userTotalAmount) {
        this.userTotalAmount = userTotalAmount;
    }

    public int getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(int taskTime) {
        this.taskTime = taskTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getPreStartTime() {
        return preStartTime;
    }

    public void setPreStartTime(String preStartTime) {
        this.preStartTime = preStartTime;
    }

    public String getPreEndTime() {
        return preEndTime;
    }

    public void setPreEndTime(String preEndTime) {
        this.preEndTime = preEndTime;
    }

    public boolean isCarveUpQualification() {
        return carveUpQualification;
    }

    public void setCarveUpQualification(boolean carveUpQualification) {
        this.carveUpQualification = carveUpQualification;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkJumpUrl() {
        return apkJumpUrl;
    }

    public void setApkJumpUrl(String apkJumpUrl) {
        this.apkJumpUrl = apkJumpUrl;
    }

    public String getRpkJumpUrl() {
        return rpkJumpUrl;
    }

    public void setRpkJumpUrl(String rpkJumpUrl) {
        this.rpkJumpUrl = rpkJumpUrl;
    }

    public int getFirstRedAmount() {
        return firstRedAmount;
    }

    public void setFirstRedAmount(int firstRedAmount) {
        this.firstRedAmount = firstRedAmount;
    }

    public int getDefaultFirstRedAmount() {
        return defaultFirstRedAmount;
    }

    public void setDefaultFirstRedAmount(int defaultFirstRedAmount) {
        this.defaultFirstRedAmount = defaultFirstRedAmount;
    }

    public int getMinIssueAmount() {
        return minIssueAmount;
    }

    public void setMinIssueAmount(int minIssueAmount) {
        this.minIssueAmount = minIssueAmount;
    }

    public int getPopupAmount() {
        return popupAmount;
    }

    public void setPopupAmount(int popupAmount) {
        this.popupAmount = popupAmount;
    }

    public String getEndIssueTime() {
        return endIssueTime;
    }

    public void setEndIssueTime(String endIssueTime) {
        this.endIssueTime = endIssueTime;
    }

    public boolean isIssueAmountStatus() {
        return issueAmountStatus;
    }

    public void setIssueAmountStatus(boolean issueAmountStatus) {
        this.issueAmountStatus = issueAmountStatus;
    }

    public ResConfigBean getRedPacketResource() {
        return redPacketResource;
    }

    public void setRedPacketResource(ResConfigBean redPacketResource) {
        this.redPacketResource = redPacketResource;
    }
}
