/*
 * Tracks which children of the list come into view while exposure is on, and calls onExposed on
 * the tags of newly visible ones. startExposure registers a scroll callback and reports once. Each
 * scroll-state change reports again. reportExposure asks updateExposureRange for new positions and
 * passes them to exposeRange as child indices. exposureList holds the positions seen at the last
 * check and is how new items are told apart from old ones. stopExposure empties exposureList, so a
 * later start reports everything visible again.
 */
package com.vivo.hybrid.game.main.mygame.hotquickgame;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.hybrid.common.exposure.ExposureTarget;
import com.vivo.hybrid.common.view.BaseRecyclerView;
import com.vivo.log.core.DebugLogger;

import java.util.List;

public class NormalRecyclerView extends BaseRecyclerView
{
    /**
     * This is a child index, not an adapter position. It is set only when updateExposureRange
     * returns true.
     */
    private int startPosition;
    private int endPosition;
    private boolean exposureStarted = false;
    /**
     * Holds the positions counted as visible at the last check. It is replaced whenever that check
     * finds a non-empty range.
     */
    private List<ExposureItem> exposureList = ExposureItem.ofRange(-1, -1);
    /**
     * The share of a child's height or width that must show, used by both edge checks.
     */
    private float visibleRatio = 0.5F;
    private BaseRecyclerView.ScrollCallback scrollListener = new BaseRecyclerView.ScrollCallback()
    {
        @Override
        public void onScrollStateChanged(BaseRecyclerView baseRecyclerView, int newState)
        {
            // Every state change triggers a report. onScrolled is ignored.
            NormalRecyclerView.this.reportExposure();
        }

        @Override
        public void onScrolled(BaseRecyclerView baseRecyclerView, int dx, int dy) {}
    };

    public NormalRecyclerView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
    }

    public NormalRecyclerView(Context context)
    {
        this(context, null);
    }

    public NormalRecyclerView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, -1);
    }

    public int getStartPosition()
    {
        return this.startPosition;
    }

    public int getEndPosition()
    {
        return this.endPosition;
    }

    public List<ExposureItem> getExposureList() {
        return this.exposureList;
    }

    public void startExposure()
    {
        if (this.exposureStarted) {
            return;
        }
        addScrollCallback(this.scrollListener);
        this.exposureStarted = true;
        reportExposure();
    }

    public void stopExposure() {
        if (!this.exposureStarted) return;
        this.exposureStarted = false;
        removeScrollCallback(this.scrollListener);
        this.exposureList.clear();
    }

    public void reportExposure()
    {
        if (!this.exposureStarted) return;
        // Any call made while getScrollState() is not 0 is skipped.
        if (getScrollState() != 0) return;
        if (updateExposureRange()) {
            exposeRange(this.startPosition, this.endPosition);
        }
    }

    // Finds the newly visible positions since the last check; start/end are stored relative to the first visible child.
    public boolean updateExposureRange()
    {
        int headerViewsCount = getHeaderViewsCount();
        int first = findFirstVisibleItemPosition();
        // Assumes the visible children hold consecutive positions, so first 3 with 5 children
        // gives last 7.
        int last = first + getChildCount() - 1;
        if ((first < 0) || (last < 0)) {
            return false;
        }
        if ((last == first) && (isNonExposureChild(0))) {
            return false;
        }
        // A trailing child that is not an exposure view is excluded.
        if (isNonExposureChild(last - first)) {
            last--;
        }
        // The remaining last child is then dropped unless enough of its bottom shows. In the
        // example, failing both checks brings last down to 5.
        if (!isBottomVisible(last - first)) {
            last--;
        }
        int start = first;
        // The first child is skipped unless enough of it shows from the top. Header positions are
        // never counted.
        if (!isTopVisible(first - first)) {
            start++;
        }
        start = Math.max(start, headerViewsCount);
        if (this.exposureList.size() > 0) {
            int from = this.exposureList.get(0).getPosition();
            int to = this.exposureList.get(this.exposureList.size() - 1).getPosition();
            DebugLogger.debug("QuickGame.NormalRecyclerView", "last from: " + from + " to : " + to);
        }
        if (start > last) {
            return false;
        }
        List<ExposureItem> newRangeList = ExposureItem.ofRange(start, last);
        newRangeList.removeAll(this.exposureList);
        if (newRangeList.size() <= 0) {
            // Even when nothing is new, the current range replaces the old one, so an item that
            // scrolls out and back is reported again.
            this.exposureList = ExposureItem.ofRange(start, last);
            return false;
        }
        // With first 3 and position 5 as the only new item, startPosition and endPosition both
        // become 2.
        this.startPosition = (newRangeList.get(0).getPosition() - first);
        this.endPosition = (newRangeList.get(newRangeList.size() - 1).getPosition() - first);
        this.exposureList.clear();
        this.exposureList = ExposureItem.ofRange(start, last);
        return true;
    }

    private boolean isNonExposureChild(int index)
    {
        // An index equal to the child count yields a null child, which counts as non-exposure.
        View child = getChildAt(Math.min(index, getChildCount()));
        if (child == null) {
            return true;
        }
        Object tag = child.getTag();
        // A child with no tag still counts as an exposure view. Only a tag of another type
        // excludes it.
        return (tag != null) && (!(tag instanceof ExposureTag));
    }

    private boolean isTopVisible(int index)
    {
        View view = getChildAt(Math.min(index, getChildCount()));
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        boolean rst = view.getLocalVisibleRect(rect);
        if (!this.mHorizonScroll) {
            // rect.top is the amount cut off at the top. With height 200 and ratio 0.5, a cut of
            // up to 100 still counts as visible.
            if ((rst) && (rect.top >= 0) && (rect.top <= view.getHeight() * this.visibleRatio)) {
                return true;
            }
            return false;
        }
        return (view.getVisibility() == View.VISIBLE) && (view.getRight() > 0) && (view.getRight() > view.getWidth() * this.visibleRatio);
    }

    private boolean isBottomVisible(int index)
    {
        View view = getChildAt(Math.min(index, getChildCount()));
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        boolean rst = view.getLocalVisibleRect(rect);
        if (!this.mHorizonScroll) {
            return (rst) && (rect.bottom >= view.getHeight() * this.visibleRatio);
        }
        View parent = (View)view.getParent();
        int parentWidth = parent.getWidth();
        // The span from the left edge to the parent's right side must exceed half the width.
        return (view.getVisibility() == View.VISIBLE) && (view.getLeft() > 0) && (parentWidth - view.getLeft() > view.getWidth() * this.visibleRatio);
    }

    private void exposeRange(int startPosition, int endPosition)
    {
        int count = getChildCount();
        // A start outside the current children exposes nothing. The end is bounded only by the
        // loop.
        if ((startPosition < 0) || (startPosition > count - 1)) {
            return;
        }
        for (int index = 0; index < count; index++) {
            if ((index >= startPosition) && (index <= endPosition)) {
                ExposureTarget child = getExposureChild(index);
                if (child != null) {
                    child.onExposed();
                }
            }
        }
    }

    private ExposureTarget getExposureChild(int index)
    {
        View view = getChildAt(index);
        if (view == null) {
            return null;
        }
        Object tag = view.getTag();
        // Only tags implementing ExposureTarget are exposed, a separate test from the ExposureTag
        // check used for the range.
        if ((tag != null) && ((tag instanceof ExposureTarget))) {
            return (ExposureTarget)tag;
        }
        return null;
    }
}
