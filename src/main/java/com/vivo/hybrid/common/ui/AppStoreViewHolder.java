/*
 * Base for app-store list holders that tags the item view with the holder while it is bound and
 * clears the tag on unbind. Each override calls allowRebind, which satisfies the parent's
 * super-call check.
 */
package com.vivo.hybrid.common.ui;

import android.view.ViewGroup;

public abstract class AppStoreViewHolder<T> extends BaseViewHolder<T> {
    /**
     * Uses the runtime subclass's simple name, so toString shows e.g. "AppStore.GameHolder
     * View:...".
     */
    private final String label = "AppStore." + getClass().getSimpleName();

    public AppStoreViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    protected void bindData(T data) {
        itemView.setTag(this);
        allowRebind();
    }

    @Override
    protected void unbindChildren() {
        super.unbindChildren();
        itemView.setTag(null);
        allowRebind();
    }

    @Override
    public String toString() {
        return new StringBuilder(100).append(label).append(" ")
                .append("View:").append(getItemView())
                .toString();
    }
}
