package com.vivo.hybrid.common.ui;

import com.vivo.hybrid.common.util.MiscUtils;

/**
 * The model end of a view-presenter-model chain: it keeps the presenter it reports to (in view,
 * as the next part of the chain) and loads its data when the presenter starts it.
 */
public abstract class MvpModel<P extends BaseView> implements Presenter<P> {
    protected P view;

    public MvpModel(P presenter) {
        this.view = MiscUtils.requireNonNull(presenter);
    }
}
