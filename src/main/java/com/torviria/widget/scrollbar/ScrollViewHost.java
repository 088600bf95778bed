/*
 * Adapts a VFastScrollView to the scrollbar host interface by forwarding metrics, scrolling and
 * overlay access directly to the view. Registering a touch interceptor or scroll listener does
 * nothing, so the scrollbar gets no touch or scroll events through this host, and the section
 * title is always null.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroupOverlay;

class ScrollViewHost implements FastScrollbar.ScrollHost {
    private final SectionIndexer indexer;
    private final VFastScrollView scrollView;

    public ScrollViewHost(VFastScrollView scrollView, SectionIndexer indexer) {
        this.scrollView = scrollView;
        this.indexer = indexer;
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollRange() {
        return this.scrollView.getVerticalScrollRange();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollOffset() {
        return this.scrollView.getVerticalScrollOffset();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollExtent() {
        return this.scrollView.getVerticalScrollExtent();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollRange() {
        return this.scrollView.getHorizontalScrollRange();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollOffset() {
        return this.scrollView.getHorizontalScrollOffset();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollExtent() {
        return this.scrollView.getHorizontalScrollOExtent();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void scrollBy(int offset, int vOffset) {
        this.scrollView.scrollBy(offset, vOffset);
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public ViewGroupOverlay getOverlay() {
        return this.scrollView.getOverlay();
    }

    /**
     * The consumer is dropped without being stored, so no touch events reach the scrollbar through
     * this host.
     */
    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void addTouchInterceptor(EventConsumer<MotionEvent> eventConsumer) {
    }

    /**
     * The runnable is neither stored nor run, so scroll changes are not reported from here.
     */
    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void addScrollListener(Runnable runnable) {
    }

    /**
     * With no indexer consulted, there is never any section text for this host.
     */
    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public CharSequence getSectionTitle() {
        return null;
    }
}
