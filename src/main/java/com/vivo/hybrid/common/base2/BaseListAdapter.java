/*
 * Keeps a list of items for a RecyclerView adapter and raises change notifications as items are
 * added or cleared. The list is changed under a private lock. Each add checks isValidItem, stores
 * the item, calls the onItemAdded hook, then notifies unless notifyEnabled is false. setItems
 * clears the list and then adds a copy of the new data, while subclasses supply the view holders
 * and the binding.
 */
package com.vivo.hybrid.common.base2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>基础适配器，使用 holder 模式来进行视图操作的抽象</p>
 */

@SuppressWarnings({"AnnotationPosition", "ResultOfMethodCallIgnored"})
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //guards adding to and clearing the item lists
    private final Object lock = new Object();

    @NonNull
    private List<T> items;

    private List<T> pendingItems;

    /**
     * 为 false 时不通知列表刷新
     */
    private boolean notifyEnabled = true;

    private boolean useItemAnimation = true;

    public BaseListAdapter(final List<T> itemList) {

        // A null list becomes a new empty one; otherwise the caller's list is kept as is, so later
        // changes through either reference act on the same list.
        items = itemList == null ? new ArrayList<T>() : itemList;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * 重置列表
     */
    public void setItems(List<T> dataList) {

        // Copies first because dataList may be the very list returned by getItems, which
        // clearItems would otherwise empty before it could be added back.
        List<T> source = dataList == null ? null : new ArrayList<T>(dataList);
        clearItems();
        if (source != null && source.size() > 0) {
            addItems(source);
        }
    }

    /**
     * 添加一个 item
     */
    public void addItem(T item) {

        synchronized (lock) {
            if (!isValidItem(item)) {
                return;
            }
            if (pendingItems != null) {
                pendingItems.add(item);
            } else {
                items.add(item);
            }
            onItemAdded(item);
        }

        if (!notifyEnabled) {
            return;
        }

        if (useItemAnimation) {
            // With at most one item, as after adding to an empty list, the whole set is refreshed;
            // otherwise the new last slot is announced, e.g. a size of 4 gives
            // notifyItemInserted(3).
            if (items.size() <= 1) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(items.size() - 1);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 添加多个 item
     */
    public void addItems(List<T> items) {

        if (items == null) {
            return;
        }

        // The lock is reentrant, so each addItem below takes it again without blocking, and every
        // item raises its own notification.
        synchronized (lock) {
            for (T item : items) {
                addItem(item);
            }
        }
    }

    /**
     * 清空列表
     */
    public void clearItems() {

        synchronized (lock) {
            if (pendingItems != null) {
                pendingItems.clear();
            } else {
                items.clear();
            }
        }
        if (!notifyEnabled) {
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public T getItem(int position) {

        return items.get(position);
    }

    public boolean isValidItem(T item) {

        return item != null;
    }

    protected void onItemAdded(T item) {

        //do nothing
    }
}
