/*
 * Carries the server's reply to a time submission: the user's running red-packet amount, the
 * server timestamp and the per-stage time.
 */
package com.vivo.hybrid.game.activities.redpacket.bean;

public class SubmitTimeBean {

    int userTodayAmount; //累计红包总额
    long timestamp;  //服务器返回当前时间戳
    int taskTime;    //每阶段的时间

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The amount is stored as an int but returned widened to float, so 150 comes back as 150.0.
     */
    public float getUserTodayAmount() {
        return userTodayAmount;
    }

    public void setUserTodayAmount(int userTodayAmount) {
        this.userTodayAmount = userTodayAmount;
    }

    public int getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(int taskTime) {
        this.taskTime = taskTime;
    }
}
