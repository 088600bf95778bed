/*
 * Coordinates four dialogs of the game login flow: an SMS verification-code login dialog, a
 * password login dialog, a quit-hint dialog raised when a login dialog is closed, and a slide
 * verification dialog for risk checks. Each show method posts to the UI thread. It returns early
 * if the activity is gone, paused or blocked by a conflicting dialog, then wires listeners that
 * chain the dialogs: closing a login dialog can raise the quit hint, and confirming the quit hint
 * reopens a login dialog. Three AtomicBoolean flags track what is visible, and each dismiss
 * listener clears its flag and its field. The login dialog shown last becomes mLoginCallBack, and
 * the request-result methods forward to it.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.game.dialog.GameLoginVerifyCodeDialog;
import com.vivo.hybrid.game.dialog.GameLoginVerifyQuitHintDialog;
import com.vivo.hybrid.game.dialog.GamePwdLoginDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.brivirel.system.GameSysOpProvider;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description：控制登录 Dialog 和滑块验证 Dialog 的展示逻辑
 */

public class VerifyCodePresenter {
    private final static String TAG = "VerifyCode-Presenter";
    private Activity mActivity;
    /**
     * Shared by the SMS and password dialogs, so while either one is showing, both login show
     * methods return without doing anything.
     */
    private AtomicBoolean mIsLoginDialogShow = new AtomicBoolean(false);
    /**
     * Passed inverted as onlyCloseButton when the SMS dialog is closed, so true here gives the
     * quit hint a login button.
     */
    private boolean mIsNeedQuitHint;  //退出提示是否实名
    /**
     * Holds the login dialog shown most recently; the result methods forward to it, and
     * showRiskSlideDialog does nothing while it is null.
     */
    private ILoginCallBack mLoginCallBack;
    private GameLoginVerifyQuitHintDialog mGameLoginVerifyQuitHintDialog;    //用户选择关闭按钮，提示统弹
    private GamePwdLoginDialog mGamePwdLoginDialog;                  //统一登录Dialog
    private AtomicBoolean mIsLoginVerifyQuitHintDialogShow = new AtomicBoolean(false);  //统弹是否展示
    private GameLoginVerifyCodeDialog mGameLoginVerifyCodeDialog;                          // 验证码 dialog
    private GameSlideVerifyDialog mGameSlideVerifyDialog;   //滑块验证dialog
    private AtomicBoolean mIsSlideVerifyDialogShow = new AtomicBoolean(false);  //滑块验证框是否展示
    /**
     * Used only when building the slide verification dialog.
     */
    private String mOrientation;


    /**
     * Implemented by both login dialogs, since each is assigned to mLoginCallBack after it is
     * shown.
     */
    public interface ILoginCallBack {


        /**
         * Receives true from onGetCodeSuccess, and false from onRiskResult and from onFailure when
         * source is 2.
         */
        void onGetCodeResult(boolean isSuccess);


        void onVerifyCode();


        void onLoginSuccess();


        /**
         * Called with true just before the slide dialog shows, and with false from its dismiss
         * listener.
         */
        void onRiskVerify(boolean isStart);
    }

    /**
     * The activity is the host for the login dialogs and is checked for liveness before every show
     * and every result callback.
     */
    public VerifyCodePresenter(Activity activity, String orientation) {
        mActivity = activity;
        mOrientation = orientation;
    }

