/*
 * One stage of the timed task: a total time and a stage time in minutes plus an amount, with
 * helpers that convert the minutes to milliseconds.
 */
package com.vivo.hybrid.game.activities.redpacket.bean;

// 任务
public class StageTaskBean {

    int totalTime;   //总时长(分钟)
    int stageTime;    //某阶段时长(int 分钟)
    int amount;    //金额

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getStageTime() {
        return stageTime;
    }

    public void setStageTime(int stageTime) {
        this.stageTime = stageTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Computed in int arithmetic. For example, 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms, and
     * results fit in an int only up to 35,791 minutes.
     */
    public int getTotalTimeMillis() {
        return totalTime * 60 * 1000;
    }

    public int getStageTimeMills() {
        return stageTime * 60 * 1000;
    }
}
