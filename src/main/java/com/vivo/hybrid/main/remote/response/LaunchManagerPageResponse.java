/*
 * Handles a remote request to open the quick app center for the calling package, posting the
 * launch through runOnUiThread and answering the caller with 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Bundle;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.LaunchHelper;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

import org.brivirel.e.LaunchSource;

/**
 * 跳转到快应用中心页面
 */
public class LaunchManagerPageResponse extends Response {
   private static final String TAG = "LaunchManagerPageResponse";
   private final String CHANNEL_SDK = "sdk";
   private final String QUICKAPP_CENTER_TYPE = "hiboard_my_applet";
   private final String QUICKAPP_CENTER_PKGNAME = "com.quickapp.center";
   private final String QUICKAPP_CENTER_PATH = "/index?page=recommend";

    public LaunchManagerPageResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void launchManagerPage() {
       String callingPkg = getRequest().getClientPkg();
        Logger.info(TAG, "launchManagerPage, callingPkg = " + callingPkg);

        // The launch source records the calling package with a fixed type and the sdk channel,
        // mode 1 goes into the launch options, and the center opens at its recommend page.
        runOnUiThread(new Runnable() {
            public void run() {
                Context context = getContext();
                LaunchSource source = new LaunchSource();
                source.setPackageName(callingPkg);
                source.setType(QUICKAPP_CENTER_TYPE);
                source.putInternal("channel", CHANNEL_SDK);

                Bundle launchOptions = new Bundle();
                launchOptions.putInt("EXTRA_MODE", 1);

                LaunchHelper.launchWithPackage(context, QUICKAPP_CENTER_PKGNAME, QUICKAPP_CENTER_PATH, source,
                        launchOptions);
            }
        });

        // The callback follows the runOnUiThread call and does not report whether the launch
        // succeeded.
        callback(0, null);
    }
}
