/*
 * Sits between DetailView and AppDetailLoader. load checks connectivity, then either reports no
 * data at once or starts a request, and onDetailResult hands the loaded data to the view. After
 * release, load and onDetailResult do nothing.
 */
package org.dornetor.vivo.main.company.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.util.NetworkUtils;

/**
 * Presenter for rpk detail
 */
class DetailPresenter {
    private DetailView view;
    private Context context;
    private AppDetailLoader loader;

    DetailPresenter(DetailView view, Context context) {
        this.view = view;
        this.context = context;
        loader = new AppDetailLoader(this, context);
    }

    void load(String appPkg) {
        if (view == null || loader == null) {
            return;
        }

        // Without a network no request is made; passing null makes the view show its error and
        // retry state.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showDetail(null);
            return;
        }
        loader.loadDetail(appPkg);
    }

    void onDetailResult(LoadResult<AppDetailInfo> result) {
        if (view == null || loader == null) {
            return;
        }
        // getData may be null for a failed load; DetailView treats null as an error.
        view.showDetail(result.getData());
    }

    void release() {
        if (loader != null) {
            loader.detach();
        }
        loader = null;
        view = null;
    }

}
