/*
 * Checks for a game update for an installed package. If AppManager has no entry for the package,
 * it replies -501. Otherwise AppUpdateManager runs the check and its status string is passed back
 * with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.update.AppUpdateManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class CheckUpdateForGameResponse extends Response {

    private static final String TAG = "CheckUpdateForGameResponse";

    public CheckUpdateForGameResponse(Context context,
                                      RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void checkUpdateForGame(
            @RemoteParam(key = "packageName",paramType = 1,
                    required = true) final String packageName) {
        // packageName is required by its annotation; the lookup decides whether any update check
        // runs.
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        Logger.info(TAG, "checkUpdateForGame " + packageName);

        if (appItem == null) {
            callback(-501, "no rpk info.");
            return;
        }
        // The reply is sent only from this callback, so the caller gets nothing until
        // AppUpdateManager reports a status.
        AppUpdateManager.getInstance(getContext()).checkGameUpdate(packageName, new AppUpdateManager.UpdateStatusCallback() {
            @Override
            public void onGetUpdateStatus(String extraInfo) {
                callback(0, extraInfo);
            }
        });
    }
}
