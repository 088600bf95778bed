/*
 * Describes one voucher activity, whether daily login or spend rebate, along with the tickets it
 * offers. TicketAdapter and TicketItemDecoration read the ticket list from this bean, so its size
 * drives both the item views and their spacing. checkValid decides whether an activity has enough
 * data to show. The fields are package-private and are reached through the getters and setters.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.bean;

import android.text.TextUtils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.ArrayList;

public class TicketActivityBean extends BaseEntity {

    /**
     * 活动ID
     */
    String activityId;

    /**
     * 活动名字
     */
    String activityName;

    /**
     * 活动开始时间
     */
    String activityStartTime;

    /**
     * 活动结束时间
     */
    String activityEndTime;

    /**
     * 活动类型(1 : 登录赠送代金券  2 : 消费返代金券)
     */
    int activityType;

    /**
     * 当前充值阶段
     */
    int currentStage;

    /**
     * 活动描述
     */
    String activityDesc;

    /**
     * 是否显示红点
     */
    boolean showRedDot;

    /**
     * 当日是否已经登入
     */
    boolean todayAlreadyCheckInTag;

    /**
     * 券列表
     */
    ArrayList<TicketItemBean> ticketList;

    /**
     * The only two activityType values that checkValid accepts.
     */
    public static final int ACTIVITY_LOGIN = 1;
    public static final int ACTIVITY_REBATE = 2;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    public void setCurrentStage(int currentStage) {
        this.currentStage = currentStage;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public boolean isTodayAlreadyCheckInTag() {
        return todayAlreadyCheckInTag;
    }

    public void setTodayAlreadyCheckInTag(boolean todayAlreadyCheckInTag) {
        this.todayAlreadyCheckInTag = todayAlreadyCheckInTag;
    }

    public ArrayList<TicketItemBean> getTicketList() {
        // Returns the stored list object, not a copy, so changes made through it show up in every
        // holder of this bean.
        return ticketList;
    }

    public void setTicketList(ArrayList<TicketItemBean> ticketList) {
        this.ticketList = ticketList;
    }

    /**
     * 检查数据是不是有效
     */
    public boolean checkValid() {
        //1.必须要有代金券列表
        if (ListUtils.isEmpty(ticketList)) {
            // A null or empty ticket list makes the activity invalid before any other field is
            // checked.
            return false;
        }
        //2.需要有活动名字和活动描述
        if (TextUtils.isEmpty(activityName) || TextUtils.isEmpty(activityDesc)) {
            // Both the name and the description must be non-empty; a missing description alone is
            // enough to fail.
            return false;
        }
        //3.活动类型必须属于登录送或者消费返的范畴
        return (activityType == ACTIVITY_LOGIN || activityType == ACTIVITY_REBATE);
    }
}