    /**
     * 显示短信验证码登录弹窗
     * 标记登录弹窗类型
     *
     * @param isEnforce     true是强制登录 false非强制登录
     * @param loginFromType 登录展示时的来源
     */
    public void showGameLoginVerifyCodeDialog(final boolean isEnforce, final int loginFromType) {
        LogUtils.logInfo(TAG, "showGameLoginVerifyCodeDialog...");
        // Dialogs must be created and shown on the UI thread, so callers on other threads are safe
        // to call this method.
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                // While the activity is paused the request is dropped, not queued.
                if (GameRuntime.getInstance().mIsActivityPause) {
                    return;
                }
                // Keeps a second login dialog from stacking on a visible one, and gives way to a
                // visible quit hint.
                if (mIsLoginDialogShow.get() || mIsLoginVerifyQuitHintDialogShow.get()) {
                    return;
                }

                // Closing the slide dialog runs its dismiss listener, which resets its flag and
                // reports onRiskVerify(false).
                if (mIsSlideVerifyDialogShow.get() && null != mGameSlideVerifyDialog) {
                    mGameSlideVerifyDialog.dismiss();
                }

                // A leftover dialog that is still showing is closed before the field is configured
                // and shown again.
                if (null != mGameLoginVerifyCodeDialog && null != mGameLoginVerifyCodeDialog.getDialog() && mGameLoginVerifyCodeDialog.getDialog().isShowing()) {
                    mGameLoginVerifyCodeDialog.dismissDialog();
                }
                if (mGameLoginVerifyCodeDialog == null) {
                    mGameLoginVerifyCodeDialog = new GameLoginVerifyCodeDialog(mActivity);
                }
                mGameLoginVerifyCodeDialog.setFromType(loginFromType);
                // Close handler: it hides this dialog and raises the quit hint. dpSource is "3"
                // when invoked with a null view and "2" for a real click.
                mGameLoginVerifyCodeDialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsLoginDialogShow.set(false);
                        if (null != mGameLoginVerifyCodeDialog) {
                            mGameLoginVerifyCodeDialog.dismissDialog();
                        }
                        if (null != mActivity && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                            // Cleared first so the quit-hint show method, which returns while this
                            // flag is set, is not blocked.
                            mIsLoginVerifyQuitHintDialogShow.set(false);
                            LogUtils.logInfo(TAG, "dispatchQuitVerifyEvent mIsNeedQuitHint: " + mIsNeedQuitHint);
                            showGameLoginVerifyQuitHintDialog(!mIsNeedQuitHint, false, isEnforce, loginFromType, "", v == null ? "3" : "2");
                        }

                    }
                });
                // Nulling the field makes the next show build a fresh dialog.
                mGameLoginVerifyCodeDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsLoginDialogShow.set(false);
                        mGameLoginVerifyCodeDialog = null;
                    }
                });
                // Login type 1 marks the SMS flow, and 2 marks the password flow in
                // showGamePwdLoginDialog.
                GameLoginVerifyCodeManager.getInstance().setIsLoginType(1);
                mGameLoginVerifyCodeDialog.show();
                mIsLoginDialogShow.set(true);
                mLoginCallBack = mGameLoginVerifyCodeDialog;
                //弹窗展示上报
                GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogShow(true);

            }
        });
    }

    /**
     * 显示统密登录弹窗
     *
     * @param compulsive    是否强制登录，强制登录时点击关闭会弹出统弹
     * @param loginFromType 登录来源
     * @param phoneMask     掩码手机号
     */
    public void showGamePwdLoginDialog(final boolean compulsive, final int loginFromType, final String phoneMask) {
        LogUtils.logInfo(TAG, "showGamePwdLoginDialog...");
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (GameRuntime.getInstance().mIsActivityPause) {
                    return;
                }
                if (mIsLoginVerifyQuitHintDialogShow.get()) {
                    return;
                }

                if (mIsLoginDialogShow.get()) {
                    return;
                }
                if (mIsSlideVerifyDialogShow.get() && null != mGameSlideVerifyDialog) {
                    mGameSlideVerifyDialog.dismiss();
                }

                // phoneMask only reaches the constructor, so a reused dialog keeps the mask it was
                // first built with.
                if (mGamePwdLoginDialog == null) {
                    mGamePwdLoginDialog = new GamePwdLoginDialog(mActivity, phoneMask);
                }
                mGamePwdLoginDialog.setCompulsive(compulsive);
                mGamePwdLoginDialog.setLoginType(loginFromType);
                // Switches to the SMS dialog with the same compulsive flag and source. The shared
                // flag is cleared first so the SMS show check passes.
                mGamePwdLoginDialog.setVerifyClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsLoginDialogShow.set(false);
                        if (mGamePwdLoginDialog != null) {
                            mGamePwdLoginDialog.dismiss();
                        }
                        showGameLoginVerifyCodeDialog(compulsive, loginFromType);
                    }
                });
                // Cancel handler: the quit hint appears only for compulsive logins, so an optional
                // login simply closes.
                mGamePwdLoginDialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mIsLoginDialogShow.set(false);
                        if (null != mGamePwdLoginDialog) {
                            mGamePwdLoginDialog.dismiss();
                        }
                        //登录点叉弹出统弹
                        if (compulsive) {
                            // Example: a click on the close view gives
                            // showGameLoginVerifyQuitHintDialog(true, true, false, type, mask,
                            // "0"), and a null view gives dpSource "1". isPwdEnforce true later
                            // routes its confirm back to this password dialog.
                            showGameLoginVerifyQuitHintDialog(true, true, false, loginFromType, phoneMask, view == null ? "1" : "0");
                        }

                    }
                });
                mGamePwdLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsLoginDialogShow.set(false);
                        mGamePwdLoginDialog = null;
                    }
                });
                GameLoginVerifyCodeManager.getInstance().setIsLoginType(2);
                mGamePwdLoginDialog.show();
                mIsLoginDialogShow.set(true);
                mLoginCallBack = mGamePwdLoginDialog;
                mGamePwdLoginDialog.reportShow();
            }
        });
    }

    /**
     * 显示统弹dialog
     *
     * @param onlyCloseButton     true仅有关闭按钮 false有登录按钮
     * @param isPwdEnforce        是否展示统密强制弹窗
     * @param isV30Enforce        是否展示短信强制弹窗
     * @param loginFromType       统密/短信弹窗展示时来源
     * @param phoneMask           掩码手机号
     * @param dpSource            统弹dp来源
     */
    public void showGameLoginVerifyQuitHintDialog(final boolean onlyCloseButton, final boolean isPwdEnforce,
                                                  final boolean isV30Enforce, final int loginFromType, final String phoneMask, final String dpSource) {
        LogUtils.logInfo(TAG, "showGameLoginVerifyQuitHintDialog...");
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                if (GameRuntime.getInstance().mIsActivityPause) {
                    return;
                }
                //统弹已展示时不重复弹出
                if (mIsLoginVerifyQuitHintDialogShow.get()) {
                    return;
                }
                // Unlike the login show methods, this closes the slide dialog whenever the field
                // is set, without checking its flag.
                if (null != mGameSlideVerifyDialog) {
                    mGameSlideVerifyDialog.dismiss();
                }

                // It is built on the runtime's current activity, not mActivity. A reused instance
                // gets its options reapplied by the setters below.
                if (mGameLoginVerifyQuitHintDialog == null) {
                    mGameLoginVerifyQuitHintDialog = new GameLoginVerifyQuitHintDialog(
                            GameRuntime.getInstance().getActivity(), isPwdEnforce || isV30Enforce, onlyCloseButton);
                }
                mGameLoginVerifyQuitHintDialog.setCloseOnly(onlyCloseButton);
                mGameLoginVerifyQuitHintDialog.setCompulsiveLogin(isPwdEnforce || isV30Enforce);
                mGameLoginVerifyQuitHintDialog.setDpSource(dpSource);
                // Confirm prefers the password flow. From the password cancel, isPwdEnforce is
                // true, so the password dialog reopens as compulsive. From the SMS close,
                // isPwdEnforce is false, so the SMS dialog reopens with isV30Enforce carrying its
                // original isEnforce.
                mGameLoginVerifyQuitHintDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before the login show is requested, because both login show
                        // methods return while the quit hint is flagged.
                        mIsLoginVerifyQuitHintDialogShow.set(false);
                        if (isPwdEnforce) {
                            showGamePwdLoginDialog(isPwdEnforce, loginFromType, phoneMask);
                        } else {
                            //点击立即登录拉起短信验证码登录弹窗
                            showGameLoginVerifyCodeDialog(isV30Enforce, loginFromType);
                        }
                        if (null != mGameLoginVerifyQuitHintDialog) {
                            mGameLoginVerifyQuitHintDialog.dismiss();
                        }

                    }
                });
                mGameLoginVerifyQuitHintDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsLoginVerifyQuitHintDialogShow.set(false);
                        mGameLoginVerifyQuitHintDialog = null;
                    }
                });
                mGameLoginVerifyQuitHintDialog.show();
                mIsLoginVerifyQuitHintDialogShow.set(true);
                mGameLoginVerifyQuitHintDialog.reportShow();
            }
        });
    }

    /**
     * 移除统弹框
     */
    public void dismissVerifyQuitHintDialog() {
        // No-op unless the quit hint is flagged. The flag is cleared at once on the caller's
        // thread, while the dialog itself is dismissed later on the main thread.
        if (!mIsLoginVerifyQuitHintDialogShow.get()) {
            return;
        }
        mIsLoginVerifyQuitHintDialogShow.set(false);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mGameLoginVerifyQuitHintDialog != null) {
                    mGameLoginVerifyQuitHintDialog.dismiss();
                    mGameLoginVerifyQuitHintDialog = null;
                }
            }
        });
    }

    /**
     * 拉起滑块验证弹窗
     *
     * @param riskUrl    滑块验证URL
     * @param riskParams 滑块验证参数
     */
    public void showRiskSlideDialog(final String riskUrl, final String riskParams) {
        LogUtils.logInfo(TAG, "showRiskSlideDialog...");
        GameRuntime.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                // Gated on the game running in the foreground rather than on the pause flag used
                // by the other show methods.
                if (!GameRuntime.getInstance().isGameFrontRunning()) {
                    return;
                }
                // A risk check needs a login dialog to report to. It will not stack a second slide
                // dialog or appear over the quit hint.
                if (mLoginCallBack == null || mIsSlideVerifyDialogShow.get() || mIsLoginVerifyQuitHintDialogShow.get()) {
                    return;
                }

                // At least one login dialog field must still be set; dismiss listeners null these
                // fields.
                if (null == mGamePwdLoginDialog && null == mGameLoginVerifyCodeDialog) {
                    return;
                }

                // A new slide dialog is built for each risk check with the current URL and
                // parameters.
                mGameSlideVerifyDialog = new GameSlideVerifyDialog(mActivity, mOrientation, riskUrl, riskParams);
                mGameSlideVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsSlideVerifyDialogShow.set(false);
                        if (mLoginCallBack != null) {
                            mLoginCallBack.onRiskVerify(false);
                        }
                        mGameSlideVerifyDialog = null;
                    }
                });
                //风控校验开始
                mLoginCallBack.onRiskVerify(true);
                mGameSlideVerifyDialog.show();
                mIsSlideVerifyDialogShow.set(true);
            }
        });
    }

    /**
     * @return true存在任一弹窗展示
     */
    public boolean isDialogShow() {
        // True if any one of the three visibility flags is set.
        if (mIsLoginDialogShow.get() || mIsLoginVerifyQuitHintDialogShow.get() || mIsSlideVerifyDialogShow.get()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A finished risk check is reported to the current login dialog as a failed code request.
     */
    public void onRiskResult() {
        if (mLoginCallBack != null) {
            mLoginCallBack.onGetCodeResult(false);
        }
    }

    /**
     * 获取验证码成功的回调
     */
    public void onGetCodeSuccess(String toastText) {
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // A server message is passed on only when it is non-empty; the callback still gets success
        // either way.
        if (!TextUtils.isEmpty(toastText)) {
            GameLoginVerifyCodeManager.getInstance().handleServerMsg(toastText);
        }
        if (mLoginCallBack != null) {
            mLoginCallBack.onGetCodeResult(true);
        }
    }

    /**
     * 校验验证码成功的回调
     */
    public void onVerifyCode() {
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }

        if (mLoginCallBack != null) {
            mLoginCallBack.onVerifyCode();
        }
    }

    /**
     * 登录成功的回调
     *
     * @param loginEntity 登录实体类
     * @param isHadToken  本地是否存在token
     */
    public void onLoginSuccess(VerifyLoginEntity loginEntity, boolean isHadToken) {
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // A null entity is ignored without notifying the callback.
        if (loginEntity == null) {
            return;
        }

        if (mLoginCallBack != null) {
            mLoginCallBack.onLoginSuccess();
        }

        GameLoginVerifyCodeManager.getInstance().handleServerMsg(mActivity.getString(R.string.vivo_verify_login_success));

        // A system account is set up only when there was no local token and the account manager is
        // not already logged in. Example: isHadToken false with no login calls
        // invokeSystemAccount.
        if (!isHadToken) {
            if (!GameAccountManager2.getInstance(mActivity).isLogin()) {
                GameLoginVerifyCodeManager.getInstance().invokeSystemAccount(mActivity, loginEntity.data);
            }
        }
        // 更新UP token
        GameAccountManager.updatePwdLoginToken(mActivity, loginEntity.data);
        // 刷新 UP
        GameSysOpProvider upProvider = (GameSysOpProvider) GameProviderManager.getDefault().getProvider("gameSysop");
        // The ticket refresh runs only when no local token existed and the "gameSysop" provider is
        // registered.
        if (!isHadToken && upProvider != null) {
            upProvider.refreshTicketActivity();
        }
    }

    /**
     * 请求失败的回调
     *
     * @param code    错误代码
     * @param message 错误信息
     * @param source  要区分验证码（因为验证码失败回调需要处理，走onGetCodeResult）
     */
    public void onFailure(int code, String message, int source) {
        if (null == mActivity || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        // 获取验证码失败时回调结果
        if (source == 2) {
            if (mLoginCallBack != null) {
                mLoginCallBack.onGetCodeResult(false);
            }
        }

        String errorMsg = message;
        // An empty or null server message is replaced by the network error string, so a message is
        // always shown.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = mActivity.getString(R.string.vivo_load_network_error);
        }
        GameLoginVerifyCodeManager.getInstance().handleServerMsg(errorMsg);
        GameLoginVerifyCodeManager.getInstance().reportLoginVerifySuccess(false, true);
    }

    /**
     * Only read when the SMS dialog is closed, to choose the quit-hint buttons.
     */
    public void setIsRealName(boolean isNeedQuitHint) {
        mIsNeedQuitHint = isNeedQuitHint;
    }
}
