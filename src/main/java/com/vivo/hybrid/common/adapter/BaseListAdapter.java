/*
 * Keeps a mutable item list for a RecyclerView adapter. List changes are guarded by a private
 * lock, and change notifications are sent outside it. Replacing the items clears the list, then
 * adds the new ones again, and bulk adds go through the single-item path before a final full
 * refresh.
 */
package com.vivo.hybrid.common.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Object lock = new Object();
    protected List items = null;
    private boolean autoNotify = true;

    public BaseListAdapter(List<? extends T> items) {
        // A null list becomes an empty ArrayList. A non-null list is stored as given, so later
        // adds and clears change the caller's list.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void replaceItems(List<? extends T> data) {
        clearItems();

        if (data != null && data.size() > 0) {
            addAllItems(data);
        }
    }

    public void addItem(T item) {
        synchronized (lock) {
            items.add(item);
        }
        if (autoNotify) {
            // A size above one means earlier items exist, so only the new last index is announced.
            // The first item added to an empty list triggers a full refresh.
            if (items.size() > 1) {
                notifyItemInserted(items.size() - 1);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void addAllItems(List<? extends T> data) {
        if (data == null) {
            return;
        }

        synchronized (lock) {
            // addItem takes the same lock again, which Java allows, and each item may notify on
            // its own before the refresh below.
            for (T t : data) {
                addItem(t);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public T getItem(int position) {
        return items != null ? (T) items.get(position) : null;
    }

    private void clearItems() {
        synchronized (lock) {
            items.clear();
        }
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }
}
