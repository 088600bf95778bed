/*
 * Gates the openVTouch remote call on the caller's identity and arguments. Only the client package
 * com.vivo.minigamecenter is accepted; any other caller gets code -500. An empty mini-app package
 * or name gets code -501.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

public class OpenVTouchResponse extends Response {
    public OpenVTouchResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void openVTouch(@RemoteParam(key = "pkgName", paramType = 1) String miniappPkg,
        @RemoteParam(key = "appName", paramType = 1) String miniappName) {

        // Check visitor origin
        String clientPkg = getRequest().getClientPkg();
        // Calling equals on the literal keeps a null client package from throwing; null simply
        // fails the check.
        if (!"com.vivo.minigamecenter".equals(clientPkg)) {
            callback(-500, "no permission");
            return;
        }

        if (TextUtils.isEmpty(miniappPkg) || TextUtils.isEmpty(miniappName)) {
            callback(-501, "lack of packageName argument");
            return;
        }

    }
}
