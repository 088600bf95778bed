/*
 * Adapts a RecyclerView to the scrollbar host interface. Scroll metrics and scrolling go straight
 * to RecyclerView's compute and scrollBy methods. Scroll events go to the attached scrollbar once
 * setScrollbar has been called, and to the supplied runnable until then; touch events are routed
 * to the consumer through an item touch listener. The overlay comes from the nearest ancestor
 * matching a class name, and section titles come from the given indexer, or else the adapter, at
 * the first visible position.
 */
package com.torviria.widget.scrollbar;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class RecyclerViewScrollHost implements FastScrollbar.ScrollHost {
    private final SectionIndexer indexer;
    private final RecyclerView recyclerView;
    /**
     * Once set, onScrolled calls go to it instead of the runnable passed to addScrollListener.
     */
    private FastScrollbar scrollbar;

    public RecyclerViewScrollHost(View view, SectionIndexer indexer) {
        this.recyclerView = (RecyclerView) view;
        this.indexer = indexer;
    }

    public void setScrollbar(FastScrollbar scrollbar) {
        this.scrollbar = scrollbar;
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void addScrollListener(final Runnable runnable) {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (RecyclerViewScrollHost.this.scrollbar != null) {
                    RecyclerViewScrollHost.this.scrollbar.onScrolled(dx, dy);
                } else {
                    runnable.run();
                }
            }
        });
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void addTouchInterceptor(final EventConsumer<MotionEvent> eventConsumer) {
        // A true result from interception makes RecyclerView send the rest of that gesture to
        // onTouchEvent here, which passes each event to the same consumer and ignores its result.
        this.recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override // androidx.recyclerview.widget.RecyclerView.SimpleOnItemTouchListener, androidx.recyclerview.widget.RecyclerView.OnItemTouchListener
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                return eventConsumer.consume(event);
            }

            @Override // androidx.recyclerview.widget.RecyclerView.SimpleOnItemTouchListener, androidx.recyclerview.widget.RecyclerView.OnItemTouchListener
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                eventConsumer.consume(event);
            }
        });
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollRange() {
        return this.recyclerView.computeVerticalScrollRange();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollOffset() {
        return this.recyclerView.computeVerticalScrollOffset();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getVerticalScrollExtent() {
        return this.recyclerView.computeVerticalScrollExtent();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollRange() {
        return this.recyclerView.computeHorizontalScrollRange();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollOffset() {
        return this.recyclerView.computeHorizontalScrollOffset();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public int getHorizontalScrollExtent() {
        return this.recyclerView.computeHorizontalScrollExtent();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public ViewGroupOverlay getOverlay() {
        // Drawing into the matching ancestor's overlay instead of the list's own lets the
        // scrollbar sit in that ancestor's overlay.
        ViewGroup nestedScrollLayout = findNestedScrollLayout(this.recyclerView);
        if (nestedScrollLayout == null) {
            return this.recyclerView.getOverlay();
        }
        return nestedScrollLayout.getOverlay();
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public void scrollBy(int offset, int vOffset) {
        this.recyclerView.scrollBy(offset, vOffset);
    }

    @Override // com.torviria.widget.scrollbar.FastScrollbar.ScrollHost
    public CharSequence getSectionTitle() {
        // An explicit indexer wins; otherwise the adapter is used only if it implements
        // SectionIndexer, and with neither the title is null.
        SectionIndexer sectionIndexer = this.indexer;
        if (sectionIndexer == null) {
            RecyclerView.Adapter<?> adapter = this.recyclerView.getAdapter();
            if (adapter instanceof SectionIndexer) {
                sectionIndexer = (SectionIndexer) adapter;
            }
        }
        if (sectionIndexer == null) {
            return null;
        }
        int position = getFirstVisiblePosition();
        if (position == -1) {
            return null;
        }
        return sectionIndexer.getSectionTitle(position);
    }

    private int getFirstVisiblePosition() {
        // Child 0 is the first attached child, which may be partly scrolled out of view.
        if (this.recyclerView.getChildCount() == 0) {
            return -1;
        }
        View firstChild = this.recyclerView.getChildAt(0);
        // Without a vertical LinearLayoutManager there is no position, and callers treat -1 as no
        // title.
        LinearLayoutManager manager = getLinearLayoutManager();
        if (manager == null) {
            return -1;
        }
        return manager.getPosition(firstChild);
    }

    private LinearLayoutManager getLinearLayoutManager() {
        RecyclerView.LayoutManager manager = this.recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return null;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        // 1 is LinearLayoutManager.VERTICAL; horizontal managers, subclasses included, return
        // null.
        if (linearLayoutManager.getOrientation() != 1) {
            return null;
        }
        return linearLayoutManager;
    }

    /**
     * Starts at the view itself and climbs only through ViewGroup parents, stopping at the first
     * non-ViewGroup parent, and returns the nearest match or null.
     */
    private static ViewGroup findNestedScrollLayout(View view) {
        do {
            // The class is looked up by name on each step, so the check is simply false when that
            // class is not present.
            if (FastScrollUtils.isInstanceOfClass(view, "com.vivo.springkit.nestedScroll.NestedScrollLayout")) {
                return (ViewGroup) view;
            }
            if (view != null) {
                ViewParent viewParent = view.getParent();
                view = viewParent instanceof ViewGroup ? (ViewGroup) viewParent : null;
            }
        } while (view != null);
        return null;
    }

    public void scrollToItem(int index) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * Counts items known to the layout manager, and returns 0 when none is set.
     */
    public int getItemCount() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            return this.recyclerView.getLayoutManager().getItemCount();
        }
        return 0;
    }
}
