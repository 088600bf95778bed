package com.vivo.hybrid.game.main.titlebar.tickets.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;

/**
 * Adds only left-hand gaps between ticket items, with the first item getting its own gap. The
 * ticket count is read once at construction and picks both gap sizes. For example, with 2 tickets
 * the first item is inset dp_12 and the second dp_8.
 */
public class TicketItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Fixed at construction; later changes to the bean's list do not recompute the gaps.
     */
    private int ticketCount;
    private int spacing;
    private int firstItemSpacing;

    public TicketItemDecoration(Context context, TicketActivityBean bean) {
        ticketCount = bean.getTicketList().size();
        Resources resources = context.getResources();
        // With 1 ticket there is no inner gap and a dp_12 lead, and with 3 tickets a dp_6 gap and
        // a dp_1 lead. With 0 or 4 or more tickets there is a dp_4 gap and no lead.
        switch (ticketCount) {
            case 1:
                spacing = 0;
                firstItemSpacing = resources.getDimensionPixelSize(R.dimen.dp_12);
                break;
            case 2:
                spacing = resources.getDimensionPixelSize(R.dimen.dp_8);
                firstItemSpacing = resources.getDimensionPixelSize(R.dimen.dp_12);
                break;
            case 3:
                spacing = resources.getDimensionPixelSize(R.dimen.dp_6);
                firstItemSpacing = resources.getDimensionPixelSize(R.dimen.dp_1);
                break;
            default:
                spacing = resources.getDimensionPixelSize(R.dimen.dp_4);
                firstItemSpacing = 0;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Top, bottom and right are zeroed because all spacing comes from the left edge.
        outRect.top = 0;
        outRect.bottom = 0;
        outRect.right = 0;
        //第一个需要前间距拉大
        if (parent.getChildAdapterPosition(view) == 0) {
            // A view with no adapter position (NO_POSITION, -1), such as one being removed, is not
            // position 0 and gets the normal spacing.
            outRect.left = firstItemSpacing;
        } else {
            outRect.left = spacing;
        }
    }
}
