/*
 * Routes a detail request from the view to the model, and the loaded result back to the view,
 * skipping the network call when the device is offline. After release both links are null, so
 * later loads and late results are dropped.
 */
package com.vivo.hybrid.game.main.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.NetworkUtils;

class DetailController {
    private Context context;
    private DetailView view;
    private DetailModel model;

    DetailController(DetailView view, Context  context) {
        this.view = view;
        this.context = context;
        model = new DetailModel(this, context);
    }

    void loadDetail(String pkgName) {
        if (view == null || model == null) {
            return;
        }
        // When offline, the view gets null at once and decides itself whether to show its error
        // state.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.onRpkInfoLoaded(null);
            return;
        }
        model.loadRpkInfo(pkgName);
    }

    void onRpkInfoLoaded(LoadResult<RpkInfo> res) {
        if (view == null || model == null) {
            return;
        }
        view.onRpkInfoLoaded(res.getData());
    }

    void release() {
        if (model != null)
            model.release();
        model = null;
        view = null;
    }
}
