/*
 * Fetches an app's detail record for a package name, first from a game server when the
 * enableGameRpkServer setting is on (default true). It falls back to a second server when that
 * setting is off or the first request fails. Each result, whether a success or the final failure,
 * is reported and handed to the controller, unless release has cleared it.
 */
package com.vivo.hybrid.game.main.detail;

import android.content.Context;

import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.analytics.GameApiReport;
import com.vivo.hybrid.game.utils.net.AutoRetryDataLoader;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

class DetailModel {
    DetailController controller;
    private Context context;
    DetailModel(DetailController controller, Context context) {
        this.controller = controller;
        this.context = context;
    }
    void loadRpkInfo(String pkgName) {
        if (controller == null) {
            return;
        }
        if (GameConfig.getInstance().getBoolean("enableGameRpkServer", true)) {
            LogUtils.logInfo("DetailModel", "GameServer load rpkinfo...");
            DataLoader2<RpkInfo> dataLoader =
                    new AutoRetryDataLoader<>(context, 0);

            Map<String, String> params = new HashMap<>();
            params.put("rpkPkg", pkgName);
            params.put("rpkId", "-1");
            dataLoader.load("https://game-server.example/api/engine/rpk/info",
                    params, new RpkInfo.RpkInfoParser(), new DataLoader2.LoadCallback<RpkInfo>() {
                        @Override
                        public void onSuccess(LoadResult<RpkInfo> result) {
                            GameApiReport.apiReport(pkgName, true , "about", "0");
                            // The controller is checked inside the callback because release may
                            // have run while the request was in flight.
                            if (controller != null) {
                                controller.onRpkInfoLoaded(result);
                            }
                        }

                        @Override
                        public void onFailure(LoadResult<RpkInfo> result) {
                            // A failure here is neither reported nor passed on; it only starts the
                            // fallback request, so the controller gets one answer per load.
                            retryWithHybridServer(pkgName);
                        }
                    });
        } else {
            retryWithHybridServer(pkgName);
        }
    }

    /**
     * Fallback load, and the last step in the chain: a failure here is reported as a failed call
     * and still passed to the controller, so the view receives an answer either way.
     */
    private void retryWithHybridServer(String pkgName) {
        LogUtils.logInfo("DetailModel", "GameServer retry loadHybridInfo by hybridServer...");
        DataLoader2<RpkInfo> dataLoader =
                new AutoRetryDataLoader<>(context, 0);

        Map<String, String> params = new HashMap<>();
        params.put("rpkPkg", pkgName);
        params.put("rpkId", "-1");
        dataLoader.load("https://engine-server.example/interfaces/rpk/info", params, new RpkInfo.RpkInfoParser(),
                new DataLoader2.LoadCallback<RpkInfo>() {
                    @Override
                    public void onSuccess(LoadResult<RpkInfo> result) {
                        GameApiReport.apiReport(pkgName, true , "about", "0");
                        if (controller != null) {
                            controller.onRpkInfoLoaded(result);
                        }
                    }

                    @Override
                    public void onFailure(LoadResult<RpkInfo> result) {
                        GameApiReport.apiReport(pkgName, false , "about", "1");
                        if (controller != null) {
                            controller.onRpkInfoLoaded(result);
                        }
                    }
                });
    }

    /**
     * Only cuts the link to the controller; results that arrive afterwards are discarded by the
     * controller checks in the callbacks.
     */
    void release() {
        controller = null;
    }
}
