/*
 * Fetches one app's detail over the network and forwards the outcome to the DetailPresenter that
 * created it. Success and failure both reach onLoaded with the same LoadResult, so the presenter
 * decides by whether data is present; release() drops the callback so that responses arriving
 * later are ignored.
 */
package com.vivo.hybrid.main.company.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;

import java.util.HashMap;
import java.util.Map;

class AppInfoLoader {

    DetailPresenter callback;
    private Context context;

    AppInfoLoader(final DetailPresenter callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns without sending a request when callback is null, as it is after release().
     */
    void load(String packageName) {
        if (callback == null) {
            return;
        }

        NetDataLoader<AppDetailInfo> loader = new NetDataLoader<>(context);
        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", packageName);
        params.put("rpkId", "-1");
        loader.load("https://platform.example/interfaces/rpk/info", params, new AppDetailInfo.AppDetailParser(), new DataLoader2.LoadCallback<AppDetailInfo>() {

            @Override
            public void onSuccess(LoadResult<AppDetailInfo> result) {
                // Checked again here because the response arrives later and release() may have run
                // in the meantime.
                if (callback != null) {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onFailure(LoadResult<AppDetailInfo> result) {
                if (callback != null) {
                    callback.onLoaded(result);
                }
            }
        });
    }

    void release() {
        callback = null;
    }

}
