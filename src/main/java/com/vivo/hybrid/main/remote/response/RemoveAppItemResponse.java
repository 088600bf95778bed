/*
 * Removes an installed hybrid app at a remote caller's request. The caller is accepted only if its
 * client package is this app or one fixed game-center package, or if its binding uid is
 * platform-signed; otherwise it gets ERR_EXECUTE. For a known package, the code stops its process,
 * clears stored permissions, cached package files, the app item and permission-usage records. It
 * then replies success and broadcasts ACTION_UNINSTALL with the package name.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.util.PlatformProcessUtils;

import org.brivirel.cache.PackageCache;
import org.brivirel.g.AppPermissionStore;
import org.brivirel.runtime.CallerPermissionCheck;

public class RemoveAppItemResponse extends Response {

    private static final String TAG = "RemoveAppItemResponse";
    private static final String ACTION_UNINSTALL = "com.vivo.hybrid.ACTION_UNINSTALL";
    public static final String PARAM_PACKAGE_NAME = "packageName";

    /**
     * Extra key carrying the removed package name in the uninstall broadcast.
     */
    protected static final String INTENT_EXTRA_PKG = "pkg";

    public RemoveAppItemResponse(Context context, RemoteRequest request, ResponseCallback client) {
        super(context, request, client);
    }

    @RemoteMethod
    public void removeAppItem(@RemoteParam(key = PARAM_PACKAGE_NAME,
                                 paramType = 1,
                                 required = true) String packageName) {

        String callingPackage = getRequest().getClientPkg();
        Logger.info(TAG, "removeAppItem , packageName = " + packageName
                + " CallingPackage = " + callingPackage);
        // Binder.getCallingUid identifies the remote caller only while this runs on the incoming
        // binder call's thread.
        if (!getContext().getPackageName().equals(callingPackage)
                && !"com.vivo.minigamecenter".equals(callingPackage)
                && !CallerPermissionCheck.isPlatformSigned(getContext(), Binder.getCallingUid())) {
            callback(ERR_EXECUTE, "permission denied");
            return;
        }

        // A package with no app item fails with ERR_PARAM_ILLEGAL and nothing is killed or
        // deleted.
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        if (appItem == null) {
            callback(ERR_PARAM_ILLEGAL, "has not package : " + packageName);
            return;
        }

        // The process is stopped before its permissions and cache are cleared, so a running
        // instance does not keep using them.
        PlatformProcessUtils.killApp(getContext(), packageName);
        AppPermissionStore.clear(getContext(), packageName);
        // clean source js cache and source cache.
        PackageCache.getInstance(getContext()).removePackage(packageName);
        // delete application item
        AppManager.getInstance().removeAppItem(appItem);
        PermissionUsageModel.deleteAppRecords(getContext(), packageName);

        // The caller gets its reply before the broadcast is sent.
        callback(SUCCESS, null);

        Intent intent = new Intent(ACTION_UNINSTALL);
        intent.putExtra(INTENT_EXTRA_PKG, packageName);
        getContext().sendBroadcast(intent);
    }

}
