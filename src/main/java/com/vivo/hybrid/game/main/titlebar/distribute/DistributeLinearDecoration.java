/*
 * Spaces the items of a horizontal list. Every item gets equal top and bottom padding. Each item
 * except the last gets a right gap, so a gap appears only between items and none after the end.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;

public class DistributeLinearDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast needs the list to use a LinearLayoutManager; a grid one also passes because it
        // extends it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        outRect.top = (int) parent.getContext().getResources().getDimension(R.dimen.dp_7);
        outRect.bottom = (int) parent.getContext().getResources().getDimension(R.dimen.dp_7);
        int childCount = layoutManager.getItemCount();
        // The item count comes from the layout manager, so the last adapter position is count
        // minus one.
        if (parent.getChildAdapterPosition(view) == childCount - 1) { //最后一个
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = 0;
            outRect.right = (int) parent.getContext().getResources().getDimension(R.dimen.dp_9);
        }
    }
}
