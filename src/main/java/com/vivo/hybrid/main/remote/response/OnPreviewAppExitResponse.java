/*
 * When a preview app exits, this removes each app item whose package name ends in .__preview__
 * from the process package cache and from AppManager, then calls back with 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;

import org.brivirel.cache.ProcessPackageCache;

public class OnPreviewAppExitResponse extends Response {

    private static final String TAG = "OnPreviewAppExit";

    public OnPreviewAppExitResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void onPreviewAppExit() {
        Logger.info(TAG, "onPreviewAppExit");
        //将存的假快应用卸载(__preview__)
        for (AppItem appInfo : AppManager.getInstance().getAppItemList()) {
            if (!TextUtils.isEmpty(appInfo.getPackageName()) && appInfo.getPackageName().endsWith(".__preview__")) {
                org.brivirel.c.LauncherSlots.Slot cachedInfo = org.brivirel.c.LauncherSlots.getSlot(getContext(), appInfo.getPackageName());
                // A slot with a nonzero activeAt keeps that preview package in place. A missing
                // slot or an activeAt of 0 lets removal go ahead.
                if (cachedInfo != null && cachedInfo.activeAt != 0L) {
                    continue;
                }
                ProcessPackageCache.getInstance(getContext()).removePackage(appInfo.getPackageName());
                //应用管理中清除该应用
                AppManager.getInstance().uninstallApp(appInfo.getPackageName());
            }
        }
        // The callback is sent even when no package matched.
        callback(0, null);
    }
}
