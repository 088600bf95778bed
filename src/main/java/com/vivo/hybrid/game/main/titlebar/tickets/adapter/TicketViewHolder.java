/*
 * Holds a typed reference to the LoginTicketItemView so binding needs no cast. bindData forwards
 * the ticket item (the first argument) and its activity straight to the view.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.main.titlebar.tickets.widgets.LoginTicketItemView;

public class TicketViewHolder extends RecyclerView.ViewHolder {

    private LoginTicketItemView ticketView;

    public TicketViewHolder(LoginTicketItemView itemView) {
        super(itemView);
        ticketView = itemView;
    }

    public void bindData(TicketItemBean activityBean, TicketActivityBean ticketActivityBean) {
        ticketView.updateViewData(activityBean, ticketActivityBean);
    }
}
