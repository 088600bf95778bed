/*
 * Opens a page of a hybrid app for a remote caller. On the UI thread it builds a LaunchSource from
 * the calling package and request type, packs the launch mode and both extras strings into a
 * Bundle, and passes them to LaunchHelper. The caller gets an empty success reply at once, before
 * the launch runs.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.logging.Logger;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import org.brivirel.e.LaunchSource;

public class StartHybridAppResponse extends Response {

    private static final String TAG = "StartHybridAppResponse";

    /**
     * These keys name both the remote request parameters and the Bundle entries passed to
     * LaunchHelper.
     */
    public static final String GAME_EXTRAS = "gameExtras";
    public static final String APP_EXTRAS = "appExtras";
    private static final String CHANNEL_SDK = "sdk";
    private static final int SERVER_TEST = 1;
    private static final int SERVER_FTP = 2;

    public StartHybridAppResponse(Context context, RemoteRequest request,
            ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void startHybridPage(
            @RemoteParam(key = "packageName", paramType = 1, required = true)
            final String pkgName,
            @RemoteParam(key = "path", paramType = 1) final String path,
            @RemoteParam(key = "type", paramType = 1) final String type,
            @RemoteParam(key = "mode", paramType = 2) final int launchMode,
            @RemoteParam(key = "debug_server", paramType = 2) final int debugServer,
            @RemoteParam(key = StartHybridAppResponse.APP_EXTRAS, paramType = 1)
            final String appExtras,
            @RemoteParam(key = StartHybridAppResponse.GAME_EXTRAS, paramType = 1)
            final String gameExtras) {
        final String callingPkg = getRequest().getClientPkg();
        Logger.info(TAG, "startHybridPage, pkgName = " + pkgName + ", path = " + path
                + ", type = " + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LaunchSource source = new LaunchSource();
                source.setPackageName(callingPkg);
                source.setType(type);
                // A missing type defaults to "sdk", and the internal channel is "sdk" in every
                // case.
                if (TextUtils.isEmpty(source.getType())) {
                    source.setType(CHANNEL_SDK);
                }
                source.putInternal("channel", CHANNEL_SDK);
                // A mode of zero or less becomes 1; for example, 0 becomes 1 while 3 stays 3.
                int mode = launchMode > 0 ? launchMode : 1;

                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_MODE", mode);
                bundle.putString(GAME_EXTRAS, gameExtras);
                bundle.putString(APP_EXTRAS, appExtras);
                LaunchHelper.launchWithPackage(getContext(), pkgName, path, source, bundle);
            }
        });
        // The reply goes out right after posting, without waiting for the launch to run or
        // succeed.
        callback(0, null);
    }
}
