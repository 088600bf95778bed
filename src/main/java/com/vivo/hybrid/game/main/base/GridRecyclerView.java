/*
 * Adds exposure reporting to BaseGridRecyclerView. After startExposure, each time scrolling comes
 * to rest it works out which children are shown enough and calls onExposure on the Exposable tags
 * of those not covered by the previous check. calculateStartAndEnd turns the first visible
 * position and the child count into a range of adapter positions and trims edge children that fall
 * under exposureRatio. It then subtracts the range stored from the last check and stores the new
 * bounds as child indices in startPosition and endPosition for exposeChildren. exposureList
 * carries the previous range from one check to the next.
 */
package com.vivo.hybrid.game.main.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.base.log.DebugLogger;
import com.vivo.hybrid.common.exposure.Exposable;
import com.vivo.hybrid.game.main.mygame.hotquickgame.ExposureItem;
import com.vivo.hybrid.game.main.mygame.hotquickgame.ExposureTag;

import java.util.List;

public class GridRecyclerView extends BaseGridRecyclerView {

    /**
     * Set by startExposure and never reset in this class, so checkExposure does nothing until that
     * call.
     */
    private boolean exposureEnabled = false;

    /**
     * Positions covered by the last check, first built from -1, a position no item has, so the
     * first real range counts as new.
     */
    private List<ExposureItem> exposureList = ExposureItem.createRange(-1, -1);

    /**
     * Child index relative to the first visible child, not an adapter position. It is set only
     * when calculateStartAndEnd returns true.
     */
    private int startPosition;

    private int endPosition;

    /**
     * 显示超过该比例则开始曝光
     */
    private float exposureRatio = 0.5f;

