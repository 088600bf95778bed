/*
 * Builds view holders through a supplied factory and binds each item to a PresenterViewHolder by
 * its position. Click and long-click listeners are attached to each holder's view when that holder
 * is created. A listener must therefore be set before holders are made for it to take effect. A
 * click reads the holder back from the view's tag, which is set when the holder is bound, and
 * looks up the item's position in the item list.
 */
package com.vivo.hybrid.common.base2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.m.Logger;

import java.util.ArrayList;

/**
 * @param <T> 列表数据
 * @Description 列表布局适配器
 */
public class PresenterAdapter<T> extends BaseListAdapter<T> {

    private ViewHolderFactory<T> viewHolderFactory;

    public PresenterAdapter(ArrayList<T> items, ViewHolderFactory<T> factory) {
        super(items);
        viewHolderFactory = factory;
    }

    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> longClickListener;

    public void setItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewHolderFactory == null) {
            return null;
        }
        PresenterViewHolder<T> viewHolder = viewHolderFactory.create(parent, viewType);
        if (viewHolder == null) {
            return null;
        }
        // The listener is checked once per holder at creation; a listener set after this holder
        // exists never reaches it.
        if (itemClickListener != null) {
            viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    final Object tag = v.getTag();
                    Logger.debug("test", "tag = " + tag);
                    // The tag stays null until the holder is bound, so a click before binding does
                    // nothing.
                    if (tag instanceof PresenterViewHolder) {
                        final T item = ((PresenterViewHolder<T>) tag).getItem();
                        // The position comes from indexOf, so it belongs to the first item equal
                        // to this one, or is -1 if the item is no longer in the list.
                        final int pos = getItems().indexOf(item);
                        Logger.debug("test", "position = " + pos);
                        itemClickListener.onItemClick(v, item, pos);
                    }
                }
            });
        }
        if (longClickListener != null) {
            viewHolder.getView().setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public boolean onLongClick(View v) {
                    final Object tag = v.getTag();
                    if (tag instanceof PresenterViewHolder) {
                        final T item = ((PresenterViewHolder<T>) tag).getItem();
                        final int pos = getItems().indexOf(item);
                        // The returned value tells the view whether the long click was consumed;
                        // without a bound holder false is returned.
                        return longClickListener.onItemLongClick(v, item, pos);
                    }
                    return false;
                }
            });
        }
        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position is passed as the extra data argument, so onBind receives it as datas[0].
        if (holder instanceof PresenterViewHolder) {
            ((PresenterViewHolder) holder).bind(getItem(position), position);
        } else {
            Logger.error("PresenterAdapter", "onBindViewHolder, holder is null, position = " + position);
        }
    }

    public interface OnItemClickListener<T> {

        void onItemClick(View v, T item, int position);
    }

    public interface OnItemLongClickListener<T> {

        boolean onItemLongClick(View v, T item, int position);
    }

    public interface ViewHolderFactory<T> {

        PresenterViewHolder<T> create(ViewGroup parent, int viewType);
    }

}
