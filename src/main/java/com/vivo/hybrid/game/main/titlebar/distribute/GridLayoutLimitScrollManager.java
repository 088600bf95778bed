/*
 * A GridLayoutManager that always refuses horizontal scrolling and always allows vertical
 * scrolling. Its four-argument constructor is the one RecyclerView uses to build a layout manager
 * named in a layout's XML.
 */
package com.vivo.hybrid.game.main.titlebar.distribute;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridLayoutLimitScrollManager extends GridLayoutManager {
    public GridLayoutLimitScrollManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
