/*
 * Handles a remote request to open the game management page: the caller is logged, the app is
 * marked as started by the user, the recent-game manager opens the game center with a fixed page
 * tag, and the caller is answered with 0.
 */
package com.vivo.hybrid.main.remote.response;

import android.content.Context;

import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.RemoteRequest;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.logging.LogUtils;

/**
 * 跳转到快游戏管理页面
 */
public class LaunchGameManagerPageResponse extends Response {
    private static final String TAG = "LaunchGameManagerPageResponse";
    private static final String LAUNCH_CLASS = ".ManageGameActivity";
    private static final String PARAM_PKG_NAME = "PARAM_PKG_NAME";

    public LaunchGameManagerPageResponse(Context context, RemoteRequest request, ResponseCallback callback) {
        super(context, request, callback);
    }

    @RemoteMethod
    public void launchGameManagerPage() {
        LogUtils.logWarning(TAG, "launchGameManagerPage, callingPkg = " + getRequest().getClientPkg());
        AppPrefs.markStartedByUser(getContext());
        RecentGameManager.getInstance().openGameCenter("old_qgame_page");

        callback(0, null);

    }
}
