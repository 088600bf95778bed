/*
 * Runs a phone-number and SMS-code login dialog. After the view is inflated for the current
 * orientation, initView wires the buttons and the two input watchers. Tapping the get-code text
 * asks GameLoginVerifyCodeManager to send a code, and onGetCodeResult then starts
 * VerifyCodeDetector to fill the code in and a 60-second countdown that keeps the button locked.
 * Login is sent only when the phone field still matches the number the code was requested for. The
 * countdown flag mCodeCountingDown is shared by the timer, the phone watcher and dismiss, and
 * dismiss stops both the timer and the detector.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.hybrid.game.view.os.GameOsEdittext;
import com.vivo.logging.LogUtils;

/**
 * 游戏登录弹窗
 */
@Deprecated
public class GameLoginVerifyCodeDialog extends AbstractGameOsDialog implements
        View.OnClickListener, VerifyCodePresenter.ILoginCallBack {

    /**
     * Used both as the dialog tag set in the constructor and as the log tag in onGetCodeResult.
     */
    private static final String TAG = "VerifyCode-" + GameLoginVerifyCodeDialog.class.getSimpleName();

    /**
     * 验证码最小长度
     **/
    public static final int MIN_VERIFY_CODE_LENGTH = 4;

    /**
     * 手机号长度
     **/
    public static final int PHONE_NUM_LENGTH = 11;

    /**
     * Countdown length in milliseconds; the timer below ticks every 1000 ms, so the button stays
     * locked for 60 seconds.
     */
    public static final int GET_CODE_COUNT_DOWN_MAX = 60000;

    /**
     * 根布局
     */
    private LinearLayout mVerifyCodeLayout;
    /**
     * 手机号输入框
     **/
    private GameOsEdittext mPhoneEdit;

    /**
     * 验证码输入框
     **/
    private GameOsEdittext mVerifyCodeEdit;

    /**
     * 获取验证码按钮
     **/
    private TextView mGetVerifyCodeText;

    /**
     * 登录按钮
     **/
    private GameOsButton mLoginBtn;

    /**
     * 其他登录方式
     **/
    private GameOsButton mOtherLoginBtn;

    /**
     * 系统手机号
     **/
    private String mSysPhoneNum = "";

    /**
     * 验证码是否已发送
     **/
    private boolean mIsCodeSend;

    /**
     * 关闭按钮
     **/
    private RelativeLayout mCloseImageLayout;
    /**
     * Both the close button and the back key act only when this is set, and each reports its click
     * only in that case.
     */
    protected View.OnClickListener onCloseListener;

    /**
     * 0：默认来源；1：问题反馈
     **/
    private int mFromSource = 0;

    private boolean mLastKeyShow;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private LifecycleListener mListener;

    /**
     * 获取验证码倒计时是否进行中
     **/
    private boolean mCodeCountingDown;

    /**
     * 获取验证码计时器
     **/
    private CountDownTimer29 mGetCodeTimer = new CountDownTimer29(GET_CODE_COUNT_DOWN_MAX, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks can arrive after the view or activity is gone, so the update is skipped then.
            if (mGetVerifyCodeText == null || mActivity == null) {
                return;
            }
            // Adds one second and caps the result at the maximum, so the shown seconds round up
            // and never reach 0 while running. For example, 59990 ms left gives min(60000,
            // 60990)/1000 = 60, and 1500 ms left gives 2500/1000 = 2.
            mGetVerifyCodeText.setText(String.format(mActivity.getString(R.string.game_login_verify_code_count_down),
                    Math.min(GET_CODE_COUNT_DOWN_MAX, millisUntilFinished + 1000) / 1000));
        }

        @Override
        public void onFinish() {
            // Clearing the flag lets the phone watcher enable the button again for an 11-digit
            // number.
            mCodeCountingDown = false;
            if (mGetVerifyCodeText != null && mActivity != null) {
                mGetVerifyCodeText.setText(R.string.game_login_verify_code_get_retry);
                mGetVerifyCodeText.setEnabled(true);
            }
        }

    };


    @Override
    protected void onInflate() {
        // Landscape and portrait use separate layouts, and both must contain every id that
        // initView looks up.
        if (mIsLand) {
            mView = this.getLayoutInflater().inflate(R.layout.game_login_verify_code_dialog_land, null);
        } else {
            mView = this.getLayoutInflater().inflate(R.layout.game_login_verify_code_dialog, null);
        }
    }

    @Override
    protected void setWindow() {
        // Only non-pad portrait windows are forced full screen; landscape and pad keep the window
        // set up by the base dialog.
        if (!GameScreenUtils.isVivoPad() && !mIsLand) {
            if (getWindow() != null) {
                getWindow().setLayout(-1, -1);
                //设置键盘弹出时的窗口调整方式
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                //设置全面屏适配属性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The cutout mode field exists only from API 28, hence the version check.
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }

                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes(lp);
            }
        }
    }

    private VerifyCodeDetector mDetector;

    /**
     * The lifecycle listener is only created here; it is registered when the user picks another
     * login method.
     */
    public GameLoginVerifyCodeDialog(Activity activity, String key) {
        super(activity, GameRuntime.getInstance().getAppId());
        mDetector = new VerifyCodeDetector(activity);
        mDialogTag = TAG;
        initRealName();

        mListener = new LifecycleListener() {
            @Override
            public void onResume() {
                // Reports the other-login result on the first resume after leaving for the account
                // screen, then unregisters itself so each registration reports once.
                GameLoginVerifyCodeManager.getInstance().reportOtherLoginResult();
                //上报其他方式登录结果后移除监听
                GameRuntime.getInstance().removeLifecycleListener(mListener);
            }
        };
    }

    @Override
    protected void initView() {
        // Requires mView, which onInflate sets before this runs.
        mVerifyCodeLayout = (LinearLayout) mView.findViewById(R.id.dialog_layout);
        mPhoneEdit = (GameOsEdittext) mView.findViewById(R.id.ll_login_phone_edit);
        mVerifyCodeEdit = (GameOsEdittext) mView.findViewById(R.id.ll_login_code_edit);
        mGetVerifyCodeText = (TextView) mView.findViewById(R.id.ll_login_phone_code_get);
        mCloseImageLayout = mView.findViewById(R.id.verify_close);
        // Source 1 is the problem-feedback entry, which gets a different login label.
        if (mFromSource == 1) {
            mLoginBtn.setText(getContext().getString(R.string.game_login_verify_login_from_fix));
        }
        mCloseImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click type "3" marks the close button; the report also records whether a code
                // was sent and whether each field is filled.
                if (onCloseListener != null) {
                    onCloseListener.onClick(v);
                    GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("3", mIsCodeSend,
                            !TextUtils.isEmpty(mPhoneEdit.getText()), !TextUtils.isEmpty(mVerifyCodeEdit.getText()));
                }
            }
        });
        mGetVerifyCodeText.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mOtherLoginBtn.setOnClickListener(this);
        watchEditContent();
        if (!mIsLand) {
            GameScreenUtils.isVivoPad();
        }

        FontSizeUtils.limitFontSize(mActivity, mGetVerifyCodeText, 5);
        FontSizeUtils.limitFontSize(mActivity, mPhoneEdit, 5);

        // 编辑框光标颜色
        mPhoneEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        mVerifyCodeEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);

    }

    /**
     * 监听校验两个输入框输入输入内容是否合法
     **/
    private void watchEditContent() {
        // The get-code button is enabled only at exactly 11 characters. If the number differs from
        // the one the manager last requested a code for, any running countdown is cancelled so the
        // new number can request at once. Otherwise the button stays disabled while counting down.
        mPhoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() == PHONE_NUM_LENGTH) {
                    String curPhone = s.toString();
                    if (!TextUtils.equals(GameLoginVerifyCodeManager.getInstance().getPhoneNum(), curPhone)) {
                        mGetCodeTimer.cancel();
                        mCodeCountingDown = false;
                        mGetVerifyCodeText.setText(R.string.game_login_verify_code_get);
                    }
                    mGetVerifyCodeText.setEnabled(!mCodeCountingDown);
                    // Shows a hint when an account phone is known and the entered number differs
                    // from it.
                    if (!TextUtils.isEmpty(mSysPhoneNum) && !TextUtils.equals(mSysPhoneNum, curPhone)) {
                        ToastUtils.makeToast(mActivity,
                                R.string.game_login_verify_code_phone_hint, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mGetVerifyCodeText.setEnabled(false);
                }
            }
        });

        // Prefills the field with the logged-in account's phone, which then becomes the reference
        // for the mismatch hint above.
        if (GameAccountManager2.getInstance(mActivity).isLogin()) {
            mSysPhoneNum = BBKAccountManager.getInstance(mActivity).getPhonenum();
            mPhoneEdit.setText(mSysPhoneNum);
        }

        mVerifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = "";
                if (s != null) {
                    content = s.toString();
                }
                // 验证码输入框内容不为空，则停止检测
                if (content.length() > 0) {
                    // Any content, whether typed or filled in by the detector callback, ends
                    // detection.
                    mDetector.stopIfRunning();
                }
                // For example, "123" keeps login disabled and "1234" enables it; there is no upper
                // length check here.
                if (content.length() >= MIN_VERIFY_CODE_LENGTH) {
                    mLoginBtn.setEnabled(true);
                } else {
                    mLoginBtn.setEnabled(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == mGetVerifyCodeText) {
            // The button is disabled at once to block repeated requests. onGetCodeResult
            // re-enables it on failure, and on success the countdown ticks replace this text.
            GameLoginVerifyCodeManager.getInstance().getCode(mPhoneEdit.getText().toString(), false);
            mGetVerifyCodeText.setText(R.string.game_login_verify_code_get_retry);
            mGetVerifyCodeText.setEnabled(false);

            // Click type "0" marks the get-code request.
            GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("0", mIsCodeSend,
                    !TextUtils.isEmpty(mPhoneEdit.getText()), !TextUtils.isEmpty(mVerifyCodeEdit.getText()));
        } else if (v == mLoginBtn) {
            // 校验手机号是否有修改，用户更改后的手机号与获取验证码的手机号不一致时提示
            Editable editable = mPhoneEdit.getText();
            // This stops a code from being verified against a number other than the one it was
            // sent to. With font level 6 or above, a different tip string is used.
            if (editable != null &&
                    TextUtils.equals(editable.toString(), GameLoginVerifyCodeManager.getInstance().getPhoneNum())) {
                GameLoginVerifyCodeManager.getInstance().verifyCode(mVerifyCodeEdit.getText().toString());
            } else { // 手机号已修改
                if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                    ToastUtils.makeToast(mActivity, R.string.account_phone_changed_tips_big_font, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    ToastUtils.makeToast(mActivity, R.string.account_phone_changed_tips, Toast.LENGTH_SHORT)
                        .show();
                }
            }
            // Click type "1" is reported whether or not verification was sent.
            GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("1", mIsCodeSend,
                    !TextUtils.isEmpty(mPhoneEdit.getText()), !TextUtils.isEmpty(mVerifyCodeEdit.getText()));
        } else if (v == mOtherLoginBtn) {
            //跳转账号登录界面并关闭弹窗
            GameAccountManager.toVivoAccountSystem(mActivity);
            // dismiss also cancels the countdown and the detector. Click type "2" is then
            // reported, and the listener is registered to catch the return to this app.
            dismiss();
            GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("2", mIsCodeSend,
                    !TextUtils.isEmpty(mPhoneEdit.getText()), !TextUtils.isEmpty(mVerifyCodeEdit.getText()));
            if (mListener != null) {
                GameRuntime.getInstance().addLifecycleListener(mListener);
            }
        }

    }

    /**
     * A value of 1 changes the login label in initView and makes onLoginSuccess record the result
     * with FixStateRecorder.
     */
    public void setFromSource(int fromSource) {
        mFromSource = fromSource;
    }

    @Override
    public void show() {
        super.show();
        FixStateRecorder.getInstance().onLoginDialogShow();
        // Marks the auth dialog as shown (status 1); dismiss sets status 3.
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(1);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops code detection and the countdown so neither keeps running against a closed dialog,
        // and clears the flag to match.
        mDetector.stopIfRunning();
        mGetCodeTimer.cancel();
        mCodeCountingDown = false;
        GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(3);
    }

    @Override
    public void onGetCodeResult(boolean success) {
        try {
            if (success) {
                // Marks that a code was sent, which every later click report includes.
                mIsCodeSend = true;
                mDetector.start(new VerifyCodeDetector.Callback<String, Void>() {
                    @Override
                    public Void onCallback(String code) {
                        // Fills in the detected code and moves the cursor to its end; an empty
                        // code is ignored.
                        if (!TextUtils.isEmpty(code) && mVerifyCodeEdit != null) {
                            mVerifyCodeEdit.setText(code);
                            mVerifyCodeEdit.setSelection(code.length());
                        }
                        return null;
                    }
                });
                // Sets the flag so the phone watcher keeps the button disabled until onFinish or a
                // number change.
                mGetCodeTimer.start();
                mCodeCountingDown = true;
                mVerifyCodeEdit.setEnabled(true);
            } else {
                // On failure the button disabled in onClick is re-enabled so the user can retry
                // immediately.
                mGetVerifyCodeText.setEnabled(true);
            }
        } catch (Exception e) {
            // Any exception here is logged and swallowed, so the dialog stays open in whatever
            // state it reached.
            LogUtils.logError(TAG, " onGetCodeResult error ", e);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Closes the dialog before reporting success.
        dismiss();
        GameLoginVerifyCodeManager.getInstance().reportLoginVerifySuccess(true, true);
        if (mFromSource == 1) {
            // Records the login result with FixStateRecorder only for the problem-feedback source.
            FixStateRecorder.getInstance().onLoginResult(false);
        }
    }

    @Override
    public void onVerifyCode() {
    }

    @Override
    public void onRiskVerify(boolean show) {
        // INVISIBLE hides the form while risk verification is shown but keeps its space in the
        // layout.
        mVerifyCodeLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public void setOnCloseListener(View.OnClickListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so without a close listener the back key does nothing. With one, it
        // is called with a null view and click type "4" is reported.
        if (onCloseListener != null) {
            onCloseListener.onClick(null);
            GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("4", mIsCodeSend,
                !TextUtils.isEmpty(mPhoneEdit.getText()), !TextUtils.isEmpty(mVerifyCodeEdit.getText()));
        }
    }

}
