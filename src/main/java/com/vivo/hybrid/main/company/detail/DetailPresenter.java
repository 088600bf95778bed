/*
 * Mediates between DetailView and AppInfoLoader: loadApp starts a fetch, the loader calls onLoaded
 * back, and the result's data goes to the view, where null means error. release() clears both
 * references, after which each method returns early.
 */
package com.vivo.hybrid.main.company.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.NetworkUtils;

class DetailPresenter {

    private DetailView view;
    private AppInfoLoader loader;
    private Context context;

    DetailPresenter(DetailView view, Context context) {
        this.view = view;
        this.context = context;
        this.loader = new AppInfoLoader(this, context);
    }

    void loadApp(String packageName) {
        if (view == null || loader == null) {
            return;
        }

        // With no network the view is given null straight away, so it shows the retry error view
        // instead of waiting on a request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showAppInfo(null);
            return;
        }

        loader.load(packageName);
    }

    void onLoaded(LoadResult<AppDetailInfo> result) {
        if (view == null || loader == null) {
            return;
        }

        view.showAppInfo(result.getData());
    }

    void release() {
        if (loader != null) {
            loader.release();
        }
        loader = null;
        view = null;
    }

}
