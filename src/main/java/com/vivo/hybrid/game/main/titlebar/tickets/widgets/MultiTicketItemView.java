/*
 * Shows a group of ticket views by inflating a fixed set of ViewStubs chosen by list size. One
 * ticket uses its own stub. Otherwise two to five stubs are inflated and two Space views are
 * switched on or off to shape the rows and columns.
 */
package com.vivo.hybrid.game.main.titlebar.tickets.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Space;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组票券展示
 */
public class MultiTicketItemView extends LinearLayout {
    private ViewStub mItemSingle;
    private ViewStub mItem1;
    private ViewStub mItem2;
    private ViewStub mItem3;
    private ViewStub mItem4;
    private ViewStub mItem5;

    private Space mSpaceRow;
    private Space mSpaceColEx;

    public MultiTicketItemView(Context context) {
        this(context, null);
    }

    public MultiTicketItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTicketItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mItemSingle = findViewById(R.id.ticket_item_0);
        mItem1 = findViewById(R.id.ticket_item_1);
        mItem2 = findViewById(R.id.ticket_item_2);
        mItem3 = findViewById(R.id.ticket_item_3);
        mItem4 = findViewById(R.id.ticket_item_4);
        mItem5 = findViewById(R.id.ticket_item_5);

        mSpaceRow = findViewById(R.id.space_row);
        mSpaceColEx = findViewById(R.id.space_col_ex);
    }

    /**
     * A ViewStub can be inflated only once, so this is meant to run once per view; a second call
     * would fail on stubs that were already inflated.
     */
    public void init(List<TicketItemBean> ticketList, TicketActivityBean activityBean) {
        if (ListUtils.isEmpty(ticketList) || null == activityBean) {
            return;
        }

        int realSize = ticketList.size();
        // A single ticket uses its own stub with style argument 3 and leaves the spaces as they
        // are.
        if (realSize == 1) {
            TicketItemView itemView = (TicketItemView) mItemSingle.inflate();
            itemView.initViewUI(3);
            itemView.initViewData(3, ticketList.get(0), activityBean);
            return;
        }

        mSpaceRow.setVisibility(realSize >= 4 ? VISIBLE : GONE);
        mSpaceColEx.setVisibility(realSize == 2 ? VISIBLE : GONE);

        // Stubs chosen by count: 2 tickets use stubs 1 and 2, 3 tickets add stub 3, 4 tickets use
        // stubs 1, 2, 4 and 5, and 5 or more use all five.
        List<ViewStub> viewStubList = new ArrayList<>();
        viewStubList.add(mItem1);
        viewStubList.add(mItem2);
        if (realSize == 3 || realSize >= 5) {
            viewStubList.add(mItem3);
        }
        if (realSize >= 4) {
            viewStubList.add(mItem4);
            viewStubList.add(mItem5);
        }

        // With more than five tickets only the last five are shown.
        int offset = realSize > 5 ? realSize - 5 : 0;
        // With eight tickets the offset is 3, so the stubs in list order get tickets 3 to 7.
        for (int i = 0; i < viewStubList.size(); i++) {
            TicketItemView itemView = (TicketItemView) viewStubList.get(i).inflate();
            itemView.initViewUI(1);
            itemView.initViewData(1, ticketList.get(i + offset), activityBean);
        }
    }
}