    public GridRecyclerView(Context context) {
        this(context, null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollListener exposureScrollListener = new ScrollListener() {
        @Override
        public void scrolled(BaseGridRecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void scrollStateChanged(BaseGridRecyclerView recyclerView, int newState) {
            // Runs on every state change; checkExposure skips all but the idle state.
            checkExposure();
        }
    };

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public List<ExposureItem> getExposureList() {
        return exposureList;
    }

    /**
     * Turns exposure on: the current screen is checked now and again at each scroll stop. A later
     * call, after a detach dropped the listener, adds it once more.
     */
    public void startExposure() {
        exposureEnabled = true;
        addScrollListener(exposureScrollListener);
        checkExposure();
    }

    public void checkExposure() {
        if (!exposureEnabled) {
            return;
        }
        // Skips while dragging or settling, so only a screen at rest is measured.
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        if (calculateStartAndEnd()) {
            exposeChildren(startPosition, endPosition);
        }
    }

    private boolean isExposable(int index) {
        // When no child exists at the index, the child counts as exposable. A child with no tag or
        // with an ExposureTag tag does not count.
        int cindex = Math.min(index, getChildCount());
        View child = getChildAt(cindex);
        if (child == null) {
            return true;
        }
        Object tag = child.getTag();
        if (tag == null || tag instanceof ExposureTag) {
            return false;
        }
        return true;
    }

    public boolean calculateStartAndEnd() {
        int hcount = getHeaderViewsCount();
        int first = getFirstVisiblePosition();
        // Adapter position of the last attached child: first 10 with 8 children gives 17.
        int last = getChildCount() + first - 1;
        if (first >= 0 && last >= 0) {
            // With a single child, a child that is not exposable ends the check.
            if (last == first) {
                if (!isExposable(0)) {
                    return false;
                }
            }
            if (!isExposable((last - first))) {
                last--;
            }
            // When the last child shows less than exposureRatio at the end edge, three positions
            // are dropped, so 16 becomes 13.
            if (!isChildAtEnd((last - first))) {
                last = last-3;
            }
        } else {
            return false;
        }
        int start = first;
        // first - first is always 0, so this tests the first child. If that child is cut off at
        // the start edge, three positions are skipped, so first 10 gives start 13.
        if (!isChildAtStart((first - first))) {
            start = first + 3;
        }
        // Header positions are never exposed: with 2 headers and start 0, start becomes 2.
        start = Math.max(start, hcount);

        if (exposureList.size() > 0) {
            int min = exposureList.get(0).getPosition();
            int max = exposureList.get(exposureList.size() - 1).getPosition();
            DebugLogger.debug("QuickGame.NormalRecyclerView", "last from: " + min + " to : " + max);
        }

        // For example, with first 10 and 4 children, last is 13 minus 3, which is 10, and start 13
        // exceeds it. Nothing is exposed and exposureList keeps its old range.
        if (start > last) {
            return false;
        }
        // Only the newly visible positions are exposed
        List<ExposureItem> list = ExposureItem.createRange(start, last);
        list.removeAll(exposureList);
        // When every position was in the previous range, the stored range is still replaced, so
        // the next check compares against this screen.
        if (list.size() <= 0) {
            exposureList = ExposureItem.createRange(start , last);
            return false;
        } else {
            // The first and last new positions become child indices by subtracting first: new
            // positions 14 to 16 with first 10 give 4 and 6.
            startPosition = list.get(0).getPosition() - first;
            endPosition = list.get(list.size() - 1).getPosition() - first;
            DebugLogger.debug("test", "calculateStartAndEnd: mStartPosition  " + startPosition + "  mEndPosition" + endPosition+ "   headerCount  " + hcount );
            exposureList.clear();
            exposureList = ExposureItem.createRange(start , last);
            return true;
        }
    }

    private boolean isChildAtStart(int index) {
        // 找到距离头部最近的一个位置
        int cindex = Math.min(index, getChildCount());
        View child = getChildAt(cindex);
        if (child == null) {
            return false;
        }
        Rect rect = new Rect();
        boolean visible = child.getLocalVisibleRect(rect);
        if (!horizontal) {
            // Vertically, the hidden part at the top may be at most exposureRatio of the height:
            // with height 200, a top of 100 passes and 101 fails.
            return visible && rect.top >= 0 && rect.top <= child.getHeight() * exposureRatio;
        } else {
            // Horizontally, the right edge must lie beyond exposureRatio of the width, so a child
            // 200 wide needs right above 100.
            return child.getVisibility() == View.VISIBLE && child.getRight() > 0 &&
                    child.getRight() > child.getWidth() * exposureRatio;
        }
    }

    private boolean isChildAtEnd(int index) {
        // 找到距离尾部最近的一个位置
        int cindex = Math.min(index, getChildCount());
        View child = getChildAt(cindex);
        if (child == null) {
            return false;
        }
        Rect rect = new Rect();
        boolean visible = child.getLocalVisibleRect(rect);
        if (!horizontal) {
            // Vertically, the visible rect must reach at least exposureRatio of the height, so
            // bottom 100 of 200 passes.
            return visible && rect.bottom >= child.getHeight() * exposureRatio;
        } else {
            View parent = (View) child.getParent();
            int width = parent.getWidth();
            // Horizontally, the left edge must be positive and the span from it to the parent's
            // width must exceed exposureRatio of the child's width.
            return child.getVisibility() == View.VISIBLE && child.getLeft() > 0
                    && width - child.getLeft() > child.getWidth() * exposureRatio;
        }
    }

    private void exposeChildren(int start, int end) {
        int childCount = getChildCount();
        // A start outside the child indices reports nothing. end needs no check, because the loop
        // stops at the last child.
        if (start < 0 || start > childCount -1) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            if (i >= start && i <= end) {
                Exposable tag = getExposureTag(i);
                if (tag != null) {
                    tag.onExposure();
                }
            }
        }
    }

    /**
     * Only tags that implement Exposable are reported; other tags and untagged children are
     * skipped.
     */
    private Exposable getExposureTag(int index) {
        View childAt = getChildAt(index);
        if (childAt == null || childAt.getTag() == null) {
            return null;
        }
        Object tag = childAt.getTag();
        if (tag instanceof Exposable) {
            return (Exposable) tag;
        }
        return null;
    }

}
