/*
 * Wraps the list of voucher activities, each a TicketActivityBean; the list stays null until it is
 * set.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.bean;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.util.List;

public class TicketActivityListBean extends BaseEntity {

    List<TicketActivityBean> ticketActivityList;

    public List<TicketActivityBean> getTicketActivityList() {
        return ticketActivityList;
    }

    public void setTicketActivityList(List<TicketActivityBean> ticketActivityList) {
        this.ticketActivityList = ticketActivityList;
    }
}
