/*
 * Base presenter that keeps its view, the application context taken from HybridContext, and a
 * NetDataLoader built on that context for subclasses to load data with.
 */
package com.vivo.hybrid.common.ui;

import android.content.Context;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.data.NetDataLoader;
import com.vivo.hybrid.common.util.MiscUtils;

public abstract class BasePresenter<T extends BaseView> implements Presenter<T> {
    protected T view;
    protected Context context;
    protected NetDataLoader helper;

    public BasePresenter(T view) {
        this.view = MiscUtils.requireNonNull(view);
        context = MiscUtils.requireNonNull(HybridContext.getApplication());
        helper = new NetDataLoader(context);
    }
}
