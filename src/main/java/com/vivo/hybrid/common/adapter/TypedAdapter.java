/*
 * Adapter whose items carry their own data and view type. Holders come from a pluggable factory
 * keyed by view type and get the click listener when created. They receive the item's data on bind
 * and are unbound when recycled.
 */
package com.vivo.hybrid.common.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.ui.BaseViewHolder;
import com.vivo.hybrid.common.util.MiscUtils;

import java.util.List;

public class TypedAdapter<T extends TypedItem> extends BaseListAdapter<T> {
    /**
     * Maps a view type to a new holder. It must be set before the adapter creates any holder,
     * since onCreateViewHolder checks it with MiscUtils.requireNonNull.
     */
    public interface ViewHolderFactory {
        BaseViewHolder createViewHolder(ViewGroup viewGroup, int viewType);
    }

    BaseViewHolder.OnItemClickListener listener;
    ViewHolderFactory viewHolderFactory;

    private int cachedViewType = -1;

    public TypedAdapter(List<T> items) {
        super(items);
    }

    public void setListener(BaseViewHolder.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setViewHolderFactory(ViewHolderFactory factory) {
        this.viewHolderFactory = factory;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MiscUtils.requireNonNull(viewHolderFactory);

        BaseViewHolder holder = viewHolderFactory.createViewHolder(parent, viewType);

        // The listener is attached only at creation, so holders made before setListener is called
        // keep none.
        if (holder != null && listener != null) {
            holder.setOnItemClickListener(listener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) vh;
        final TypedItem item = (TypedItem) getItem(position);

        if (item != null) {
            viewHolder.setPosition(position);
            viewHolder.bind(item.getData());
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder vh) {
        super.onViewRecycled(vh);

        if (vh instanceof BaseViewHolder) {
            ((BaseViewHolder) vh).unbind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A cached type other than -1 is returned for every position without reading the items. A
        // null item reports -1.
        if (cachedViewType != -1) {
            return cachedViewType;
        }

        final TypedItem item = (TypedItem) getItem(position);
        if (item != null) {
            return item.getItemType();
        }

        return -1;
    }

    @Override
    public void replaceItems(List<? extends T> data) {
        super.replaceItems(data);
    }
}
