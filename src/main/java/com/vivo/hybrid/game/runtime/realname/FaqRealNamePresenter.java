/*
 * Guides the user to the FAQ web page through login and real-name checks, keeping its progress on
 * one shared instance. handleFaqLogin picks the first step: the login jump, a real-name refresh,
 * or the page itself. mFaqStatus, mHasReport and mHasAddRealName persist between calls, so each
 * report method must follow the step it continues: reportFaqLoginRealname acts only after
 * toFaqLogin set FAQ_LOGIN, and reportFaqRealnameSuccess only after toFaqRealname set
 * FAQ_REALNAME_ADD. A successful path ends in toFaqWeb.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.webview.H5Helper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.logging.LogUtils;

import java.lang.ref.WeakReference;

/**
 * faq游戏实名登录流程控制
 */
public class FaqRealNamePresenter {
    private static final String TAG = "FaqRealNamePresenter";
    /**
     * Values of mFaqStatus; each to* method writes its step before doing its work.
     */
    public static final int FAQ_DEFAULT = 0;
    public static final int FAQ_LOGIN = 1;
    public static final int FAQ_LOGIN_FAIL = 2;
    public static final int FAQ_REALNAME_REQUEST = 3;
    public static final int FAQ_REALNAME_ADD = 4;
    public static final int FAQ_WEB = 5;
    /**
     * Makes reportFaqLoginRealname run once per login jump; toFaqLogin clears it.
     */
    private boolean mHasReport;
    /**
     * Lets reportFaqRealnameSuccess open the page at most once; only the not-logged-in branch of
     * handleFaqLogin clears it.
     */
    private boolean mHasAddRealName;
    public int mFaqStatus;
    /**
     * Held weakly, so this process-wide singleton does not keep a closed activity from being
     * garbage collected.
     */
    private WeakReference<Activity> mDetailActivity;

    /**
     * The instance is built when the holder class initializes on the first call.
     */
    public static synchronized FaqRealNamePresenter getInstance() {
        return FaqRealNamePresenterHolder.instance;
    }

    private FaqRealNamePresenter() {
    }

    private static class FaqRealNamePresenterHolder {
        private static FaqRealNamePresenter instance = new FaqRealNamePresenter();
    }

    /**
     * An empty url, or a null, destroyed or finishing activity, ends the flow silently. Status
     * comes from RealNameManager's cached info without a refresh. The login branch does not pass
     * url or faqStr on; reportFaqLoginRealname later resumes with a fixed FAQ address and fresh
     * statistics JSON.
     */
    public void handleFaqLogin(Activity activity, String url, String packageName, String faqStr) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            boolean isLogin = GameAccountManager2.getInstance(activity).isLogin();
            boolean isRealName = false;
            RealNameInfo nameInfo = RealNameManager.getInstance().getRealNameInfo();
            // Only the adult or child types count; null info, the not-real-named type and unknown
            // types all go to the real-name step.
            if (nameInfo != null && (nameInfo.isAdult() || nameInfo.isChild())) {
                // 已实名
                isRealName = true;
            }
            LogUtils.logInfo( TAG, "handleFaqLogin isLogin:" + isLogin + " isRealName:" + isRealName);

