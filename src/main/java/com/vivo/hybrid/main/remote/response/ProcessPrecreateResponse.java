/*
 * Lets only the host app itself ask for a process to be pre-created for a package. The caller's
 * client package must equal this context's package name, or the call gets code -500. An empty pkg
 * or sourceType gets code -501. After those checks, QuickappAliveService.PrecreateManager is
 * enabled and triggered with the appLaunch scene before the call answers with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.QuickappAliveService;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class ProcessPrecreateResponse extends Response {

    private static final String TAG = "PrecreateService";

    public ProcessPrecreateResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }


    @RemoteMethod
    public void precreateProcess(@RemoteParam(key = "isPrecreate", paramType = 1) String isPrecreate,
                                 @RemoteParam(key = "pkg", paramType = 1) String pkg,
                                 @RemoteParam(key = "sourceType", paramType = 1) String sourceType) {
        String callingPkg = getRequest().getClientPkg();
        Logger.info(TAG, "precreateProcess isPrecreate : " + isPrecreate + " pkg : " + pkg + " sourceType : " + sourceType
                + " contxt : " + getContext().getPackageName() + " callingPkg : " + callingPkg);
        // equals is called on the context's package name, so a null client package compares false
        // and is denied.
        boolean allow = getContext().getPackageName().equals(callingPkg);
        if (!allow) {
            callback(-500, "permission denied");
            return;
        }
        // sourceType is only checked for being non-empty; the trigger below always uses the
        // appLaunch scene.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(sourceType)) {
            callback(-501, null);
            return;
        }

        // initEnable runs on every accepted request, and always before trigger.
        QuickappAliveService.PrecreateManager.initEnable();
        QuickappAliveService.PrecreateManager.trigger(pkg, QuickappAliveService.PrecreateManager.PrecreateScene.appLaunch);
        callback(0, null);
    }

}
