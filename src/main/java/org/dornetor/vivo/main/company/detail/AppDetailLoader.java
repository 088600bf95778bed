/*
 * Fetches one rpk's detail over the network and reports the outcome to DetailPresenter. Each
 * loadDetail call builds a NetDataLoader, sends the package and a fixed rpkId, parses the reply
 * with AppDetailParser, and forwards success and failure alike to the same presenter method.
 * detach clears the presenter, so callbacks that arrive afterwards are dropped.
 */
package org.dornetor.vivo.main.company.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Loader for rpk detail
 */
class AppDetailLoader {
    private Context context;
    /**
     * Cleared by detach; the callbacks read it when they run, not when the request starts.
     */
    DetailPresenter presenter;

    AppDetailLoader(DetailPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    void loadDetail(String appPkg) {
        if (presenter == null) {
            return;
        }
        // A new loader for each call; nothing is kept between loads.
        DataLoader2 dataLoader = new NetDataLoader<AppDetailInfo>(context);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", appPkg);
        // Every request sends rpkId as the string "-1" alongside the package name.
        params.put("rpkId", String.valueOf(-1));
        dataLoader.load("https://api.example/interfaces/rpk/info", params, new AppDetailInfo.AppDetailParser(),
                new DataLoader2.LoadCallback<AppDetailInfo>() {

            @Override
            public void onSuccess(LoadResult<AppDetailInfo> result) {
                // Checked again here because detach may have run while the request was in flight.
                if (presenter != null) {
                    presenter.onDetailResult(result);
                }
            }

            @Override
            public void onFailure(LoadResult<AppDetailInfo> result) {
                // Failures go to the same handler; the presenter passes on whatever data the
                // result holds, whichever callback fired.
                if (presenter != null) {
                    presenter.onDetailResult(result);
                }
            }
        });
    }

    void detach() {
        presenter = null;
    }
}
