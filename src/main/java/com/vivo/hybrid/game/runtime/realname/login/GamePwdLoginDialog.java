/*
 * Shows a login dialog that asks for the account password for a masked phone number and can switch
 * the same input to an SMS verification code. The constructor stores the mask and calls
 * initRealName, and the base class's onInflate, setWindow and initView hooks choose a portrait or
 * landscape layout, wire the views and route clicks to onClick. onClick hands the password or code
 * to the GameLoginVerifyCodeManager singleton, while the ILoginCallBack methods react to results:
 * onVerifyCode switches to code mode, onGetCodeResult starts the resend countdown, onRiskVerify
 * hides the layout and onLoginSuccess dismisses. Shows and clicks are reported as analytics events
 * that carry the enforce flag.
 */
package com.vivo.hybrid.game.runtime.realname.login;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.PasswordRsaEncryptor;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.hybrid.game.view.os.GameOsEdittext;
import com.vivo.logging.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class GamePwdLoginDialog extends AbstractGameOsDialog implements View.OnClickListener,
        VerifyCodePresenter.ILoginCallBack {

    private static final String TAG = "VerifyCode-GamePwdLoginDialog";

    /**
     * Values of mLoginStatus; onClick uses them to decide whether the typed text is encrypted and
     * sent as a password or sent as a code.
     */
    public static final int LOGIN_PWD = 0;

    public static final int LOGIN_CODE = 1;

    /**
     * Countdown length in milliseconds (60 s); it also caps the seconds shown on each tick.
     */
    public static final int GET_CODE_COUNT_DOWN_MAX = 60 * 1000;

    private GameOsEdittext mPwdEdit;

    private TextView mVerifyCodeGet;

    private TextView mPwdText;

    private TextView mPwdForgot;

    private GameOsButton mLoginBtn;

    private GameOsButton mCancelBtn;

    private LinearLayout mVerifyLogin;

    private View.OnClickListener mVerifyLoginClickListener;

    /**
     * Starts at LOGIN_PWD through the int default of 0 and changes only in onVerifyCode.
     */
    private int mLoginStatus;

    private String mPhoneMask;

    private boolean mLastKeyShow;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Set through setFromSource; the value 1 makes onLoginSuccess pass false to the state
     * recorder.
     */
    private int mFromSource = 0;

    /**
     * Sent as "1" or "0" in the is_compulsive_login field of every reported event.
     */
    private boolean mIsEnforce;

    private LinearLayout mVerifyCodeLayout;

    /**
     * Disables the get-code button for 60 s and shows the remaining seconds, ticking once per
     * second.
     */
    private CountDownTimer29 mGetCodeTimer = new CountDownTimer29(GET_CODE_COUNT_DOWN_MAX, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Skips the update if the views or activity are already gone.
            if (mVerifyCodeGet == null || mActivity == null) {
                return;
            }
            // Adds a second and caps at the maximum so the label counts 60 down to 1. For example,
            // 59,980 ms left gives min(60,000, 60,980) / 1000 = 60, and 980 ms left gives 1980 /
            // 1000 = 1, so the label never reads 0 before onFinish.
            mVerifyCodeGet.setText(
                    String.format(mActivity.getString(R.string.game_login_verify_code_count_down),
                            Math.min(GET_CODE_COUNT_DOWN_MAX, millisUntilFinished + 1000L)
                                    / 1000));
        }

        @Override
        public void onFinish() {
            if (mVerifyCodeGet == null || mActivity == null) {
                return;
            }
            // When the countdown ends, the button shows the retry text and is enabled again so
            // another code can be requested.
            mVerifyCodeGet.setText(R.string.game_login_verify_code_get_retry);
            mVerifyCodeGet.setEnabled(true);
        }
    };

    public GamePwdLoginDialog(Activity context, String gameName, String condition) {
        super(context, GameRuntime.getInstance().getAppId());
        // The condition string is the phone mask inserted into the prompt text in initView.
        mPhoneMask = condition;
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_login_pwd_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_login_pwd_dialog, null);
        }
    }

    @Override
    protected void setWindow() {
        // Applies only in portrait on non-pad devices. The window fills the screen, pans rather
        // than resizes for the keyboard, opens the keyboard at once and loses its decor padding.
        if (!GameScreenUtils.isVivoPad() && !mIsLand && getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // layoutInDisplayCutoutMode exists only from API 28, so older devices skip the cutout
            // setting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void initView() {
        mVerifyCodeLayout = mView.findViewById(R.id.dialog_layout);
        mPwdEdit = mView.findViewById(R.id.ll_pwd_edit);
        mPwdText = mView.findViewById(R.id.ll_login_phone_text);
        mPwdForgot = mView.findViewById(R.id.ll_login_forgot);
        mVerifyCodeGet = mView.findViewById(R.id.ll_login_phone_code_get);
        mVerifyLogin = mView.findViewById(R.id.ll_login_verify);
        if (mFromSource == 1) {
            mLoginBtn.setText(getContext().getString(R.string.game_pwd_login_enter_btn_from_fix));
        }
        mPwdText.setText(mActivity.getString(R.string.game_pwd_login_text, mPhoneMask));

        // Starts in password mode with masked characters; onVerifyCode swaps this to show plain
        // digits.
        mPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mPwdEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        // The alternative login entry appears only if setVerifyLoginClickListener was called
        // before initView ran; otherwise the entry is hidden.
        if (mVerifyLoginClickListener != null) {
            mVerifyLogin.setOnClickListener(mVerifyLoginClickListener);
        } else {
            mVerifyLogin.setVisibility(View.GONE);
        }

        mVerifyCodeGet.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mPwdForgot.setOnClickListener(this);

        if (!mIsLand) {
            GameScreenUtils.isVivoPad();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mVerifyCodeGet) {
            // Requests a code and disables the button at once so it can't be tapped twice;
            // onGetCodeResult later starts the countdown or re-enables it.
            GameLoginVerifyCodeManager.getInstance().getCode("", true);
            mVerifyCodeGet.setText(R.string.game_login_verify_code_get_retry);
            mVerifyCodeGet.setEnabled(false);
        } else if (v == mPwdForgot) {
            // The click_name values used are "0" forgot password, "1" login, "2" cancel and "3"
            // back.
            reportDialogClick("0");
            GameAccountManager.toAccountFindPwdSystem(0, mActivity);
        } else if (v == mLoginBtn) {
            reportDialogClick("1");
            Editable editable = mPwdEdit.getText();
            // Empty input never reaches the manager; a toast appears instead, with a different
            // text when the font level is 6 or higher.
            if (!TextUtils.isEmpty(editable)) {
                // 如果是密码登录，登录前先加密
                if (mLoginStatus == LOGIN_PWD) {
                    // The password is RSA-encrypted and then URL-encoded as UTF-8. Every JVM
                    // supports UTF-8, so the catch only logs.
                    String pwdEncode = PasswordRsaEncryptor.encodePassword(editable.toString());
                    try {
                        LogUtils.logInfo(TAG, "pwdEncode done");
                        GameLoginVerifyCodeManager.getInstance().pwdLogin(URLEncoder.encode(pwdEncode, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.logError(TAG, "pwdLogin failed.", e);
                    }
                } else {
                    // In code mode the typed text is sent as it is, without encryption.
                    GameLoginVerifyCodeManager.getInstance().verifyCode(editable.toString());
                }
            } else {
                if (FontSizeUtils.getFontLevel(mActivity) >= 6) {
                    ToastUtils.makeToast(mActivity, R.string.account_phone_changed_tips_big_font, Toast.LENGTH_SHORT).show();

                } else {
                    ToastUtils.makeToast(mActivity, R.string.account_phone_changed_tips, Toast.LENGTH_SHORT).show();

                }
            }
        } else if (v == mCancelBtn) {
            reportDialogClick("2");
            // A cancel listener set on the base dialog takes precedence over dismissing.
            if (onCancelListener != null) {
                onCancelListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        FixStateRecorder.getInstance().onLoginDialogShow();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels the countdown so it stops ticking after the dialog is gone.
        mGetCodeTimer.cancel();
    }

    @Override
    public void onLoginSuccess() {
        dismiss();
        // Reports true unless the source set via setFromSource is 1.
        FixStateRecorder.getInstance().onLoginResult(mFromSource != 1);
    }

    @Override
    public void onRiskVerify(boolean visible) {
        // INVISIBLE keeps the layout's space reserved while the risk check is showing, so the
        // dialog doesn't collapse.
        mVerifyCodeLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onGetCodeResult(boolean success) {
        if (mVerifyCodeGet == null) {
            return;
        }
        // Success starts the 60 s countdown with the button disabled; failure re-enables the
        // button so the user can retry at once.
        if (success) {
            mGetCodeTimer.start();
            mVerifyCodeGet.setEnabled(false);
        } else {
            mVerifyCodeGet.setEnabled(true);
        }
    }

    @Override
    public void onVerifyCode() {
        // Reuses the password field for the code: later clicks go to verifyCode, the text is
        // cleared and the hint changed, the forgot link is hidden and the get-code button is shown
        // enabled.
        mLoginStatus = LOGIN_CODE;
        mPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPwdEdit.setText("");
        mPwdEdit.setHint(R.string.game_login_verify_code_hint);
        mPwdForgot.setVisibility(View.GONE);
        mVerifyCodeGet.setVisibility(View.VISIBLE);
        mVerifyCodeGet.setEnabled(true);
    }

    public void setEnforce(boolean enforce) {
        mIsEnforce = enforce;
    }

    public void setFromSource(int fixFromInput) {
        mFromSource = fixFromInput;
    }

    public void setVerifyLoginClickListener(View.OnClickListener listener) {
        mVerifyLoginClickListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so without a cancel listener the back key only reports the event
        // and leaves the dialog open.
        reportDialogClick("3");
        if (onCancelListener != null) {
            onCancelListener.onClick(null);
        }
    }

    public void reportDialogShow() {
        Map<String, String> event = new HashMap<>();
        event.put("package", GameRuntime.getInstance().getAppId());
        // The source package and type are added only when a start source exists; otherwise the
        // event has just the package and enforce fields.
        if (GameRuntime.getInstance().getStartSource() != null) {
            event.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            event.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        event.put("is_compulsive_login", mIsEnforce ? "1" : "0");
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00491|068", event, false);
    }

    public void reportDialogClick(String type) {
        Map<String, String> event = new HashMap<>();
        event.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            event.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            event.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        event.put("is_compulsive_login", mIsEnforce ? "1" : "0");
        // Same fields as the show event plus click_name, which identifies the control pressed.
        event.put("click_name", type);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00492|068", event, false);
    }
}
