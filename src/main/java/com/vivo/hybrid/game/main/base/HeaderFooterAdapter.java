package com.vivo.hybrid.game.main.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps an adapter of BaseGridRecyclerView: positions run as headers, then the wrapped adapter's
 * items, then footers. A fixed view is found by its item type; the wrapped adapter's changes reach
 * this wrapper through the observer BaseGridRecyclerView registers on it.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<BaseGridRecyclerView.FixedViewInfo> headers;
    private final List<BaseGridRecyclerView.FixedViewInfo> footers;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

    public HeaderFooterAdapter(List<BaseGridRecyclerView.FixedViewInfo> headers,
            List<BaseGridRecyclerView.FixedViewInfo> footers, RecyclerView.Adapter adapter) {
        this.headers = headers;
        this.footers = footers;
        this.wrappedAdapter = adapter;
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    private int getWrappedCount() {
        return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (BaseGridRecyclerView.isFixedViewType(viewType)) {
            return new RecyclerView.ViewHolder(findFixedView(viewType)) {
            };
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int inner = position - headers.size();
        if (inner >= 0 && inner < getWrappedCount()) {
            wrappedAdapter.onBindViewHolder(holder, inner);
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + getWrappedCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return headers.get(position).itemType;
        }
        int inner = position - headers.size();
        if (inner < getWrappedCount()) {
            return wrappedAdapter.getItemViewType(inner);
        }
        return footers.get(inner - getWrappedCount()).itemType;
    }

    public boolean removeHeader(View view) {
        return removeFromList(view, headers);
    }

    public boolean removeFooter(View view) {
        return removeFromList(view, footers);
    }

    private boolean removeFromList(View view, List<BaseGridRecyclerView.FixedViewInfo> infoList) {
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).view == view) {
                infoList.remove(i);
                return true;
            }
        }
        return false;
    }

    private View findFixedView(int viewType) {
        for (BaseGridRecyclerView.FixedViewInfo info : headers) {
            if (info.itemType == viewType) {
                return info.view;
            }
        }
        for (BaseGridRecyclerView.FixedViewInfo info : footers) {
            if (info.itemType == viewType) {
                return info.view;
            }
        }
        return null;
    }
}
