/*
 * Base for list-item holders: the constructor builds the item view through createView and tags it
 * with the holder; setData stores an item and then calls bindView to refresh that view.
 */
package com.vivo.ad.fiveelement;

import android.content.Context;
import android.view.View;

/**
 * PackageName : com.vivo.ad.fiveelement
 */
public abstract class BaseViewHolder<T> {

    private final View view;
    private T data;
    protected Context context;

    public BaseViewHolder(Context context) {
        // Assigned before createView, because subclasses read context while building their view.
        this.context = context;
        view = createView();
        view.setTag(this);
    }

    public void setData(T date) {
        this.data = date;
        bindView();
    }

    public View getView() {
        return view;
    }

    public T getData() {
        return data;
    }

    /**
     * 给View绑定数据的方法
     */
    protected abstract void bindView();

    /**
     * 创建View的方法
     */
    protected abstract View createView();
}
