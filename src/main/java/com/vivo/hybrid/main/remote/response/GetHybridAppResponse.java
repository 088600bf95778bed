/*
 * Returns one app's record as JSON for a required package name. A record known to AppManager is
 * used first, and for a game it is replaced by GameAppManager's record. Unknown packages fall back
 * to app info read from the package cache's manifest. Each failure answers -500 with a short
 * message string instead of null data.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.RemoteRequest;

import org.brivirel.cache.InstalledPackage;
import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.json.JSONException;

public class GetHybridAppResponse extends Response {

    private static final String TAG = "GetHybridAppResponse";

    public GetHybridAppResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void getHybridApp(@RemoteParam(key = "packageName", paramType = 1, required = true) String packageName) {
        Logger.info(TAG, "getHybridApp, packageName = " + packageName);
        String data = null;
        AppItem appItem = AppManager.getInstance().getAppItem(packageName);
        try {
            if (appItem != null) {
                data = appItem.toJson();
                // A game must have a game record. Without one the call fails, even though the
                // plain app JSON was already built.
                if (appItem.isGame()) {
                    GameItem item = GameAppManager.getInstance().getGameItem(packageName);
                    if (item == null) {
                        Logger.error(TAG, "packageName :" + packageName + "get gameItem fail!");
                        callback(-500, "game rpk info null");
                        return;
                    } else {
                        data = item.toJson();
                    }
                }
                callback(0, data);
            } else {
                // This branch handles packages AppManager does not know; their info comes from the
                // cached package's manifest.
                InstalledPackage cacheEntry = PackageCache.getInstance(getContext()).getCachedPackage(packageName);
                if (cacheEntry.hasManifest()) {
                    BaseAppInfo appInfo = cacheEntry.readAppInfo();
                    if (appInfo != null) {
                        appItem = AppItem.createFromInfo((org.brivirel.model.AppInfo) appInfo, true);
                        // A null or empty icon URL is set to "" before serialization.
                        if (TextUtils.isEmpty(appItem.getIconUrl())) {
                            appItem.setIconUrl("");
                        }
                        data = appItem.toJson();
                        callback(0, data);
                    } else {
                        callback(-500, "appInfo null");
                    }
                } else {
                    callback(-500, "cache null");
                }
            }
        } catch (JSONException e) {
            // A JSONException from any toJson call answers -500 with a fixed message.
            callback(-500, "parse json fail");
            Logger.warning(TAG, "getHybridApp exception: ", e);
        }
    }
}
