/*
 * Data holder for a spend-rebate result: a total spent amount as a long, plus the list of tickets
 * tied to it.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

/**
 * 消费返代金券bean
 */
public class RebateTicketsBean extends BaseEntity {

    long totalConsumeAmount;
    List<TicketItemBean> ticketList;


    public long getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(long totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public List<TicketItemBean> getTicketList() {
        // Returns the stored list itself, which stays null if nothing ever set it.
        return ticketList;
    }

    public void setTicketList(List<TicketItemBean> ticketList) {
        this.ticketList = ticketList;
    }
}
