/*
 * Lets a remote caller ask for a process to be created in advance. The caller's package must pass
 * PrecreateManager's SDK permission check; otherwise the caller gets -500 and nothing is started.
 * A permitted caller causes the manager to be initialised and then triggered with the sdk scene
 * for that package, and the caller gets 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

public class HybridPreProcResponse extends Response {

    private static final String TAG = "PrecreateService";

    public HybridPreProcResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void precreateProcess() {
        String callingPkg = getRequest().getClientPkg();
        if (!QuickappAliveService.PrecreateManager.hasSdkPermission(callingPkg)) {
            callback(-500, "permission denied");
            Logger.logWarning(TAG, "permission denied , callingPkg : " + callingPkg);
            return;
        }
        // Initialised before trigger is called.
        QuickappAliveService.PrecreateManager.init();
        QuickappAliveService.PrecreateManager.trigger(callingPkg,
                QuickappAliveService.PrecreateManager.PrecreateScene.sdk);
        callback(0, "precreate success");
    }
}
