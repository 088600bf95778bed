/*
 * Extends RecyclerView with header and footer views, load-more triggering and a second layer of
 * scroll listeners. Fixed views are collected in two lists before an adapter is set; setAdapter
 * then wraps the caller's adapter in a HeaderFooterAdapter and registers mObserver on the inner
 * adapter, so its change events are re-sent to the wrapper with positions shifted past the
 * headers. Without fixed views the adapter is used directly, and mCountObserver only tracks its
 * item count. While attached, one internal OnScrollListener fans each scroll event out to the
 * ScrollListener list and then to the ScrollCallback list; detaching tears down the observers, the
 * listeners and the adapter reference.
 */
package com.vivo.hybrid.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.adapter.HeaderFooterAdapter;
import com.vivo.hybrid.common.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerView extends RecyclerView {

    private static final String TAG = "AppStore.BaseRecyclerView";

    /**
     * The literal -1000 used by addFixedViewInfo and isHeaderFooterType matches this value; fixed
     * views get positions strictly below it.
     */
    private static final int FIXED_HEADER_FOOTER_VIEW_START = -1000;

    /**
     * The adapter actually handed to RecyclerView: either a HeaderFooterAdapter wrapping the
     * caller's adapter or the caller's adapter itself. It is null after detach, and getAdapter
     * returns this rather than the caller's object.
     */
    private RecyclerView.Adapter mBaseAdapter;

    /**
     * Default vertical manager created in init; mLayoutManager tracks whichever manager was set
     * last.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Last manager passed to setLayoutManager; the visible-position helpers only answer for
     * LinearLayoutManager instances.
     */
    private LayoutManager mLayoutManager;

    /**
     * Header entries in insertion order; this same list object is passed to the
     * HeaderFooterAdapter constructor in setAdapter.
     */
    private List<FixedViewInfo> mHeaderViewInfos;

    private List<FixedViewInfo> mFooterViewInfos;

    /**
     * Receives onRetry when LoadMoreScrollListener sees the list come to rest near its end.
     */
    private RetryCallback mLoadMoreListener;

    /**
     * Created lazily by addOnScrollListener and set back to null by removeAllOnScrollListener, so
     * dispatch checks for null.
     */
    private List<ScrollListener> mOnScrollListenerList;

    /**
     * Created lazily by addScrollCallback and not cleared on detach, unlike the listener list.
     */
    private List<ScrollCallback> mScrollCallbackList;

    /**
     * Number of fixed views ever added. It is never decremented, so each new view's position stays
     * unique after removals; for example, three adds give -1001, -1002 and -1003 even if the first
     * view was removed.
     */
    private int mTotalFixedCount;

    /**
     * True when the current LinearLayoutManager is horizontal; other manager types leave the
     * previous value in place.
     */
    protected boolean mHorizonScroll;

    /**
     * Item count, -1代表未初始化
     */
    private int mItemCount;

    /**
     * Forwards changes of the inner adapter, shifted by the header count
     */
    private AdapterDataObserver mObserver;

    /**
     * Keeps mItemCount current when a plain adapter is set
     */
    private final AdapterDataObserver mCountObserver = new AdapterDataObserver() {
        // Only full changes, inserts and removes refresh the count; range changes and moves leave
        // the size unchanged.
        @Override
        public void onChanged() {
            updateItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateItemCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateItemCount();
        }
    };

    /**
     * Registered with RecyclerView in onAttachedToWindow and removed on detach; forwards raw
     * events to postScrollStateChanged and postScrolled.
     */
    private OnScrollListener mOnScrollListener;

    /**
     * Reads the count from mBaseAdapter, which is the caller's own adapter whenever mCountObserver
     * is the registered observer.
     */
    private void updateItemCount() {
        if (mBaseAdapter != null) {
            mItemCount = mBaseAdapter.getItemCount();
        }
    }

    public BaseRecyclerView(Context context) {
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mBaseAdapter = null;
        this.mLinearLayoutManager = null;
        this.mLayoutManager = null;
        // Both lists exist from construction, so addHeaderView can run before any adapter is set.
        this.mHeaderViewInfos = new ArrayList();
        this.mFooterViewInfos = new ArrayList();
        this.mLoadMoreListener = null;
        this.mTotalFixedCount = 0;
        this.mHorizonScroll = false;
        this.mItemCount = -1;
        // Forwarding observer for the wrapped case. For example, with two headers, an insert of 3
        // items at inner position 0 is re-sent as an insert at 2, and the wrapper's new total
        // becomes mItemCount.
        this.mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mBaseAdapter != null) {
                    // A full change refreshes the wrapper and re-reads the cached count.
                    mBaseAdapter.notifyDataSetChanged();
                    mItemCount = mBaseAdapter.getItemCount();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
                    mItemCount = mBaseAdapter.getItemCount();
                }
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only fromPosition and toPosition are shifted; itemCount is not passed on, so the
                // wrapper reports a single-item move.
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
                    mItemCount = mBaseAdapter.getItemCount();
                }
            }
        };
        this.mOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                postScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                postScrolled(dx, dy);
            }
        };
        // Installs the default vertical LinearLayoutManager, which callers may replace later
        // through setLayoutManager.
        init();
    }

    private void init() {
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false means items are not laid out in
        // reverse.
        this.mLinearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        setLayoutManager(this.mLinearLayoutManager);
    }

    /**
     * Headers and footers must be added before this call, because the choice between wrapping and
     * plain use is made here from the current list sizes. The observer on the previous adapter is
     * removed first, so an old inner adapter no longer pushes events into the new wrapper.
     * mItemCount is not read here; it keeps its previous value (-1 on first use) until the adapter
     * reports a change.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.mHeaderViewInfos.size() > 0 || this.mFooterViewInfos.size() > 0) {
            unregisterAdapterDataObserver();
            this.mBaseAdapter = new HeaderFooterAdapter(this.mHeaderViewInfos, this.mFooterViewInfos, adapter);
            if (adapter != null) {
                adapter.registerAdapterDataObserver(this.mObserver);
            }
        } else {
            unregisterAdapterDataObserver();
            this.mBaseAdapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(this.mCountObserver);
            }
        }
        super.setAdapter(this.mBaseAdapter);
    }

    /**
     * Records the manager so the visible-position helpers and mHorizonScroll follow it;
     * orientation 0 is LinearLayoutManager.HORIZONTAL.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        this.mLayoutManager = layout;
        if (layout instanceof LinearLayoutManager) {
            this.mHorizonScroll = ((LinearLayoutManager) layout).getOrientation() == 0;
        }
    }

    /**
     * Positions come from the layout manager and so count header rows; 0 is also returned for any
     * manager that is not a LinearLayoutManager.
     */
    public int findFirstVisibleItemPosition() {
        if (this.mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) this.mLayoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    public int findLastVisibleItemPosition() {
        if (this.mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) this.mLayoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return this.mBaseAdapter;
    }

    /**
     * Used as the position offset in mObserver; counts header entries whether or not an adapter is
     * set.
     */
    public int getHeaderViewsCount() {
        return this.mHeaderViewInfos.size();
    }

    public void addHeaderView(View v) {
        addFixedViewInfo(v, this.mHeaderViewInfos);
    }

    public void addFooterView(View v) {
        addFixedViewInfo(v, this.mFooterViewInfos);
    }

    /**
     * Returns true only when an adapter is set and the wrapper itself removed the view; the local
     * entry is dropped either way.
     */
    public boolean removeHeaderView(View v) {
        return removeFixedView(v, this.mHeaderViewInfos, true);
    }

    public boolean removeFooterView(View v) {
        return removeFixedView(v, this.mFooterViewInfos, false);
    }

    /**
     * Hooks the internal OnScrollListener through RecyclerView's own overload, not the
     * ScrollListener version below; ScrollListeners registered before an earlier detach are not
     * restored.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnScrollListener(this.mOnScrollListener);
    }

    /**
     * Clears child views from the manager, unhooks the adapter observer, drops every
     * ScrollListener (including any LoadMoreScrollListener) and forgets mBaseAdapter, so
     * getAdapter returns null afterwards. The unregister step must come before mBaseAdapter is
     * nulled, because unregisterAdapterDataObserver finds the adapter through that field.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mLayoutManager != null) {
            this.mLayoutManager.removeAllViews();
        }
        unregisterAdapterDataObserver();
        removeOnScrollListener(this.mOnScrollListener);
        removeAllOnScrollListener();
        this.mBaseAdapter = null;
    }

    /**
     * Only a HeaderFooterAdapter can report headers; with a plain adapter the result is always
     * false.
     */
    public boolean isHeader(int adapterPosition) {
        return (this.mBaseAdapter instanceof HeaderFooterAdapter) && ((HeaderFooterAdapter) this.mBaseAdapter).isHeaderPosition(adapterPosition);
    }

    /**
     * Uses the view's layout position, so a view without RecyclerView.LayoutParams counts as
     * neither header nor footer.
     */
    public boolean isHeader(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof RecyclerView.LayoutParams) {
            return isHeader(((RecyclerView.LayoutParams) lp).getViewLayoutPosition());
        }
        return false;
    }

    public boolean isFooter(int adapterPosition) {
        return (this.mBaseAdapter instanceof HeaderFooterAdapter) && ((HeaderFooterAdapter) this.mBaseAdapter).isFooterPosition(adapterPosition);
    }

    public boolean isFooter(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof RecyclerView.LayoutParams) {
            return isFooter(((RecyclerView.LayoutParams) lp).getViewLayoutPosition());
        }
        return false;
    }

    /**
     * Removes whichever observer setAdapter registered: mObserver from the wrapper's inner
     * adapter, or mCountObserver from a plain adapter.
     */
    private void unregisterAdapterDataObserver() {
        RecyclerView.Adapter adapter;
        if (this.mBaseAdapter != null && (this.mBaseAdapter instanceof HeaderFooterAdapter) && (adapter = ((HeaderFooterAdapter) this.mBaseAdapter).getInnerAdapter()) != null) {
            adapter.unregisterAdapterDataObserver(this.mObserver);
        } else if (this.mBaseAdapter != null && !(this.mBaseAdapter instanceof HeaderFooterAdapter)) {
            this.mBaseAdapter.unregisterAdapterDataObserver(this.mCountObserver);
        }
    }

    /**
     * ScrollListeners fire before ScrollCallbacks. The callback list is copied first, so a
     * callback may add or remove callbacks during dispatch; the listener list is iterated
     * directly.
     */
    private void postScrollStateChanged(int newState) {
        if (this.mOnScrollListenerList != null && this.mOnScrollListenerList.size() > 0) {
            for (ScrollListener listener : this.mOnScrollListenerList) {
                listener.onScrollStateChanged(this, newState);
            }
        }
        if (this.mScrollCallbackList != null) {
            for (ScrollCallback callback : new ArrayList<>(this.mScrollCallbackList)) {
                callback.onScrollStateChanged(this, newState);
            }
        }
    }

    private void postScrolled(int dx, int dy) {
        if (this.mOnScrollListenerList != null && this.mOnScrollListenerList.size() > 0) {
            for (ScrollListener listener : this.mOnScrollListenerList) {
                listener.onScrolled(this, dx, dy);
            }
        }
        if (this.mScrollCallbackList != null) {
            for (ScrollCallback callback : new ArrayList<>(this.mScrollCallbackList)) {
                callback.onScrolled(this, dx, dy);
            }
        }
    }

    /**
     * Overload taking this class's ScrollListener. A null listener is rejected with an exception,
     * and a listener already present is not added twice.
     */
    public void addOnScrollListener(ScrollListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("addOnScrollListener IOnScrollListener cannot be null");
        }
        if (this.mOnScrollListenerList == null) {
            this.mOnScrollListenerList = new ArrayList();
        }
        if (!this.mOnScrollListenerList.contains(listener)) {
            this.mOnScrollListenerList.add(listener);
        }
    }

    public void removeOnScrollListener(ScrollListener listener) {
        if (listener != null && this.mOnScrollListenerList != null && this.mOnScrollListenerList.size() > 0) {
            this.mOnScrollListenerList.remove(listener);
        }
    }

    /**
     * Unlike addOnScrollListener, a null callback is silently ignored.
     */
    public void addScrollCallback(ScrollCallback callback) {
        if (callback == null) {
            return;
        }
        if (this.mScrollCallbackList == null) {
            this.mScrollCallbackList = new ArrayList<>();
        }
        if (!this.mScrollCallbackList.contains(callback)) {
            this.mScrollCallbackList.add(callback);
        }
    }

    public void removeScrollCallback(ScrollCallback callback) {
        if (callback != null && this.mScrollCallbackList != null) {
            this.mScrollCallbackList.remove(callback);
        }
    }

    /**
     * Sets the list back to null, so the next addOnScrollListener builds a new one.
     */
    public void removeAllOnScrollListener() {
        if (this.mOnScrollListenerList != null) {
            this.mOnScrollListenerList.clear();
            this.mOnScrollListenerList = null;
        }
    }

    /**
     * The wrapper is asked first, then the local list: the adapter decides the return value, while
     * removeFixedViewInfo always runs once the list is non-empty. For example, with no adapter
     * set, a header is dropped from mHeaderViewInfos but false is returned.
     */
    private boolean removeFixedView(View v, List<FixedViewInfo> infos, boolean isHeader) {
        int len = infos.size();
        if (len > 0) {
            boolean flag = false;
            if (this.mBaseAdapter != null && removeFixedView(v, isHeader)) {
                if (this.mBaseAdapter.hasObservers()) {
                    this.mBaseAdapter.notifyDataSetChanged();
                }
                flag = true;
            }
            removeFixedViewInfo(v, infos);
            return flag;
        }
        return false;
    }

    private boolean removeFixedView(View v, boolean isHeader) {
        if (isHeader) {
            return ((HeaderFooterAdapter) this.mBaseAdapter).removeHeader(v);
        }
        return ((HeaderFooterAdapter) this.mBaseAdapter).removeFooter(v);
    }

    /**
     * Matches by identity and removes only the first match; returns false when the view is absent.
     */
    private boolean removeFixedViewInfo(View v, List<FixedViewInfo> where) {
        int len = where.size();
        for (int i = 0; i < len; i++) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                where.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Throws once a plain adapter is set. Adding while a wrapper is set is allowed and triggers a
     * full refresh if the wrapper has observers. A view still attached elsewhere is first removed
     * from its parent, which is cast to ViewGroup.
     */
    private void addFixedViewInfo(View v, List<FixedViewInfo> where) {
        if (this.mBaseAdapter != null && !(this.mBaseAdapter instanceof HeaderFooterAdapter)) {
            throw new IllegalStateException("Cannot add header view to recycler view -- setAdapter has already been called.");
        }
        if (v != null) {
            ViewParent vp = v.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(v);
            }
        }
        this.mTotalFixedCount++;
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        // For example, the first fixed view gets -1001 and the second -1002; all stay below -1000,
        // which isHeaderFooterType recognises.
        info.position = (-1000) - this.mTotalFixedCount;
        where.add(info);
        if (this.mBaseAdapter != null && this.mBaseAdapter.hasObservers()) {
            this.mBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the retry target, but each call also registers a fresh LoadMoreScrollListener,
     * since the duplicate check compares instances.
     */
    public void setOnLoadMoreListener(RetryCallback listener) {
        this.mLoadMoreListener = listener;
        addOnScrollListener(new LoadMoreScrollListener());
    }

    /**
     * Records the last visible position on every scroll and fires mLoadMoreListener when scrolling
     * stops near the end.
     */
    private class LoadMoreScrollListener implements ScrollListener {

        /**
         * 初始值为0
         */
        private int lastVisiblePosition;

        private LoadMoreScrollListener() {
            lastVisiblePosition = 0;
        }

        @Override
        public void onScrolled(BaseRecyclerView view, int dx, int dy) {
            // The position counts header rows because it comes from the layout manager.
            lastVisiblePosition = findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(BaseRecyclerView view, int newState) {
            // State 0 is RecyclerView.SCROLL_STATE_IDLE. For example, with mItemCount 20, a last
            // visible position of 18 gives 20 - 18 = 2 and triggers onRetry, while 17 gives 3 and
            // does not. A count of -1 or 0 never triggers.
            if (newState == 0 && mItemCount > 0 && mItemCount - lastVisiblePosition <= 2
                    && mLoadMoreListener != null) {
                mLoadMoreListener.onRetry();
            }
        }
    }

    /**
     * Scroll hook for lists that report item exposure; same events as ScrollListener.
     */
    public interface ScrollCallback {
        void onScrollStateChanged(BaseRecyclerView baseRecyclerView, int newState);

        void onScrolled(BaseRecyclerView baseRecyclerView, int dx, int dy);
    }

    /**
     * Dispatched in registration order, before any ScrollCallback, while the view is attached.
     */
    public interface ScrollListener {
        void onScrollStateChanged(BaseRecyclerView baseRecyclerView, int newState);

        void onScrolled(BaseRecyclerView baseRecyclerView, int dx, int dy);
    }

    private void removeAllHeaderViews() {
        if (!MiscUtils.isEmpty(this.mHeaderViewInfos)) {
            this.mHeaderViewInfos.clear();
            if (this.mBaseAdapter != null && this.mBaseAdapter.hasObservers()) {
                this.mBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Also clears the header list and refreshes the adapter if it has observers; footer entries
     * remain.
     */
    @Override
    public void removeAllViews() {
        removeAllHeaderViews();
        super.removeAllViews();
    }

    /**
     * Any view type at or below -1000 counts as fixed, which matches the positions assigned by
     * addFixedViewInfo.
     */
    public static boolean isHeaderFooterType(int type) {
        return type <= -1000;
    }

    /**
     * Pairs a fixed view with the negative position assigned when it was added.
     */
    public static class FixedViewInfo {
        public View view;

        public int position;
    }
}
