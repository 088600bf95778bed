/*
 * A RecyclerView that supports header and footer views by wrapping the given adapter in
 * HeaderFooterWrapperAdapter once any have been added. Changes from the inner adapter reach the
 * wrapper through a private observer that shifts positions by the header count. The observer is
 * registered in setAdapter and on reattach, and removed on detach and before a new adapter is set.
 * Headers and footers must be added before a non-wrapping adapter is set. The separator switches
 * are cached here and pushed into the HeaderFooterDecoration when one is added, so they can be set
 * before or after addItemDecoration.
 */
package com.vivo.hybrid.common.base2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PrimaryRecyclerView extends RecyclerView {
    /**
     * Base for the fixed view types. Each header or footer gets minus the sum of this value and a
     * running count, so its type stays negative.
     */
    public static final int FIXED_VIEW_START = 10000;

    /**
     * Cached in setLayoutManager for the scroll and visible-position helpers.
     */
    protected LayoutManager mLayoutManager;
    /**
     * The adapter actually handed to super: either the wrapper or the caller's adapter. It is
     * cleared on detach.
     */
    private Adapter<ViewHolder> mAdapter;
    /**
     * Counts every header and footer ever added and is never lowered, so each new fixed view type
     * stays distinct even after removals.
     */
    private int mTotalFixedCount = 0;
    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    private ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();

    protected HeaderFooterDecoration mItemDecoration;
    /**
     * Switch values kept so addItemDecoration can apply them to a decoration added later.
     */
    private boolean mTopDecorEnable = false;
    private boolean mHeaderDecorEnabled = false;
    private boolean mFooterDecorEnabled = false;

    public PrimaryRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PrimaryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrimaryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Wrapping happens only when at least one header or footer exists at the time of this
        // call. Views added later need the wrapper already in place, because addHeaderView and
        // addFooterView reject a plain adapter.
        if (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0) {
            unregisterAdapterDataObserver();
            mAdapter = new HeaderFooterWrapperAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
            if (adapter != null) {
                // Lets the inner adapter's notifications reach the wrapper with shifted positions.
                adapter.registerAdapterDataObserver(mObserver);
            }
        } else {
            unregisterAdapterDataObserver();
            mAdapter = adapter;
        }
        super.setAdapter(mAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        mLayoutManager = layout;
    }

    @Override
    public void addItemDecoration(@NonNull ItemDecoration decor) {
        super.addItemDecoration(decor);
        // The cast requires every added decoration to be a HeaderFooterDecoration, or it throws
        // ClassCastException. The cached switches are then re-applied, so values set before the
        // decoration existed take effect.
        mItemDecoration = (HeaderFooterDecoration) decor;
        setTopDecorEnable(mTopDecorEnable);
        setHeaderDecorEnabled(mHeaderDecorEnabled);
        setFooterDecorEnabled(mFooterDecorEnabled);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    public HeaderFooterDecoration getItemDecoration() {
        return mItemDecoration;
    }

    public void setTopDecorEnable(boolean enabled) {
        if (mItemDecoration != null) {
            mItemDecoration.setTopDecorEnabled(enabled);
        }
        mTopDecorEnable = enabled;
    }

    public void setFooterDecorEnabled(boolean enable) {
        if (mItemDecoration != null) {
            mItemDecoration.setFooterDecorEnabled(enable);
        }
        mFooterDecorEnabled = enable;
    }

    public void setHeaderDecorEnabled(boolean enable) {
        if (mItemDecoration != null) {
            mItemDecoration.setHeaderDecorEnabled(enable);
        }
        mHeaderDecorEnabled = enable;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach, mAdapter is null. It is restored from the adapter super still holds, and
        // the observer is registered again on the wrapped adapter to balance the unregister done
        // on detach.
        if (mAdapter == null) {
            mAdapter = super.getAdapter();
            if (mAdapter instanceof HeaderFooterWrapperAdapter) {
                Adapter adapter = ((HeaderFooterWrapperAdapter) mAdapter).getWrappedAdapter();
                if (adapter != null) {
                    adapter.registerAdapterDataObserver(mObserver);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Subclasses can return false from shouldDetachRemoveView to keep the child views on
        // detach.
        if (mLayoutManager != null) {
            if (shouldDetachRemoveView()) {
                mLayoutManager.removeAllViews();
            }
        }
        //在这里做一些清理工作
        unregisterAdapterDataObserver();
        // The adapter reference is dropped on detach, so getAdapter returns null until the view is
        // attached again or setAdapter is called again.
        mAdapter = null;
    }

    /**
     * Only a wrapper has the observer registered on its inner adapter, so a plain adapter needs
     * nothing here.
     */
    private void unregisterAdapterDataObserver() {
        if (mAdapter != null && mAdapter instanceof HeaderFooterWrapperAdapter) {
            Adapter adapter = ((HeaderFooterWrapperAdapter) mAdapter).getWrappedAdapter();
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(mObserver);
            }
        }
    }

    protected boolean shouldDetachRemoveView() {
        return true;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (mLayoutManager == null) {
            return;
        }
        // Only LinearLayoutManager honours the offset. Other managers just scroll to the position.
        if (mLayoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            scrollToPosition(position);
        }
    }

    public int findFirstVisibleItemPosition() {
        // Other layout managers report 0, which the decoration treats as the top of the list.
        if (mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    public int findLastVisibleItemPosition() {
        if (mLayoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    private AdapterDataObserver mObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            // A full refresh needs no position shift.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (mAdapter != null) {
                // Inner positions move down by the header count. With 2 headers, an inner change
                // at 3 is reported at 5.
                mAdapter.notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (mAdapter != null) {
                mAdapter.notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (mAdapter != null) {
                // Forwarded as a single-item move with both ends shifted. itemCount is not passed
                // on.
                mAdapter.notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (mAdapter != null) {
                mAdapter.notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }
        }

    };

    public void addHeaderView(View v) {
        //当前recyclerview Adapter 已经设置了，且不是{@link HeaderFooterWrapperAdapter}的实现类，就抛异常
        if (mAdapter != null && !(mAdapter instanceof HeaderFooterWrapperAdapter)) {
            throw new IllegalStateException("Cannot add header view to recycler view -- setAdapter has already been called.");
        }

        // A view still attached to another parent is removed from it first.
        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(v);
            }
        }

        mTotalFixedCount++;

        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        // With no earlier fixed views, the first header gets -10001 and the next fixed view gets
        // -10002.
        info.type = -(mTotalFixedCount + FIXED_VIEW_START);
        mHeaderViewInfos.add(info);

        // Refreshes only when an adapter is set and observed, that is, when the list is already
        // shown.
        if (mAdapter != null && mAdapter.hasObservers()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    public boolean removeHeaderView(View v) {
        boolean retval = false;
        if (mHeaderViewInfos.size() > 0) {
            // Returns true only when the wrapper dropped the view. The local list is cleaned
            // either way. The cast expects any set adapter to be the wrapper while headers exist.
            retval = (mAdapter != null && ((HeaderFooterWrapperAdapter) mAdapter).removeHeader(v));
            if (retval && mAdapter.hasObservers()) {
                mAdapter.notifyDataSetChanged();
            }
        }
        removeFixedViewInfo(v, mHeaderViewInfos);
        return retval;
    }

    private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
        int len = where.size();
        // Matches by reference and removes only the first matching entry.
        for (int i = 0; i < len; ++i) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                where.remove(i);
                break;
            }
        }
    }

    public void addFooterView(View v) {
        //当前recyclerview Adapter 已经设置了，且不是{@link HeaderFooterWrapperAdapter}的实现类，就抛异常
        if (mAdapter != null && !(mAdapter instanceof HeaderFooterWrapperAdapter)) {
            throw new IllegalStateException("Cannot add footer view to recycler view -- setAdapter has already been called.");
        }

        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(v);
            }
        }

        mTotalFixedCount++;

        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.type = -(mTotalFixedCount + FIXED_VIEW_START);
        mFooterViewInfos.add(info);

        if (mAdapter != null && mAdapter.hasObservers()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    public boolean removeFooterView(View v) {
        boolean retval = false;
        if (mFooterViewInfos.size() > 0) {
            retval = (mAdapter != null && ((HeaderFooterWrapperAdapter) mAdapter).removeFooter(v));
            if (retval && mAdapter.hasObservers()) {
                mAdapter.notifyDataSetChanged();
            }
        }
        removeFixedViewInfo(v, mFooterViewInfos);
        return retval;
    }

    /**
     * 永远返回Adapter里面的Item数目
     */
    public int getCount() {
        // When the adapter is wrapped, the count includes headers and footers.
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public boolean isHeader(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp instanceof LayoutParams) {
            // Uses the layout position from the view's LayoutParams. Views without RecyclerView
            // params count as neither header nor footer.
            int pos = ((LayoutParams) lp).getViewLayoutPosition();
            return isHeader(pos);
        }
        return false;
    }

    public boolean isHeader(int position) {
        // Without a wrapper, no position is a header.
        if (mAdapter instanceof HeaderFooterWrapperAdapter) {
            return ((HeaderFooterWrapperAdapter) mAdapter).isHeaderPosition(position);
        }
        return false;
    }

    public boolean isFooter(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp instanceof LayoutParams) {
            int pos = ((LayoutParams) lp).getViewLayoutPosition();
            return isFooter(pos);
        }
        return false;
    }

    public boolean isFooter(int pos) {
        if (mAdapter instanceof HeaderFooterWrapperAdapter) {
            return ((HeaderFooterWrapperAdapter) mAdapter).isFooterPosition(pos);
        }
        return false;
    }

    /**
     * Pairs a fixed view with the negative view type assigned to it.
     */
    public static class FixedViewInfo {
        public View view;
        public int type;
    }
}
