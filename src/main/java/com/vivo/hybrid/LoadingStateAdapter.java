/*
 * Reports availability as whether the wrapped loading page is showing right now; a null presenter
 * always gives false.
 */
package com.vivo.hybrid;

import org.brivirel.render.Availability;

public class LoadingStateAdapter implements Availability {
    private final CommonLoadingPresenter loadingPresenter;

    public LoadingStateAdapter(CommonLoadingPresenter loadingPresenter) {
        this.loadingPresenter = loadingPresenter;
    }

    @Override
    public boolean isAvailable() {
        return this.loadingPresenter != null ? this.loadingPresenter.isShowing() : false;
    }
}
