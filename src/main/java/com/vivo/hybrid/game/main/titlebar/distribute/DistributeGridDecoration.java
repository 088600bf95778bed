/*
 * Spaces the items of a four-column grid so every column keeps the same width. Each item takes a
 * share of the horizontal gap on its left and right, and every row after the first gets a top gap.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;
import com.vivo.logging.LogUtils;

public class DistributeGridDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int columnOffset = (int) parent.getContext().getResources().getDimension(R.dimen.dp_9);// horizontalGap
        int rowOffset = (int) parent.getContext().getResources().getDimension(R.dimen.dp_28);
        int size = 4; // 4列从0开始
        int position = parent.getChildAdapterPosition(view);
        int columnIndex = position % size;// columnIndex规则 0 1 2 3 0 1 2 3
        // Example with columnOffset 36: column 0 gets 0/27, column 1 gets 9/18, column 2 gets 18/9
        // and column 3 gets 27/0. Each item loses 27, and two neighbours always add up to the full
        // 36.
        outRect.left = columnIndex * columnOffset / size;
        outRect.right = columnOffset - (columnIndex + 1) * columnOffset / size;
        LogUtils.logInfo("GameStrongDistributeDecoration", "position:" + position + "    columnIndex: " + columnIndex + "    left,right ->" + outRect.left + ","  + outRect.right);
        // Positions 0 to 3 form the first row and get no top gap.
        if (position >= size) {
            outRect.top = rowOffset;
        }
    }
}
