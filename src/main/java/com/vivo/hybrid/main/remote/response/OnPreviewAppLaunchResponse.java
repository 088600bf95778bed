/*
 * Handles the remote call made when a preview build of an app starts, clearing every other
 * installed app unless it still holds a launcher slot. A package name that does not end in
 * ".__preview__" is rejected with code -501. Otherwise the method walks AppManager's app list.
 * Each other package is removed from PackageCache and then uninstalled through AppManager. The
 * call ends with code 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;

import java.util.List;

import org.brivirel.cache.PackageCache;
import org.brivirel.d.LauncherSlotTable;

/**
 * remote callback to delete old cache after new debug app preview launched
 */
public class OnPreviewAppLaunchResponse extends Response {

    private static final String TAG = "OnPreviewAppLaunch";

    public OnPreviewAppLaunchResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    /**
     * clear package except the new installed one
     *
     * @param launchPkg launch package name , ends with '.__preview__'
     */
    @RemoteMethod
    public void onPreviewAppLaunch(
            @RemoteParam(key = "launchPkg", paramType = 1, required = true)
            String launchPkg) {
        Logger.info(TAG, "onPreviewAppLaunch");
        // TextUtils.isEmpty treats both null and "" as empty, so a missing launchPkg is rejected
        // before endsWith is reached.
        if (TextUtils.isEmpty(launchPkg) || !launchPkg.endsWith(".__preview__")) {
            Logger.info(TAG, "not a preview package.");
            callback(-501, "not a preview package.");
            return;
        }
        List<AppItem> appsItemList = AppManager.getInstance().getAppItemList();
        for (AppItem item : appsItemList) {
            // clear cache and database if it's not the launch package
            boolean isNeedClear = !TextUtils.isEmpty(item.getPackageName()) && !item.getPackageName().equals(launchPkg);
            // A package that LauncherSlotTable still finds a slot for is kept, even though it is
            // not the launch package.
            isNeedClear = isNeedClear && LauncherSlotTable.findSlot(getContext(), item.getPackageName()) == null;
            if (isNeedClear) {
                PackageCache.getInstance(getContext()).removePackage(item.getPackageName());
                AppManager.getInstance().uninstallApp(item.getPackageName());
            }
        }
        // Code 0 is sent whether or not anything was removed, including when the app list is
        // empty.
        callback(0, null);
    }

}
