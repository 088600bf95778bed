package com.vivo.springkit.nestedScroll.nestedrefresh;

/**
 * A refresh header or load-more footer of a NestedScrollRefreshLoadMoreLayout: told each step of a
 * pull, from prepare through the moves and the release to completion, reset and the end of the
 * rebound.
 */
public interface NestedScrollTrigger {
    void onPrepare();

    /**
     * @param y the offset the content is pulled to
     * @param isComplete whether the refresh or load has completed
     * @param automatic whether the pull was started by code rather than a drag
     * @param isActionUp whether the finger has been lifted
     */
    void onMove(int y, boolean isComplete, boolean automatic, boolean isActionUp);

    void onRelease();

    void onComplete();

    void onReset();

    void onReboundAnimationEnd();
}
