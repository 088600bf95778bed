/*
 * Feeds the tickets of one activity into a RecyclerView, one LoginTicketItemView per ticket. The
 * adapter keeps the activity and its ticket list together, and every bind passes both the ticket
 * and the whole activity to the holder. updateData swaps both fields and redraws every row.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.main.titlebar.tickets.widgets.LoginTicketItemView;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {

    private TicketActivityBean activityBean;

    private List<TicketItemBean> ticketList;

    /**
     * The activity must not be null, since its list is read here and getItemCount uses that list's
     * size.
     */
    public TicketAdapter(TicketActivityBean activityBean){
        this.activityBean = activityBean;
        this.ticketList = activityBean.getTicketList();
    }

    public void updateData(TicketActivityBean activityBean) {
        this.activityBean = activityBean;
        this.ticketList = activityBean.getTicketList();
        // A full refresh is used because the whole list object is replaced, with no per-item diff.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LoginTicketItemView ticketItemView;
        ticketItemView = (LoginTicketItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_ticket_login_item_view, parent, false);
        // initView runs only when a view is created, so each view gets the ticket count that
        // exists at that moment.
        ticketItemView.initView(ticketList.size());
        return new TicketViewHolder(ticketItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        if (ticketList == null) {
            return;
        }
        holder.bindData(ticketList.get(position), activityBean);
    }

    @Override
    public int getItemCount() {
        return ticketList.size();
    }
}
