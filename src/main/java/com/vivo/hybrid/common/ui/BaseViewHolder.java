/*
 * RecyclerView holder base that wraps an item view, or inflates one from a layout. initView runs
 * once on the first bind, and bindData runs on every bind. Through a pendingCheck flag, bind and
 * unbind throw unless the subclass override they call reaches allowRebind. The holder also keeps a
 * click listener, a position set by the caller and optional child holders, whose unbind work runs
 * recursively.
 */
package com.vivo.hybrid.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T data;
    protected Context context;
    protected List<BaseViewHolder> children;
    /**
     * Set on the first bind, so initView runs only once per holder however often it is rebound.
     */
    private boolean bound = false;
    /**
     * Raised by allowRebind and cleared by checkCalled; it must be raised anew before each check.
     */
    protected boolean pendingCheck = false;
    private OnItemClickListener listener;
    protected final View itemView;
    /**
     * Stays NO_POSITION until setPosition is called.
     */
    private int position = RecyclerView.NO_POSITION;
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = itemView.getContext();
    }

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        // attachToRoot false applies the parent's layout params without adding the view;
        // RecyclerView adds it itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        // Passing null clears the field but leaves any earlier click hook on the view. That hook
        // reads the field at click time, so clicks then do nothing.
        if (listener == null) return;
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseViewHolder.this.listener != null) {
                    BaseViewHolder.this.listener.onItemClick(BaseViewHolder.this, BaseViewHolder.this.itemView);
                }
            }
        });
    }

    public void bind(T data) {
        this.data = data;
        if (!bound || itemView == null) {
            bound = true;
            initView(itemView);
        }
        bindData(data);
        // Checked after bindData: a bindData override that never calls allowRebind makes this
        // throw.
        checkCalled("bind");
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getBindPosition() {
        return position;
    }

    public void unbind() {
        // The base unbindChildren never calls allowRebind, so unbind throws unless an override
        // does.
        unbindChildren();
        checkCalled("unbind");
    }

    protected abstract void initView(View view);

    protected abstract void bindData(T data);

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException where the caller assigns
     * the result.
     */
    public <T extends View> T findView(int id) {
        if (itemView == null) return null;
        return (T) itemView.findViewById(id);
    }

    public View getItemView() {
        return itemView;
    }

    public Object getData() {
        return data;
    }

    protected void unbindChildren() {
        if (children == null) return;
        // Children get unbindChildren, not unbind, so their super-call check is not run.
        for (BaseViewHolder child : children) {
            child.unbindChildren();
        }
    }

    protected void allowRebind() {
        this.pendingCheck = true;
    }

    /**
     * Example: a subclass whose bindData skips allowRebind leaves pendingCheck false, and bind
     * throws "... GameHolder bind". On success the flag is cleared, so every call has to set it
     * again.
     */
    protected void checkCalled(String method) {
        if (!pendingCheck) {
            throw new RuntimeException("You should call super class method in son class:" + getClass().getSimpleName() + " " + method);
        }
        pendingCheck = false;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseViewHolder viewHolder, View itemView);
    }
}
