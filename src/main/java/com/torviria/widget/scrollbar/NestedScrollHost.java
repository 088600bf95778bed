/*
 * Connects a VFastNestedScrollView to FastScrollbar.ScrollHost, passing scroll metrics through to
 * the view's public wrapper methods. The overlay the scrollbar draws into comes from the nearest
 * ancestor whose class matches a named nested-scroll layout, starting with the view itself. If no
 * ancestor matches, the scroll view's own overlay is used. This host never supplies section text.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

public class NestedScrollHost implements FastScrollbar.ScrollHost {
    private final VFastNestedScrollView nestedScrollView;
    private final SectionIndexer sectionProvider;

    public NestedScrollHost(VFastNestedScrollView nestedScrollView, SectionIndexer sectionProvider) {
        this.nestedScrollView = nestedScrollView;
        this.sectionProvider = sectionProvider;
    }

    @Override
    public int getVerticalScrollRange() {
        return nestedScrollView.getVerticalScrollRange();
    }

    @Override
    public int getVerticalScrollOffset() {
        return nestedScrollView.getVerticalScrollOffset();
    }

    @Override
    public int getVerticalScrollExtent() {
        return nestedScrollView.getVerticalScrollExtent();
    }

    @Override
    public int getHorizontalScrollRange() {
        return nestedScrollView.getHorizontalScrollRange();
    }

    @Override
    public int getHorizontalScrollOffset() {
        return nestedScrollView.getHorizontalScrollOffset();
    }

    @Override
    public int getHorizontalScrollExtent() {
        return nestedScrollView.getHorizontalScrollOExtent();
    }

    @Override
    public void setTouchListener(EventConsumer<MotionEvent> l) {

    }

    @Override
    public void setInvalidateCallback(Runnable runnable) {

    }

    @Override
    public void setFastScrollOffset(int top, int bottom) {
        nestedScrollView.scrollBy(top, bottom);
    }

    @Override
    public ViewGroupOverlay getOverlay() {
        // The search starts at the scroll view itself, so a scroll view that matches the class
        // name uses its own overlay through this path.
        ViewGroup nestedlayout = findNestedScrollLayout(nestedScrollView);
        if(nestedlayout != null){
            return nestedlayout.getOverlay();
        }
        return nestedScrollView.getOverlay();
    }

    /**
     * 获取 NestedScrollLayout 进行兼容
     * 成功返回 NestedScrollLayout，否则 null
     */
    private static ViewGroup findNestedScrollLayout(View tmpView) {
        // Climbs the parent chain one level per pass. The loop stops at the first match, or when a
        // parent is null or is not a ViewGroup, as at the root of the view hierarchy.
        do {
            if (FastScrollUtils.isInstanceOfClass(tmpView, "com.vivo.springkit.nestedScroll.NestedScrollLayout")) {
                return (ViewGroup) tmpView;
            }
            ViewParent parent = tmpView == null ? null : tmpView.getParent();
            tmpView = parent != null && parent instanceof ViewGroup ? (ViewGroup) parent : null;
        } while (tmpView != null);
        return null;
    }

    @Override
    public CharSequence getSectionText() {
        // A null result here means the scrollbar's popup gets no section text from this host.
        return null;
    }
}
