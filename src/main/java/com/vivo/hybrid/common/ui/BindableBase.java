/*
 * Default Bindable that keeps the view passed to bindView in a protected field for subclasses to
 * use.
 */
package com.vivo.hybrid.common.ui;

import com.vivo.hybrid.common.util.MiscUtils;

public class BindableBase<T extends BaseView> implements Bindable<T> {
    protected T view;

    @Override
    public void bindView(T t) {
        this.view = MiscUtils.requireNonNull(t);
    }
}
