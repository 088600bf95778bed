package com.vivo.hybrid.common.ui;

/**
 * The model end of a view-presenter-model chain under the name the recommend contract uses: a
 * BasePresenter, which keeps the presenter it reports to (view) and the network loader (helper).
 */
public abstract class MvpModel<P extends BaseView> extends BasePresenter<P> {
    public MvpModel(P presenter) {
        super(presenter);
    }
}
