package org.brivirel.webviewapp.view.refreshlayout.api;

import android.view.View;

import org.brivirel.webviewapp.view.refreshlayout.constant.RefreshState;
import org.brivirel.webviewapp.view.refreshlayout.constant.SpinnerStyle;

/**
 * The header a refresh layout shows above its content while the user pulls it down, told of each
 * step of the pull and of the refresh.
 */
public interface RefreshHeader2 {
    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendAmount);

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    void onHorizontalDrag(float percentX, int offset, int extendAmount);

    void onReleased(RefreshLayout refreshLayout, int height, int extendAmount);

    void onStartAnimator(RefreshLayout refreshLayout, int height, int extendAmount);

    /** Returns how long, in milliseconds, the header wants to stay after the refresh ended. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
