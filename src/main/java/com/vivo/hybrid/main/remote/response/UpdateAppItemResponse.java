/*
 * Lets only this app itself push app-record changes into AppManager over the remote channel. Both
 * methods compare the request's calling package with this context's package name and answer -500
 * "permission denied" on mismatch. One replaces an item parsed from JSON; the other updates the
 * last-open time both in the cached item and in storage.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.storage.AppsModel;

import org.json.JSONException;
import org.json.JSONObject;

@RemoteExposure(visibility = RemoteExposure.Visibility.INTERNAL)
public class UpdateAppItemResponse extends Response {
    private static final String TAG = "UpdateAppItemResponse";

    public static final String PARAM_PKG_NAME = "packageName";
    public static final String PARAM_LAST_OPEN_TIME = "lastOpenTime";
    public static final String PARAM_ITEM_INFO = "itemInfo";

    public UpdateAppItemResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "updateAppItem")
    public void updateAppItem(@RemoteParam(key = PARAM_ITEM_INFO, paramType = 1, required = true) String itemInfo) {
        String pkg = getRequest().getClientPkg();
        // The whole itemInfo string is logged before the permission check.
        Logger.info(TAG, "updateAppItem , itemInfo = " + itemInfo + " CallingPackage = " + pkg);
        if (!getContext().getPackageName().equals(pkg)) {
            callback(-500, "permission denied");
            return;
        }
        try {
            // Invalid JSON is only logged; the caller still receives success at the end.
            JSONObject jsonObject = new JSONObject(itemInfo);
            // The parsed item goes straight to putAppItem with no check against the calling
            // package.
            AppManager.getInstance().putAppItem(AppItem.fromJson(jsonObject));
        } catch (JSONException e) {
            Logger.error(TAG, "updateAppItem error", e);
        }
        callback(0, null);
    }

    /**
     * Overloads the Java name updateAppItem but is exposed remotely as "updateAppOpenTime".
     */
    @RemoteMethod(name = "updateAppOpenTime")
    public void updateAppItem(@RemoteParam(key = PARAM_PKG_NAME, paramType = 1, required = true) String pkg,
                           @RemoteParam(key = PARAM_LAST_OPEN_TIME, paramType = 5, required = true) long lastOpenTime) {
        String callingPackage = getRequest().getClientPkg();
        Logger.info(TAG, "updateAppItem , packageName = " + pkg + " lastOpenTime = " + lastOpenTime);
        if (!getContext().getPackageName().equals(callingPackage)) {
            callback(-500, "permission denied");
            return;
        }

        try {
            AppItem item = AppManager.getInstance().getAppItem(pkg);
            // The in-memory item is updated only if cached, while the storage update below runs
            // regardless, so an uncached package still gets its stored launch time.
            if (item != null) {
                item.setLastUseTime(lastOpenTime);
            }
            AppsModel.updateAppLaunchTime(getContext(), pkg, lastOpenTime);
        } catch (Exception e) {
            Logger.error(TAG, "updateAppItem error", e);
        }
        // Also reached after a caught exception, so success does not prove the time was stored.
        callback(0, null);
    }
}
