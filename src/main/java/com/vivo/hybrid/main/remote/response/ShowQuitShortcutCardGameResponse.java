/*
 * Handles the shortcut card shown when a quick game exits, with the request type choosing the
 * action: type 1 decides whether to show the card, type 2 records that the user declined it, and
 * type 3 installs the shortcut. Type 1 raises the stored game start count by one and shows the
 * card only when that count exceeds the configured trigger count, the shortcut is not forbidden
 * and no desktop icon exists. The instance fields are filled at the start of showQuitShortcut and
 * read by the helpers, so mPackageName must be set before any of them runs. Replies are a JSON
 * responseCode of 2 or 3.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.net.Uri;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.runtime.HapEngine;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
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
 * 快应用游戏退出弹出创建卡片
 */
@RemoteExposure(visibility = RemoteExposure.Visibility.EXPORTED)
public class ShowQuitShortcutCardGameResponse extends Response {

    private static final String TAG = ShowQuitShortcutCardGameResponse.class.getSimpleName();
    /**
     * These type values double as reply codes: 2 tells the caller not to show the card, 3 tells it
     * to show it.
     */
    private static final int REQUEST_TYPE_1 = 1;
    private static final int REQUEST_TYPE_2 = 2;
    private static final int REQUEST_TYPE_3 = 3;
    private String mPackageName;
    /**
     * Start count that must be exceeded, read from GameConfig by updateTriggerTimes and returned
     * as responseData with code 3.
     */
    private int mTriggerTimes;
    private int mUseRecordTimes;
    // 默认展示卡片限制使用次数
    private static final int DEFAULT_USE_TRIGGIER_TIMES = 2;

    public ShowQuitShortcutCardGameResponse(Context context, RemoteRequest request,
                                            ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void showQuitShortcut(
            @RemoteParam(key = "packageName", paramType = 1, required = true) String packageName,
            @RemoteParam(key = "appName", paramType = 1, required = true) String appName,
            @RemoteParam(key = "iconUrl", paramType = 1, required = true) String iconUrl,
            @RemoteParam(key = "type", paramType = 2) int type,
            @RemoteParam(key = "forbidden", paramType = 3) boolean forbidden,
            @RemoteParam(key = "channelInfo", paramType = 1, required = true) String channelInfo,
            @RemoteParam(key = "keepLive", paramType = 3, required = true) boolean keepLive,
            @RemoteParam(key = "applicationId", paramType = 1, required = true) String applicationId) {
        mPackageName = packageName;
        switch (type) {
            case REQUEST_TYPE_1://校验是否展示快捷方式
                // The count is loaded before updateUseRecordTimes increments and saves it. With
                // the default trigger 2, a stored count of 2 becomes 3, and since 3 > 2 the start
                // count is enough.
                mUseRecordTimes = PreferenceUtils.getGameStartTimes(getContext(), packageName);
                updateTriggerTimes();
                updateUseRecordTimes();

                boolean shouldShowShortcut = shouldShowInstallShortcut();
                if (!shouldShowShortcut) {
                    notifyShowQuitResult(REQUEST_TYPE_2);
                } else {
                    notifyShowQuitResult(REQUEST_TYPE_3);
                }
                break;
            // Stores the decline time and sets the reset flag; no callback is sent for this type,
            // nor for any type other than 1, 2 or 3.
            case REQUEST_TYPE_2://不再展示
                PreferenceUtils.setShortcutForbiddenTime(getContext(), mPackageName, System.currentTimeMillis());
                PreferenceUtils.setNeedToReset(getContext(), mPackageName, true);
                break;
            case REQUEST_TYPE_3://创建快捷方式
                // A forbidden flag records a decline exactly as type 2 does, before installation
                // goes ahead.
                if (forbidden) {
                    PreferenceUtils.setShortcutForbiddenTime(getContext(), mPackageName, System.currentTimeMillis());
                    PreferenceUtils.setNeedToReset(getContext(), mPackageName, true);
                }
                // Each failure path and the install path reply with code 2, and the install result
                // is not checked.
                if(z.a(iconUrl)){
                    notifyShowQuitResult(REQUEST_TYPE_2);
                    return;
                }
                Uri iconUri = HapEngine.getInstance(packageName).getResourceManager().getResource(iconUrl);
                if (iconUri == null) {
                    notifyShowQuitResult(REQUEST_TYPE_2);
                    return;
                }
                Source source = new Source();
                source.putExtra("scene", "dialog");
                source.putExtra("original", System.getProperty("runtime.source"));
                source.putExtra("plugin", getSourceJson(channelInfo,keepLive,applicationId));
                ShortcutManager.install(getContext(), mPackageName, appName, iconUri, source);
                notifyShowQuitResult(REQUEST_TYPE_2);
                break;
        }
    }

    //更新开始游戏次数
    private void updateUseRecordTimes() {
        // Both the field and the stored count change, so later requests for this package see the
        // new count.
        mUseRecordTimes++;
        PreferenceUtils.setGameStartTimes(getContext(), mPackageName, mUseRecordTimes);
    }

    private void notifyShowQuitResult(int responseCode) {
        JSONObject result = new JSONObject();
        try {
            result.put("responseCode", responseCode);
            if(responseCode == REQUEST_TYPE_3){
               result.put("responseData", mTriggerTimes);
            }
        } catch (JSONException e) {
            LogUtils.logDebug(TAG, "game card show quit shortcut  json error");
        }
        callback(0, result.toString());
    }

    private boolean shouldShowInstallShortcut() {
        // The three checks run in order, and a false start-count result stops the other two from
        // running.
        return isEnoughStartTimes() && !isShortcutForbidden() && !checkGameIconOnDesktop();
    }

    private boolean isEnoughStartTimes() {
        updateTriggerTimes();
        return mUseRecordTimes > mTriggerTimes;
    }

    /**
     * A configured value of zero or less falls back to the default of 2.
     */
    private void updateTriggerTimes() {
        mTriggerTimes = GameConfig.getInstance().getInt("gameopenFrequencyForOs", DEFAULT_USE_TRIGGIER_TIMES);
        if (mTriggerTimes <= 0) {
            mTriggerTimes = DEFAULT_USE_TRIGGIER_TIMES;
        }
    }

    /**
     * Builds the JSON stored under the plugin extra; a JSONException leaves the partly built
     * object, which is still returned.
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
     * 判断快捷方式是否被禁止展示
     *
     * @return true表示已禁止，否则未禁止
     */
    private boolean isShortcutForbidden() {
        return ShortcutUtils.isShortcutForbidden(getContext(), mPackageName);
    }

    /**
     * 判断应用是否已安装了桌面图标
     *
     * @return true表示已安装图标，否则未安装
     */
    private boolean checkGameIconOnDesktop() {
        return ShortcutManager.hasShortcutInstalled(getContext(), mPackageName);
    }

}
