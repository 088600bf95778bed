/*
 * Installs a desktop shortcut for a game on request from an exported remote caller, after checking
 * that none exists and that the icon resolves. The request's channel info, keep-live flag and
 * application ID are packed into JSON and attached to a Source with a dialog scene before
 * ShortcutManager.install is called. An existing shortcut is reported through notifyInstallError
 * as a success-code callback carrying a message and response code 1, while a missing icon is
 * reported with ERR_PARAM_ILLEGAL.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteExposure;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主动安装快应用 卡片
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class ShortcutInstallCardGameResponse extends Response {

    private String TAG = ShortcutInstallCardGameResponse.class.getSimpleName();

    public ShortcutInstallCardGameResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }


    /**
     * Every parameter is required; the runtime.source system property is passed through as the
     * original source.
     */
    @RemoteMethod
    public void shortcutInstall(
            @RemoteParam(key = "packageName", paramType = 1, required = true) String mPackageName,
            @RemoteParam(key = "appName", paramType = 1, required = true) String appName,
            @RemoteParam(key = "iconUrl", paramType = 1, required = true) String iconUrl,
            @RemoteParam(key = "channelInfo", paramType = 1, required = true) String channelInfo,
            @RemoteParam(key = "keepLive", paramType = 3, required = true) boolean keepLive,
            @RemoteParam(key = "applicationId", paramType = 1, required = true) String applicationId) {
        //判断快捷方式已存在
        if (ShortcutUtils.hasShortcutInstalled(getContext(), mPackageName)) {
            notifyInstallError(appName, 1);
            return;
        } else {
            Source source = new Source();
            source.putExtra("scene", "dialog");
            source.putExtra("original", System.getProperty("runtime.source"));
            source.putExtra("plugin", getSourceJson(channelInfo,keepLive,applicationId));
            // When this check on iconUrl returns true the request is rejected before the icon
            // lookup is attempted.
            if(z.a(iconUrl)){
                callback(ERR_PARAM_ILLEGAL, "iconUrl is empty");
                return;
            }
            // The icon URL is resolved through the game engine's resource manager; a null result
            // means the icon cannot be found and installation is refused.
            Uri iconUri = HapEngine.getInstance(mPackageName).getResourceManager().getResource(iconUrl);
            if (iconUri == null) {
                callback(ERR_PARAM_ILLEGAL, "icon not found");
                return;
            }
            boolean success = ShortcutManager.install(getContext(), mPackageName, appName, iconUri, source);
            // The install result decides between SUCCESS with no message and ERR_EXECUTE with
            // "install fail".
            callback(success ? SUCCESS : ERR_EXECUTE, success ? null : "install fail");
        }
    }

    /**
     * Builds the JSON stored under the plugin extra; an exception while putting values leaves the
     * partly built object, which is still returned.
     */
    private String getSourceJson(String channelInfo ,boolean keepLive,String applicationId){
        JSONObject object=new JSONObject();
        try {
            object.put("channelInfo",channelInfo);
            object.put("keepLive",keepLive);
            object.put("applicationId",applicationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();

    }
    /**
     * Sends code 0 with a localized installed-already message and the given error code, so the
     * caller reads the failure from responseCode inside the payload.
     */
    private void notifyInstallError(String appName, int errorCode) {
        String errorMsg = getContext().getString(R.string.shortcut_installed, appName);
        JSONObject result = new JSONObject();
        try {
            result.put("responseMsg", errorMsg);
            result.put("responseCode", errorCode);
        } catch (JSONException e) {
            LogUtils.logDebug(TAG, "game card shortcut install json error");
        }
        callback(0, result.toString());
    }

}
