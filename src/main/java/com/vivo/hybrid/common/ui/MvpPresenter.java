/*
 * Presenter base that stores its view, binds itself to that view, then creates its model. start
 * forwards to the model.
 */
package com.vivo.hybrid.common.ui;

import com.vivo.hybrid.common.util.MiscUtils;

public abstract class MvpPresenter<V extends Bindable, M extends Presenter> implements BaseView<V, M> {

    protected V view;
    protected M model;

    public MvpPresenter(V view) {
        this.view = MiscUtils.requireNonNull(view);
        // Runs inside the constructor, so subclass fields are not yet set when bindView and
        // createModel see this object.
        view.bindView(this);
        model = MiscUtils.requireNonNull(createModel());
    }

    public void start() {
        model.start();
    }

    protected abstract M createModel();
}
