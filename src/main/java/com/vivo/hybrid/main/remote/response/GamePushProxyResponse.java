/*
 * Subscribes or unsubscribes push for a game package on a remote request, then relays the push
 * client's outcome through callback. gamePushProxy looks up the GameItem. It uses the item's
 * stored vivoId and vivoKey when both are non-empty, and otherwise asks GameAppManager for them
 * asynchronously. It then calls registerPush or unregisterPush, whose listener turns the push
 * client's state into the final callback. A missing game or missing credentials gives code -501; a
 * type other than subscribePush or unsubscribePush gives no callback.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.logging.LogUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushReactClient;

public class GamePushProxyResponse extends Response {

    private static final String TAG = "GamePushProxyResponse";

    public GamePushProxyResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void gamePushProxy(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
                              @RemoteParam(key = "type", paramType = 1, required = true) String type) {
        LogUtils.logWarning(TAG, "gamePushProxy, packageName = " + packageName + " type =" + type);
        final String rpkPkgName = packageName;
        GameItem item = GameAppManager.getInstance().getGameItem(rpkPkgName);
        if (item != null) {
            // The game's version is turned into a string for the push client calls, both on the
            // stored-credential path and inside the async callback.
            final String rpkVersion = String.valueOf(item.getVersion());
            if (!TextUtils.isEmpty(item.getVivoId()) && !TextUtils.isEmpty(item.getVivoKey())) {
                // The key is masked in the log, and only the id is written in full.
                LogUtils.logInfo(TAG, "push local vivoId = " + item.getVivoId()
                        + " vivoKey ******");
                if ("subscribePush".equals(type)) {
                    registerPush(rpkPkgName, rpkVersion, item.getVivoId(), item.getVivoKey());
                } else if ("unsubscribePush".equals(type)) {
                    unregisterPush(rpkPkgName, rpkVersion, item.getVivoId(), item.getVivoKey());
                }
            } else {
                // Credentials are fetched only when either stored value is empty, and the push
                // call then runs inside onVivoIdRequested.
                GameAppManager.getInstance().requestVivoId(rpkPkgName, new GameAppManager.VivoIdCallback() {
                    @Override
                    public void onVivoIdRequested(final String vivoId, final String vivoKey) {
                        LogUtils.logInfo(TAG, "push onVivoIdRequested vivoId = " + vivoId
                                + " vivoKey " + (TextUtils.isEmpty(vivoKey) ? "empty" : "******"));
                        // If the fetched id or key is still empty, the request ends with -501 and
                        // no push call is made.
                        if (TextUtils.isEmpty(vivoId) || TextUtils.isEmpty(vivoKey)) {
                            callback(-501, "no vivo id or key.");
                            return;
                        }
                        if ("subscribePush".equals(type)) {
                            registerPush(rpkPkgName, rpkVersion, vivoId, vivoKey);
                        } else if ("unsubscribePush".equals(type)) {
                            unregisterPush(rpkPkgName, rpkVersion, vivoId, vivoKey);
                        }
                    }
                });
            }
        } else {
            LogUtils.logWtf(TAG, "gamePushProxy no rpk info , " + rpkPkgName);
            // An unknown package ends the request at once with -501 and no credential lookup.
            callback(-501, "no rpk info.");
        }
    }

    private void registerPush(final String pkgName, String versionCode, String vivoId, String vivoKey) {
        PushReactClient.getInstance(getContext()).turnOnPush(pkgName, versionCode, vivoId, vivoKey, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.logInfo(TAG, "registerPush HybridApp turnOnPush, pkgName = " + pkgName + ", state = " + state);
                // State 0 means success, and the callback carries the registration id that the
                // push client holds for this package. Any other state is passed back as the
                // callback code.
                if (state == 0) {
                    String regId = PushReactClient.getInstance(getContext()).getRegIdByReactPkgName(pkgName);
                    callback(0, regId);
                } else {
                    callback(state, "subscribe error.");
                }
            }
        });
    }

    private void unregisterPush(final String pkgName, String versionCode, String vivoId, String vivoKey) {
        PushReactClient.getInstance(getContext()).turnOffPush(pkgName, versionCode, vivoId, vivoKey, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.logInfo(TAG, "unregisterPush turnOffPush, pkgName = " + pkgName + ", state = " + state);
                // State 0 ends with code 0 and null data; any other state is returned as the code
                // with an error message.
                if (state == 0) {
                    // success
                    callback(0, null);
                } else {
                    callback(state, "unsubscribe error.");
                }
            }
        });
    }
}
