package com.vivo.hybrid.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.vivo.hybrid.game.main.titlebar.QuickGamePagePresenter;
import com.vivo.hybrid.game.main.titlebar.distribute.QuitDistributeHelper;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.logging.LogUtils;

/**
 * The game activity's page around the game view: once the game content layout is attached it
 * holds the title bar and menu (QuickGamePagePresenter) and hands the activity's events on to it.
 * Before attach, and for a page without app info, the events do nothing.
 */
public class GameActivityProxy {
    private static final String TAG = "GameActivityProxy";

    private final Activity mActivity;
    private AppInfo mAppInfo;
    private QuickGamePagePresenter mPagePresenter;

    public GameActivityProxy(Activity activity) {
        mActivity = activity;
    }

    /** The app the page is for; a preview's info is replaced by the installed package's. */
    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    /** Builds the title bar into the game content layout, once. */
    public void attach(RelativeLayout container) {
        if (mPagePresenter != null || mAppInfo == null || container == null) {
            LogUtils.logInfo(TAG, "attach skipped");
            return;
        }
        mPagePresenter = new QuickGamePagePresenter(mActivity, mAppInfo, container,
                new QuitDistributeHelper(mActivity));
        mPagePresenter.setupTitleBar();
    }

    public void onNewIntent(Intent intent) {
        LogUtils.logInfo(TAG, "onNewIntent");
    }

    public void onStart() {
        LogUtils.logInfo(TAG, "onStart");
    }

    public void onResume(String appId) {
        if (mPagePresenter != null) {
            mPagePresenter.resumeShortcutBubble();
        }
    }

    public void onPause() {
        if (mPagePresenter != null) {
            mPagePresenter.cancelShortcutTip();
        }
    }

    public void onStop(String appId) {
        LogUtils.logInfo(TAG, "onStop " + appId);
    }

    public void onDestroy() {
        if (mPagePresenter != null) {
            mPagePresenter.destroy();
            mPagePresenter = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mPagePresenter != null) {
            mPagePresenter.updateNexFoldIcon();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.logInfo(TAG, "onWindowFocusChanged " + hasFocus);
    }

    /** The title bar is hidden while the game plays in picture-in-picture. */
    public void onPictureInPictureModeChanged(Activity activity, boolean isInPictureInPictureMode) {
        if (mPagePresenter != null) {
            mPagePresenter.setTitleBarHidden(isInPictureInPictureMode);
        }
    }

    /** True when the back press opened the quit dialogs and is used up. */
    public boolean onBackPressed() {
        return mPagePresenter != null && mAppInfo != null
                && mPagePresenter.tryQuit(false, mAppInfo.getPackage());
    }
}
