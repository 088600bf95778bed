/*
 * Handles a remote request to turn off push for an installed quick app. It follows the same lookup
 * as subscribing, but has no allow check and reports no events. It finds the app record, takes the
 * id and key from the record or requests them asynchronously, then calls turnOffPush and passes
 * its state on to the caller.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.log.Logger;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushReactClient;

import org.brivirel.runtime.Runtime;

public class PushUnSubscribeResponse extends Response {
    private static final String TAG = "PushUnSubscribeResponse";

    public PushUnSubscribeResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void pushUnSubscribe(@RemoteParam(key = "packageName", paramType = 1, required = true) final String rpkPkgName) {
        Logger.info(TAG, "pushUnSubscribe, packageName = " + rpkPkgName);

        final AppItem item = AppManager.getInstance().getAppItem(rpkPkgName);
        // No record for the package ends the request with -501 and an empty message.
        if (item == null) {
            Logger.error(TAG, "pushUnSubscribe, " + rpkPkgName);
            callback(-501, "");
            return;
        }

        // If either value is empty, the reply is sent later from the requestVivoId callback; item
        // is captured so its version code is read when the values arrive.
        if (TextUtils.isEmpty(item.getVivoId()) || TextUtils.isEmpty(item.getVivoKey())) {
            AppManager.getInstance().requestVivoId(rpkPkgName, new AppManager.VivoIdCallback() {
                @Override
                public void onVivoIdRequested(String vivoId, String vivoKey) {
                    Logger.info(TAG, "pushUnSubscribe onVivoIdRequested vivoId = " +
                            vivoId + ", vivoKey = " + (TextUtils.isEmpty(vivoKey) ? "empty" : "***"));
                    // Both values must be present; otherwise -501 is returned and the push client
                    // is never called.
                    if (!TextUtils.isEmpty(vivoId) && !TextUtils.isEmpty(vivoKey)) {
                        unregisterPush(rpkPkgName, String.valueOf(item.getVersionCode()), vivoId, vivoKey);
                    } else {
                        callback(-501, "no vivo id or key.");
                    }
                }
            });
        } else {
            unregisterPush(rpkPkgName, String.valueOf(item.getVersionCode()), item.getVivoId(), item.getVivoKey());
        }
    }

    private void unregisterPush(final String pkgName, final String appVersion, String vivoId, String vivoKey) {
        PushReactClient.getInstance(Runtime.getInstance().getContext()).turnOffPush(pkgName, appVersion,
                vivoId, vivoKey, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        Logger.info(TAG, "registerPush4HybridApp turnOffPush, pkgName = "
                                + pkgName + ", state = " + state);
                        // State 0 is answered with code 0 and null data. Any other state becomes
                        // the reply code itself, with a fixed message.
                        if (state == 0) {
                            callback(0, null);
                        } else {
                            callback(state, "unsubscribe error.");
                        }
                    }
                });
    }
}
