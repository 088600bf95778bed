/*
 * Wraps an inner adapter so the list shows header views first, then the inner items, then footer
 * views, with inner positions shifted by the header count. Header and footer entries reuse their
 * position field as their view type. getItemViewType reports it, and onCreateViewHolder looks the
 * view back up by that type. Binding and view lifecycle callbacks are forwarded to the inner
 * adapter. The header and footer lists are held by reference, so removals edit the lists passed
 * in.
 */
package com.vivo.hybrid.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<BaseRecyclerView.FixedViewInfo> headers;
    List<BaseRecyclerView.FixedViewInfo> footers;

    static final ArrayList<BaseRecyclerView.FixedViewInfo> EMPTY_LIST = new ArrayList<BaseRecyclerView.FixedViewInfo>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter = null;

    public HeaderFooterAdapter(List<BaseRecyclerView.FixedViewInfo> headers, List<BaseRecyclerView.FixedViewInfo> footers, RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        // When both arguments are null, both fields point at the same static empty list.
        this.headers = headers == null ? EMPTY_LIST : headers;
        this.footers = footers == null ? EMPTY_LIST : footers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (BaseRecyclerView.isHeaderFooterType(viewType)) {
            // The holder only wraps the view found for this type. findFixedView returns null when
            // no header or footer carries that type.
            return new RecyclerView.ViewHolder(findFixedView(viewType)) {
            };
        } else {
            if (innerAdapter != null) {
                return innerAdapter.onCreateViewHolder(parent, viewType);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int numHeaders = getHeaderCount();
        // Header rows have nothing to bind. After the header count is subtracted, footer rows fail
        // the inner-count check below and are skipped too. For example, with 2 headers, 5 items
        // and 1 footer, position 3 binds inner item 1, while position 7 becomes 5 and is skipped.
        if (position < numHeaders) {
            return;
        } else {
            position -= numHeaders;
        }
        if (innerAdapter != null) {
            if (position < getInnerItemCount()) {
                innerAdapter.onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return getInnerItemCount() + headers.size() + footers.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headers.get(position).position;
        }
        position -= getHeaderCount();
        // With 2 headers, 5 inner items and 1 footer, position 7 drops to 5 and misses the inner
        // range. It then drops to 0 and returns the first footer's type.
        if (position < getInnerItemCount()) {
            return innerAdapter.getItemViewType(position);
        }
        position -= getInnerItemCount();
        if (position < getFooterCount()) {
            return footers.get(position).position;
        }
        // Positions past the last footer get this sentinel type.
        return -999999;
    }

    /**
     * Observers are attached to this wrapper; BaseRecyclerView forwards the inner adapter's
     * changes to it shifted by the header count.
     */
    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Forwarded for every holder, including those that wrap header and footer views.
        super.onViewRecycled(holder);
        if (innerAdapter != null) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (innerAdapter != null) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (innerAdapter != null) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public boolean isHeaderPosition(int position) {
        int numHeaders = getHeaderCount();
        return position < numHeaders;
    }

    public boolean isFooterPosition(int position) {
        int numHeaders = getHeaderCount();
        // Footers start right after the headers and inner items. With 2 headers and 5 items,
        // positions 7 up to getItemCount() - 1 are footers, and positions at or past the count
        // give false.
        if (position < numHeaders + getInnerItemCount()) {
            return false;
        }
        return position < getItemCount();
    }

    public boolean removeHeader(View v) {
        return removeFromList(v, headers);
    }

    public boolean removeFooter(View v) {
        return removeFromList(v, footers);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    private boolean removeFromList(View v, List<BaseRecyclerView.FixedViewInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            // Matches by reference and removes only the first entry that holds the view.
            if (list.get(i).view == v) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private int getInnerItemCount() {
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }

    private View findFixedView(int viewType) {
        View v = null;
        // Headers are searched before footers, so a type shared by both resolves to the header
        // view.
        for (BaseRecyclerView.FixedViewInfo info : headers) {
            if (info.position == viewType) {
                v = info.view;
                return v;
            }
        }
        for (BaseRecyclerView.FixedViewInfo info : footers) {
            if (info.position == viewType) {
                v = info.view;
                return v;
            }
        }
        return v;
    }

}
