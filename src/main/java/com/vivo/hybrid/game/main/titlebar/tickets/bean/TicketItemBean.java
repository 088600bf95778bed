/*
 * Describes one voucher: its stage, id, name, type, amount, valid time range, claim status and
 * usage threshold. ticketType is meant to match TICKET_NO_LIMIT (1) or TICKET_FULL_COUPON (2).
 * receiveStatus is meant to match RECEIVE_IDLE (0), RECEIVE_DONE (1) or RECEIVE_TODO (2). Nothing
 * here checks that either field holds one of these values.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class TicketItemBean extends BaseEntity {

    /**
     * 充值阶段
     */
    int stage;

    /**
     * 券ID
     */
    String ticketId;

    /**
     * 券名字
     */
    String ticketName;

    /**
     * 券类型
     */
    int ticketType;

    /**
     * 券金额
     */
    int ticketAmount;

    /**
     * 券生效开始时间
     */
    long beginTime;

    /**
     * 生效结束时间
     */
    long endTime;

    /**
     * 券领取状态（0: 未领取 1: 已领取 2: 可领取）
     */
    int receiveStatus;

    /**
     * 使用门槛(多少钱可以使用)
     */
    int thresholdAmount;

    /**
     * 无门槛券
     */
    public static final int TICKET_NO_LIMIT = 1;
    /**
     * 满减券
     */
    public static final int TICKET_FULL_COUPON = 2;

    /**
     * 券未领取状态
     */
    public static final int RECEIVE_IDLE = 0;
    /**
     * 券已领取状态
     */
    public static final int RECEIVE_DONE = 1;
    /**
     * 券可领取状态
     */
    public static final int RECEIVE_TODO = 2;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * Compare with the RECEIVE_ constants; 2 means the ticket can be claimed now, and 0 means it
     * is not yet claimed.
     */
    public int getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    /**
     * Any value other than 1 or 2 has no matching constant in this class.
     */
    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public int getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(int ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    /**
     * The begin and end times are longs, while TicketActivityBean keeps its activity times as
     * strings, so the two need conversion before they can be compared.
     */
    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    /**
     * Stored as a plain int with no check against ticketAmount or ticketType.
     */
    public int getThresholdAmount() {
        return thresholdAmount;
    }

    public void setThresholdAmount(int thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }
}
