/*
 * Receives a remote report that a package's page visit count changed. It passes the package name
 * and count straight to AppManager.updateVisitPages, then answers with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class OnVisitPagesChangedResponse extends Response {

    public OnVisitPagesChangedResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * 页面被访问的次数发生变化的回调
     */
    @RemoteMethod
    public void onVisitPagesChanged(@RemoteParam(key = "packageName", paramType = 1,
            required = true) String pkg,@RemoteParam(key = "visit_pages",
            paramType = 2) int visitPages) {
        AppManager.getInstance().updateVisitPages(pkg, visitPages);
        // No check runs on pkg or visitPages here; packageName's required flag is the only rule
        // declared on the parameters.
        callback(0, null);
    }

}
