package com.vivo.springkit.nestedScroll;

import android.view.View;

/** Told of a nested-scroll layout's over-scroll: its start, offset, end or cancel, and each scroll of the child. */
public interface NestedScrollListener {

    void onScrollStart();

    /** The layout's current over-scroll offset (px). */
    void onScrollOffset(float offset);

    void onScrollEnd();

    void onScrollCancel();

    void onNestedScrolled(View child, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
