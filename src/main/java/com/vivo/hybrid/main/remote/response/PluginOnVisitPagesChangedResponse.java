/*
 * Plugin-side counterpart of the visit-count update. It passes the package name and the new
 * page-visit count to AppManager.updateVisitPages, then answers with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class PluginOnVisitPagesChangedResponse extends Response {

    public PluginOnVisitPagesChangedResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * 页面被访问的次数发生变化的回调
     */
    @RemoteMethod
    public void pluginOnVisitPagesChanged(@RemoteParam(key = "packageName", paramType = 1,
            required = true) String pkg,
                                          @RemoteParam(key = "visit_pages",
                                                  paramType = 2) int visitPages) {
        // The fully qualified AppManager reference is the same singleton that the non-plugin
        // visit-count handler updates.
        com.vivo.hybrid.main.apps.AppManager.getInstance().updateVisitPages(pkg, visitPages);
        callback(0, null);
    }

}
