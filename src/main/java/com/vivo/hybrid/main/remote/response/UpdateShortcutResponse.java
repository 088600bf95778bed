/*
 * Remote entry points for operation icons on shortcuts. One schedules ShortcutUpdateUtils to
 * refresh a package's shortcut icon on ScheduleWorker. The other reports, as the string "true" or
 * "false", whether a cached operation icon is currently in effect for a package, and clears the
 * icon when it is not.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;
import android.os.Build;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ScheduleWorker;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.shortcut.ShortcutUpdateUtils;
import com.vivo.hybrid.main.storage.OpIconInfo;
import com.vivo.hybrid.main.storage.OpIconInfoModel;

public class UpdateShortcutResponse extends Response {
    private static final String TAG = "UpdateShortcutResponse";
    /**
     * 2000 ms wait applied when the caller sets isDelay.
     */
    private static final int UPDATE_DELAY_TIME = 2 * 1000;

    public static final String PARAM_PKG = "packageName";
    public static final String PARAM_IS_DELAY = "isDelay";
    public static final String PARAM_IS_UPDATE_TO_DEFAULT_ICON = "isUpdateToDefaultIcon";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public UpdateShortcutResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod(name = "loadOpIconConfigAndUpdate")
    public void loadOpIconConfigAndUpdate(@RemoteParam(key = PARAM_PKG, paramType = 1, required = true) String pkg,
                                      @RemoteParam(key = PARAM_IS_UPDATE_TO_DEFAULT_ICON, paramType = 3) boolean isUpdateToDefaultIcon,
                                      @RemoteParam(key = PARAM_IS_DELAY, paramType = 3) boolean isDelay) {
        // Below Android P the update is skipped, yet answered with success, when privacy consent
        // is missing; from P on, no consent check is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (!HybridUtils.isPrivacyAgreedCompat(getContext())) {
                callback(0, null);
                return;
            }
        }

        Logger.info(TAG, "load operation icon config and update shortcut");
        // The update runs later on ScheduleWorker, after 2000 ms or 0 ms, while the callback below
        // is sent at once, so 0 means scheduled, not done.
        ScheduleWorker.postDelayed(()->{
            ShortcutUpdateUtils.updateOperationIcon(getContext(), pkg, isUpdateToDefaultIcon);
        }, isDelay ? UPDATE_DELAY_TIME : 0);
        callback(0, null);

    }

    @RemoteMethod(name = "isUpdateToOpIcon")
    public void isUpdateToOpIcon(@RemoteParam(key = PARAM_PKG, paramType = 1, required = true) String pkg) {
        // With "iconOpSwitch" off (default on) no lookup or cleanup happens and the answer is
        // "false".
        boolean switchSaverMode = ConfigManager2.getInstance(getContext()).getBoolean("iconOpSwitch", true);
        boolean hasCacheIcon = false;
        if (switchSaverMode) {
            OpIconInfo info = OpIconInfoModel.queryOpIconInfo(getContext(), pkg);
            if (info != null && info.isValid()) {
                long currentTime = System.currentTimeMillis();
                // The window is half-open: with start 1000 and end 2000, time 1000 counts and 2000
                // does not.
                if((currentTime >= info.getEffectStartTime()) && (currentTime < info.getEffectEndTime())) {
                    hasCacheIcon = true;
                }
            }

            if (!hasCacheIcon) {
                // Called with info that may be null (no record), invalid or outside its window.
                ShortcutUpdateUtils.clearInvalidIcon(getContext(), info,true);
            }
        }
        if (hasCacheIcon) {
            Logger.info(TAG, "isUpdateToOpIcon is true");
            callback(0, TRUE);
        } else {
            callback(0, FALSE);
        }
    }
}
