/*
 * Listens for the install-completed broadcast, turns its extras into an entity and shows a top tip
 * dialog for it while the game runs in the foreground. A broadcast is dropped once the user has
 * dismissed tips the configured number of times, when any of the four string extras is empty, or
 * when its package matches the previously accepted one. While a tip is still showing, the next one
 * is shown after a delay rather than on top of it. The receiver and the tips it creates share the
 * dismissal counter through a callback.
 */
package com.vivo.hybrid.game.runtime.apkPlugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

public class ApkInstallSuccessReceiver extends BroadcastReceiver {

    private static final String TAG = "ApkInstallSuccessReceiver";

    public static final String ACTION_BROADCAST = "com.vivo.apf.sdk.action.GAME_INSTALL_COMPLETED";


    private ApkInstallSuccessEntity mApkInstallSuccessEntity;
    private ApkInstallSuccessTip mApkInstallSuccessTip;


    private int mUserDismissCount = 0;
    /**
     * Limit on user dismissals; once the count reaches it, no more tips are shown. The constructor
     * replaces it with the config value for apkInstallTipLimit, which itself defaults to 2.
     */
    private int mShowMaxCount = 2;

    public ApkInstallSuccessReceiver() {
        mShowMaxCount = GameConfig.getInstance().getInt("apkInstallTipLimit", 2);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.logInfo(TAG, "ApkInstallSuccessReceiver receive");
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Checked before anything else, so once the limit is reached even well-formed broadcasts
        // are ignored.
        if (mUserDismissCount >= mShowMaxCount) {
            return;
        }
        if (ACTION_BROADCAST.equals(action)) {
            if (extras == null) {
                return;
            }

            String gameIcon = extras.getString("gameIcon"); //游戏图标
            String gameName = extras.getString("gameName"); //游戏名称
            String pkgName = extras.getString("pkgName"); //游戏包名
            String gameVersionCode = extras.getString("gameVersionCode"); //游戏应用版本号
            // All four string extras are required; gameType is not, and Bundle.getInt yields 0
            // when it is missing.
            if (TextUtils.isEmpty(gameIcon)
                    || TextUtils.isEmpty(gameName)
                    || TextUtils.isEmpty(pkgName)
                    || TextUtils.isEmpty(gameVersionCode)) {
                return;
            }

            final ApkInstallSuccessEntity apkInstallSuccessEntity = new ApkInstallSuccessEntity();
            apkInstallSuccessEntity.gameIcon = extras.getString("gameIcon"); //游戏图标
            apkInstallSuccessEntity.gameName = extras.getString("gameName"); //游戏名称
            apkInstallSuccessEntity.pkgName =extras.getString("pkgName"); //游戏包名
            apkInstallSuccessEntity.gameVersionCode = extras.getString("gameVersionCode"); //游戏应用版本号
            apkInstallSuccessEntity.gameType = extras.getInt("gameType");
            // Only the last accepted package is remembered: A then A shows once, but A, B, A shows
            // A again.
            if (mApkInstallSuccessEntity != null
                    && TextUtils.equals(mApkInstallSuccessEntity.pkgName, apkInstallSuccessEntity.pkgName)) {
                return;
            }

            // Stored before the foreground check in showApkInstallSuccessTip, so a package is
            // remembered even when its tip ends up not shown.
            mApkInstallSuccessEntity = apkInstallSuccessEntity;
            if (mApkInstallSuccessTip != null && mApkInstallSuccessTip.isShowing()) {
                // Waits 5000 + 1000 = 6000 ms, at least one second past the auto-dismiss of the
                // tip currently showing.
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showApkInstallSuccessTip(apkInstallSuccessEntity);
                    }
                }, ApkInstallSuccessTip.DISMISS_DELAY_TIME + 1000);
            } else {
                showApkInstallSuccessTip(apkInstallSuccessEntity);
            }
        }
    }

    public void showApkInstallSuccessTip(ApkInstallSuccessEntity apkInstallSuccessEntity) {
        // Rechecked here because a delayed call may run after further dismissals raised the count.
        if (mUserDismissCount >= mShowMaxCount) {
            return;
        }
        Activity activity = GameRuntime.getInstance().getActivity();
        if (!GameRuntime.getInstance().isGameFrontRunning()) {
            return;
        }
        if (!GameRuntime.getInstance().isGameFrontRunning()
                || activity == null
                || activity.isDestroyed()
                || activity.isFinishing()) {
            return;
        }

        LogUtils.logInfo(TAG, "apkInstallSuccessEntity:" + apkInstallSuccessEntity);
        // A fresh dialog per entity; the field now points at it, so the isShowing check in
        // onReceive tracks the latest tip.
        mApkInstallSuccessTip = new ApkInstallSuccessTip(activity, apkInstallSuccessEntity);
        mApkInstallSuccessTip.setUserDismissCallback(new UserDismissCallback() {
            @Override
            public void onUserDismiss() {
                // Runs on the tip's user-dismiss callback and counts toward mShowMaxCount.
                mUserDismissCount++;
            }
        });
        mApkInstallSuccessTip.show();
    }

    public interface UserDismissCallback {
        void onUserDismiss();
    }
}