            if (!isLogin) {
                mHasAddRealName = false;
                toFaqLogin(activity, packageName);
            } else if (isRealName) {
                toFaqWeb(activity, url, packageName, faqStr);
            } else {
                toFaqRealname(activity, url, packageName, faqStr);
            }

        }
    }

    /**
     * Returns unless mFaqStatus is FAQ_LOGIN and nothing was reported yet; mHasReport is set
     * first, so repeated calls stop there. If login did not happen, FAQ_LOGIN_FAIL also blocks
     * later calls. Otherwise toFaqRealname refreshes real-name info even when the cached info is
     * already verified, and its callback opens the page.
     */
    public void reportFaqLoginRealname(Context context) {
        if (mFaqStatus != FAQ_LOGIN || mHasReport){
            return;
        }
        LogUtils.logInfo( TAG, "reportFaqLoginRealname...");
        mHasReport = true;
        RealNameInfo nameInfo = RealNameManager.getInstance().getRealNameInfo();
        boolean isRealName = false;
        if (nameInfo != null && (nameInfo.isAdult() || nameInfo.isChild())) {
            // 已实名
            isRealName = true;
        }

        H5Helper.reportFaqLoginResume(context, GameRuntime.getInstance().getAppId(), GameAccountManager.checkLogin(context), isRealName);
        if (!GameAccountManager.checkLogin(context)) {
            // 未登录
            mFaqStatus = FAQ_LOGIN_FAIL;
            LogUtils.logInfo( TAG, "reportFaqLoginRealname not login");
            return;
        }
        // t is the current time in milliseconds, giving each launch a distinct URL.
        toFaqRealname(GameRuntime.getInstance().getActivity(),
                "https://faq.vendor.example/faqstatic/index.html?appCode=minigame&t=" + System.currentTimeMillis(),
                GameRuntime.getInstance().getAppId(), FaqStatisticsManager.getInstance().toJson());
    }

    /**
     * toFaqWeb sets FAQ_WEB, so after one launch the status check also blocks repeats.
     */
    public void reportFaqRealnameSuccess() {
        LogUtils.logInfo( TAG, "reportFaqRealnameSuccess...");
        if (mFaqStatus == FAQ_REALNAME_ADD && !mHasAddRealName){
            mHasAddRealName = true;
            LogUtils.logInfo( TAG, "reportFaqRealnameSuccess  toFaqWeb...");
            toFaqWeb(GameRuntime.getInstance().getActivity(),
                    "https://faq.vendor.example/faqstatic/index.html?appCode=minigame&t=" + System.currentTimeMillis(),
                    GameRuntime.getInstance().getAppId(), FaqStatisticsManager.getInstance().toJson());
        }
    }

    /**
     * Sets FAQ_REALNAME_REQUEST, then asks RealNameManager for fresh info. A verified user goes to
     * toFaqWeb with the captured arguments. Otherwise the status becomes FAQ_REALNAME_ADD, which
     * arms reportFaqRealnameSuccess, and a tip toast is shown.
     */
    private void toFaqRealname(final Activity activity, final String url, final String packageName, final String faqStr) {
        LogUtils.logInfo( TAG, "toFaqRealname...");
        mFaqStatus = FAQ_REALNAME_REQUEST;
        RealNameManager.getInstance().refreshLoginRequest(new RealNameManager.OnRealNameRequestCallback() {
            @Override
            public void onRealNameRequest(RealNameInfo info) {
                LogUtils.logInfo( TAG, "toFaqRealname onRealNameRequest.");
                boolean isRealName = false;
                if (info != null && (info.isAdult() || info.isChild())) {
                    // 已实名
                    isRealName = true;
                }
                if (isRealName) {
                    LogUtils.logInfo( TAG, "toFaqRealname isRealName true.");
                    toFaqWeb(activity, url, packageName, faqStr);
                } else {
                    mFaqStatus = FAQ_REALNAME_ADD;
                    // 大字体下使用单独的提示文案
                    if (FontSizeUtils.getFontLevel(activity) >= 6) {
                        ToastUtils.makeToast(activity, R.string.faq_realname_tip_big_font, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.makeToast(activity, R.string.faq_realname_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }


    /**
     * Status and mHasReport are set before the account jump, so the next reportFaqLoginRealname
     * reports once. The toast re-checks the activity on the main thread, because it may have
     * closed in the meantime. Any exception, even one thrown after FAQ_LOGIN is set, becomes a log
     * entry and a failure toast.
     */
    private void toFaqLogin(final Activity activity, final String packageName) {
        try {
            LogUtils.logInfo( TAG, "toFaqLogin  not login,toVivoAccountSystem...");
            mFaqStatus = FAQ_LOGIN;
            mHasReport = false;
            GameAccountManager.toVivoAccountSystem(activity);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        if (FontSizeUtils.getFontLevel(activity) >= 6) {
                            ToastUtils.makeToast(activity, R.string.faq_jump_need_login_big_font, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtils.makeToast(activity, R.string.faq_jump_need_login, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // true marks the login jump; toFaqWeb reports false.
            H5Helper.reportFaqBtnClick(activity, packageName, true);
        } catch (Exception e) {
            LogUtils.logError(TAG, "startServerLink failed", e);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        ToastUtils.makeToast(activity, R.string.features_game_deeplinkjump_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Starts GameWebActivity in the host's own package through an explicit component; the
     * statistics extra is added only when non-empty. The click flag and the report follow
     * startActivity, so a launch failure skips them. A null activity throws at getPackageName, and
     * the null check then skips its posted toast.
     */
    private void toFaqWeb(final Activity activity, final String url, final String packageName, final String faqStr) {
        try {
            LogUtils.logInfo( TAG, "toFaqWeb startFaqUrl :" + url);
            mFaqStatus = FAQ_WEB;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity.getPackageName(), "com.vivo.hybrid.game.main.webview.GameWebActivity"));
            intent.setPackage(activity.getPackageName());
            intent.putExtra("PARAM_PACKAGE_NAME", packageName);
            intent.putExtra("PARAM_H5_URL", url);
            if (!TextUtils.isEmpty(faqStr)) {
                intent.putExtra("PARAM_FAQ_TECH_STR", faqStr);
            }

            activity.startActivity(intent);

            GameMMKVStore.getPlatformMMKVByContext(activity, packageName).putBoolean("GAME_FAQ_CLICK", true);
            H5Helper.reportFaqBtnClick(activity, packageName, false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "startServerLink failed", e);
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                        ToastUtils.makeToast(activity, R.string.features_game_deeplinkjump_fail, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Null when never set, when cleared, or once the activity has been collected.
     */
    public Activity getDetailActivity() {
        if (mDetailActivity != null) {
            return mDetailActivity.get();
        }
        return null;
    }

    /**
     * null clears the reference rather than wrapping null.
     */
    public void setDetailActivity(Activity activity) {
        if (activity == null) {
            mDetailActivity = null;
        } else {
            mDetailActivity = new WeakReference<>(activity);
        }
    }
}
