/*
 * Extends RecyclerView with header and footer views, its own list of scroll listeners and a
 * load-more trigger. When headers or footers are registered, setAdapter wraps the given adapter in
 * a HeaderFooterAdapter and observes the inner adapter, so its change events are sent again to the
 * wrapper with positions shifted past the headers. One internal OnScrollListener is added on
 * attach and removed on detach, and it passes scroll events on to the ScrollListener list. The
 * load-more listener in that list calls onLoadMore when scrolling stops near the end. Detaching
 * drops the observer, the listeners and the stored adapter, and onAttachedToWindow takes the
 * adapter back from the superclass.
 */
package com.vivo.hybrid.game.main.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.utils.ListUtils;
import com.vivo.hybrid.common.view.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BaseGridRecyclerView extends RecyclerView {

    /**
     * Adapter handed to the superclass: the HeaderFooterAdapter wrapper when headers or footers
     * exist, otherwise the caller's adapter. It is null after a detach until onAttachedToWindow
     * reloads it.
     */
    private Adapter adapter = null;

    private GridLayoutManager layoutManager = null;

    private List<FixedViewInfo> headerViews = new ArrayList<>();

    private List<FixedViewInfo> footerViews = new ArrayList<>();

    private OnLoadMoreListener loadMoreListener = null;

    private int dataCount = 0;

    /**
     * Read by subclasses to choose horizontal visibility checks; nothing in this class changes it.
     */
    protected boolean horizontal = false;

    /**
     * Created lazily by addScrollListener and set back to null by clearScrollListeners, so the
     * dispatch methods check it for null.
     */
    private List<ScrollListener> scrollListeners;

    public BaseGridRecyclerView(Context context) {
        this(context, null);
    }

    public BaseGridRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseGridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // With no headers or footers, the caller's adapter is used as is and no observer is
        // registered, since positions need no shift.
        if (headerViews.size() > 0 || footerViews.size() > 0) {
            // Runs while this.adapter still holds the old wrapper, so the observer is taken off
            // the previously wrapped adapter before the new one is wrapped.
            unregisterAdapterObserver();
            this.adapter = new HeaderFooterAdapter(headerViews, footerViews, adapter);
            if (adapter != null) {
                // The observer goes on the inner adapter, not the wrapper, so changes at inner
                // positions reach the wrapper shifted by the header count.
                adapter.registerAdapterDataObserver(adapterObserver);
            }
        } else {
            this.adapter = adapter;
        }
        super.setAdapter(this.adapter);
    }

    /**
     * Keeps a typed reference for getFirstVisiblePosition and the load-more listener, which call
     * GridLayoutManager methods; the superclass's other setLayoutManager overload does not set
     * this field.
     */
    public void setLayoutManager(GridLayoutManager layout) {
        super.setLayoutManager(layout);
        this.layoutManager = layout;
    }

    @Override
    public Adapter getAdapter() {
        // Returns the wrapper when one was installed, not the adapter passed to setAdapter.
        return adapter;
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public boolean removeHeaderView(View v) {
        return removeHeaderOrFooter(v, headerViews, true);
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added at each attach and removed at each detach, so it is registered once per
        // attachment.
        addOnScrollListener(scrollListener);
        // After a detach has cleared the field, the adapter still held by the superclass is taken
        // back. If it is a wrapper, the observer is registered again on its inner adapter.
        if (adapter == null && super.getAdapter() != null) {
            adapter = super.getAdapter();
            if (adapter instanceof HeaderFooterAdapter) {
                Adapter wrapped = ((HeaderFooterAdapter) adapter).getWrappedAdapter();
                if (wrapped != null) {
                    wrapped.registerAdapterDataObserver(adapterObserver);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layoutManager != null) {
            layoutManager.removeAllViews();
        }
        // Must run before adapter is set to null below, because it reads that field to find the
        // inner adapter.
        unregisterAdapterObserver();
        removeOnScrollListener(scrollListener);
        // Listeners added by callers, including load-more and exposure, are dropped on detach and
        // must be added again after the next attach.
        clearScrollListeners();
        adapter = null;
    }

    private void unregisterAdapterObserver() {
        if (adapter != null && adapter instanceof HeaderFooterAdapter) {
            Adapter adapter = ((HeaderFooterAdapter) this.adapter).getWrappedAdapter();
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(this.adapterObserver);
            }
        }
    }

    private void dispatchScrollStateChanged(int state) {
        if (scrollListeners != null && scrollListeners.size() > 0) {
            for (ScrollListener listener : scrollListeners) {
                listener.scrollStateChanged(this, state);
            }
        }
    }

    private void dispatchScrolled(int dx, int dy) {
        if (scrollListeners != null && scrollListeners.size() > 0) {
            for (ScrollListener listener : scrollListeners) {
                listener.scrolled(this, dx, dy);
            }
        }
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            dispatchScrollStateChanged(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            dispatchScrolled(dx, dy);
        }
    };

    public interface ScrollListener {
        void scrolled(BaseGridRecyclerView recyclerView, int dx, int dy);
        void scrollStateChanged(BaseGridRecyclerView recyclerView, int newState);
    }

    /**
     * A null listener throws. A listener already in the list is ignored, so adding it twice still
     * calls it once per event.
     */
    public void addScrollListener(ScrollListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("addOnScrollListener IOnScrollListener cannot be null");
        }
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        if (scrollListeners.contains(listener)) {
            return;
        }
        scrollListeners.add(listener);
    }

    public void clearScrollListeners() {
        if (scrollListeners == null) {
            return;
        }
        scrollListeners.clear();
        scrollListeners = null;
    }

    /**
     * Returns true only when the wrapper reports the view removed. The view leaves infoList either
     * way, so a later setAdapter no longer includes it. An empty list returns false without
     * touching the adapter.
     */
    private boolean removeHeaderOrFooter(View view, List<FixedViewInfo> infoList, boolean isHeader) {
        boolean remove = false;
        if (infoList.size() > 0) {
            if (adapter != null && removeFromAdapter(view, isHeader)) {
                remove = true;
                // Removing a header shifts every later position, so the whole data set is
                // refreshed, but only when something observes the adapter.
                if (adapter.hasObservers()) {
                    adapter.notifyDataSetChanged();
                }
            }
            removeFromList(view, infoList);
        }
        return remove;
    }

    private boolean removeFromAdapter(View view, boolean isHeader) {
        if (isHeader) {
            return ((HeaderFooterAdapter) this.adapter).removeHeader(view);
        } else {
            return ((HeaderFooterAdapter) this.adapter).removeFooter(view);
        }
    }

    /**
     * Matches by identity rather than equals and removes only the first match.
     */
    private boolean removeFromList(View view, List<FixedViewInfo> infoList) {
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).view == view) {
                infoList.remove(i);
                return true;
            }
        }
        return false;
    }

    // Forwards changes of the wrapped adapter to the header/footer adapter, shifted by the header count
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The count is the wrapper's, headers and footers included.
                lastItemCount = adapter.getItemCount();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (adapter != null) {
                // For example, positionStart 3 with 2 headers notifies from position 5.
                adapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
                // Records the new total, headers and footers included, so the load-more check sees
                // the grown list. Range changes and moves keep the count, so they leave it alone.
                lastItemCount = adapter.getItemCount();
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (adapter != null) {
                adapter.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
                lastItemCount = adapter.getItemCount();
            }
        }
    };

    /**
     * Stays -1 until the first change, and load-more stays off while it is 0 or less.
     */
    private int lastItemCount = -1;

    /**
     * A single instance for the view's life, so it keeps lastVisiblePosition between scroll
     * events.
     */
    private final LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        // Each call adds the same listener instance, so it is in the list at most once.
        addScrollListener(loadMoreScrollListener);
    }

    private class LoadMoreScrollListener implements ScrollListener {

        /**
         * Updated on every scroll event and read when scrolling stops. It stays 0 until the first
         * scroll.
         */
        private int lastVisiblePosition = 0;

        @Override
        public void scrolled(BaseGridRecyclerView recyclerView, int dx, int dy) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void scrollStateChanged(BaseGridRecyclerView recyclerView, int newState) {
            // Request more data once scrolling stops within two items of the end
            if (newState == SCROLL_STATE_IDLE && lastItemCount > 0 && (lastItemCount - lastVisiblePosition) <= 2) {
                // For example, with lastItemCount 20, a stop at last visible position 18 gives 2
                // and calls onLoadMore, while 17 gives 3 and does not.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    private void removeAllHeaderViews() {
        if (!ListUtils.isEmpty(headerViews)) {
            // Iterates over a copy because removeHeaderView removes entries from headerViews
            // during the loop.
            for (FixedViewInfo info : new ArrayList<>(headerViews)) {
                removeHeaderView(info.view);
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Headers are taken out of the wrapper and the list before the superclass clears the child
        // views.
        removeAllHeaderViews();
        super.removeAllViews();
    }

    /**
     * Pairs a header or footer view with the item view type it is shown under.
     */
    public static class FixedViewInfo {
        public View view;
        public int itemType;
    }

    /**
     * Types of -1000 and below count as fixed header or footer types, so -1000 and -1005 qualify
     * and -999 does not.
     */
    public static boolean isFixedViewType(int type) {
        return type <= -1000;
    }
}
