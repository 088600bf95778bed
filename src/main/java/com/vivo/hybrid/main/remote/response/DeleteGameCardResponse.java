/*
 * Exported remote entry that removes an installed game card for a package. It uninstalls the
 * card's cached copy, drops the package's entry from the card manager and replies to the caller
 * with a JSON status.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.game.card.GameCardManager;
import com.vivo.hybrid.game.runtime.hapjs.cache.CacheStorage;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;

import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class DeleteGameCardResponse extends Response {

    private static final String TAG = "DeleteGameCardResponse";
    private static final String JSON_KEY_PKG = "pkgName";
    private static final String JSON_KEY_RESULT = "result";

    /**
     * Values of the "result" field in the reply JSON; the callback code itself is always 0.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = -1;

    public DeleteGameCardResponse(
            Context context,
            RemoteRequest request,
            ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void deleteGameCard(
            @RemoteParam(key = "packageName", paramType = 1,
                    required = true) String packageName,
            @RemoteParam(key = "type", paramType = 1) String type,
            @RemoteParam(key = "apiVersion", paramType = 2) int apiVersion) {

        // Any Throwable from either removal step turns into a FAIL reply, so a failure after the
        // cache uninstall still reports FAIL even though that step already ran; type and
        // apiVersion are only logged.
        try {
            LogUtils.logInfo(TAG, "launchGame callingPkg " + getRequest().getClientPkg()
                    + " packageName " + packageName
                    + " type " + type
                    + " apiVersion " + apiVersion);
            CacheStorage.getInstance(getContext()).uninstall(GameCardUtils.getGameCardFullName(packageName));
            GameCardManager.getInstance().deleteAppItem(packageName);
            notifyClient(packageName, SUCCESS);
        } catch (Throwable e) {
            notifyClient(packageName, FAIL);
            LogUtils.logError(TAG, "deleteGameCard error ", e);
        }
    }

    /**
     * Builds a reply such as {"pkgName":"com.example.game","result":-1}; if a put throws, whatever
     * was added so far is still sent.
     */
    private void notifyClient(String packageName, int result) {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_PKG, packageName);
            json.put(JSON_KEY_RESULT, result);
            LogUtils.logInfo(TAG, "notifyClient json: " + json.toString());
        } catch (Exception e) {
            LogUtils.logError(TAG, "notifyClient error ", e);
        }
        callback(0, json.toString());
    }

}
