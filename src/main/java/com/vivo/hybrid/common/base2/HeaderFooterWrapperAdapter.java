/*
 * Wraps another adapter and places fixed header views before its items and fixed footer views
 * after them. Positions run headers first, then wrapped items, then footers, and each method maps
 * a position by subtracting those counts in that order. Header and footer view types come from
 * their FixedViewInfo entries, and getViewForType turns such a type back into its view when a
 * holder is made. Holder lifecycle callbacks are passed on to the wrapped adapter after the base
 * handling runs.
 */
package com.vivo.hybrid.common.base2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every instance given a null header or footer list, so all of those instances hold
     * this same empty list.
     */
    static final ArrayList<PrimaryRecyclerView.FixedViewInfo> emptyList = new ArrayList<>();

    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    ArrayList<PrimaryRecyclerView.FixedViewInfo> headers;
    ArrayList<PrimaryRecyclerView.FixedViewInfo> footers;

    public HeaderFooterWrapperAdapter(ArrayList<PrimaryRecyclerView.FixedViewInfo> headers,
                                      ArrayList<PrimaryRecyclerView.FixedViewInfo> footers,
                                      RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.wrappedAdapter = adapter;

        if (headers == null) {
            this.headers = emptyList;
        } else {
            this.headers = headers;
        }

        if (footers == null) {
            this.footers = emptyList;
        } else {
            this.footers = footers;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view types at or below -10000 belong to header and footer views
        if (viewType <= -10000) {
            // The holder wraps the stored view found by its type, searched among headers first and
            // then footers, so a repeated type resolves to the first match.
            return new RecyclerView.ViewHolder(this.getViewForType(viewType)) {
            };
        } else if (wrappedAdapter != null) {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int headerCount = getHeaderCount();
        final boolean isHeader = position < headerCount;

        // Headers are returned without binding; footers fall past the wrapped count in the check
        // below and are skipped as well.
        if (isHeader) {
            return;
        }

        position -= headerCount;

        if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        final int headerCount = getHeaderCount();
        final boolean isHeader = position < headerCount;
        final boolean isFooter;

        // Example with 2 headers, 5 items and 1 footer: position 1 returns the type of headers[1],
        // position 4 becomes wrapped position 2, and position 7 becomes footer index 0.
        if (isHeader) {
            return headers.get(position).type;
        }

        position -= headerCount;

        int wrappedAdapterItemCount = 0;

        if (wrappedAdapter != null) {
            wrappedAdapterItemCount = wrappedAdapter.getItemCount();
            // True when the shifted position lies within the wrapped adapter's items, which then
            // decide the type.
            isFooter = position < wrappedAdapterItemCount;

            if (isFooter) {
                return wrappedAdapter.getItemViewType(position);
            }
        }

        // With no wrapped adapter the count stays 0, so positions past the headers index straight
        // into the footers.
        position -= wrappedAdapterItemCount;

        return footers.get(position).type;
    }

    @Override
    public int getItemCount() {
        if (wrappedAdapter != null) {
            return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
        } else {
            return getHeaderCount() + getFooterCount();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (wrappedAdapter != null) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (wrappedAdapter != null) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (wrappedAdapter != null) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    public View getViewForType(final int viewType) {

        for (PrimaryRecyclerView.FixedViewInfo headerInfo : headers) {
            if (headerInfo.type == viewType) {
                return headerInfo.view;
            }
        }

        for (PrimaryRecyclerView.FixedViewInfo footerInfo : footers) {
            if (footerInfo.type == viewType) {
                return footerInfo.view;
            }
        }

        return null;
    }

    public boolean removeHeader(final View view) {
        for (int i = 0; i < headers.size(); i++) {
            // Matches by reference and removes only the first entry holding this view, changing
            // the list in place, including a list that was passed into the constructor.
            if (headers.get(i).view == view) {
                headers.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean removeFooter(final View view) {
        for (int i = 0; i < footers.size(); i++) {
            if (footers.get(i).view == view) {
                footers.remove(i);
                return true;
            }
        }
        return false;
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getWrappedAdapter() {
        return wrappedAdapter;
    }

    public boolean isHeaderPosition(final int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(final int position) {
        // A position is a footer once it reaches headers plus wrapped items, e.g. 7 - 2 - 5 = 0
        // with the numbers above, so every position from there on qualifies.
        return (position - getHeaderCount() - (wrappedAdapter != null ? wrappedAdapter.getItemCount() : 0)) >= 0;
    }

    private int getHeaderCount() {
        return headers.size();
    }

    private int getFooterCount() {
        return footers.size();
    }

}
