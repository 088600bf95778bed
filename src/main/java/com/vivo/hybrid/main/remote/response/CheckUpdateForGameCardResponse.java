/*
 * Checks for an update to a game card package on a remote caller's behalf. A package is looked up
 * only when GameCardUtils treats it as a game card, and the lookup uses the name GameCardUtils
 * derives from it. A missing card gets -501. Otherwise the update manager is asked about the
 * original package name, and whatever it reports goes back with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.card.GameCardManager;
import com.vivo.hybrid.game.card.GameCardUpdateManager;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class CheckUpdateForGameCardResponse extends Response {

    private static final String TAG = "CheckUpdateForGameCardResponse";

    public CheckUpdateForGameCardResponse(Context context,
                                          RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void checkUpdateForGameCard(
            @RemoteParam(key = "packageName",paramType = 1,
                    required = true) final String packageName) {
        // Non-card packages are never looked up, so they take the same -501 path as unknown cards.
        GameItem gameItem = GameCardUtils.isGameCard(packageName) ?
                GameCardManager.getInstance().getAppItem(GameCardUtils.getRealPackageName(packageName)) : null;

        LogUtils.logInfo(TAG, "checkUpdateForGameCard " + packageName);

        if (gameItem == null) {
            callback(-501, "no rpk info.");
            return;
        }
        // Passes packageName as received, not the derived name used for the lookup above.
        GameCardUpdateManager.getInstance(getContext()).checkGameUpdateSingle(packageName, new GameCardUpdateManager.UpdateStatusCallback() {
            @Override
            public void onGetUpdateStatus(String extraInfo) {
                // extraInfo is forwarded unchanged as the reply body.
                callback(0, extraInfo);
            }
        });
    }
}
