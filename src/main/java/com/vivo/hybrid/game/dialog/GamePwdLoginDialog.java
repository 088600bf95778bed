/*
 * Runs a phone login dialog that starts by taking a password and can switch to taking a
 * verification code. In password mode the positive button encodes the password, URL-encodes it and
 * sends it to GameLoginVerifyCodeManager. In code mode it sends the typed code as it is. The
 * manager answers through the ILoginCallBack methods, which switch the mode, hide the content
 * during a risk check, start the 60-second resend countdown or dismiss on success. Button clicks,
 * the forgot link and back presses are reported with a click name, and setVerifyClickListener
 * shows the extra verify row that the constructor hides.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.realname.login.CountDownTimer29;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.game.runtime.realname.login.VerifyCodePresenter;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.PasswordRsaEncryptor;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsEdittext;
import com.vivo.log.core.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GamePwdLoginDialog extends AbstractGameOsBuilder implements View.OnClickListener,
        VerifyCodePresenter.ILoginCallBack {
    private TextView phoneText;
    private TextView forgotView;
    private GameOsEdittext passwordEdit;
    private TextView getCodeView;
    private LinearLayout dialogLayout;
    private LinearLayout verifyLayout;
    private View.OnClickListener clickListener;
    /**
     * 0 while the field takes a password and 1 after onVerifyCode switches it to codes; the
     * positive button branches on this value.
     */
    private int verifyState;
    private String phone;
    /**
     * onLoginSuccess passes loginType != 1 to FixStateRecorder, so 1 marks a separate login path;
     * the default is 0.
     */
    private int loginType = 0;
    /**
     * Only reported, as is_compulsive_login "1" or "0", by reportClick and reportShow.
     */
    private boolean compulsive;

    /**
     * Counts 60000 ms in 1000 ms steps to drive the resend label. It is started only when
     * onGetCodeResult reports a sent code and is cancelled in dismiss().
     */
    private CountDownTimer29 countDownTimer = new CountDownTimer29(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            if (getCodeView == null || activity == null) {
                return;
            }
            // Adding one second makes the label end at 1, not 0, and the cap keeps it at 60 or
            // below. For example, l = 59500 gives min(60000, 60500) / 1000 = 60, and l = 999 gives
            // 1999 / 1000 = 1.
            long downL = Math.min(60 * 1000, l + 1000) / 1000;
            getCodeView.setText(String.format(activity.getString(R.string.game_login_verify_code_count_down), downL));
        }

        @Override
        public void onFinish() {
            if (getCodeView == null || activity == null) {
                return;
            }
            // When the countdown ends, the code button is enabled again with the retry label so
            // the user can request another code.
            getCodeView.setText(R.string.game_login_verify_code_get_retry);
            getCodeView.setEnabled(true);
        }
    };

    /**
     * Used for string lookups in the timer callbacks and to open the find-password screen.
     */
    private final Activity activity;

    public GamePwdLoginDialog(Activity context, String phone) {
        super(context);
        this.phone = phone;
        mDialogTag = "VerifyCode-GamePwdLoginDialog";
        this.activity = context;
        initRealName();
        initView();
    }

    private void initView() {
        // mIsLand picks the landscape layout. Both layouts must contain every id looked up below,
        // because the views are used right away without null checks.
        if (mIsLand) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.game_login_pwd_dialog_land, null);
        } else {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.game_login_pwd_dialog, null);
        }
        dialogLayout = (LinearLayout) mView.findViewById(R.id.dialog_layout);
        passwordEdit = (GameOsEdittext) mView.findViewById(R.id.ll_pwd_edit);
        phoneText = (TextView) mView.findViewById(R.id.ll_login_phone_text);
        forgotView = (TextView) mView.findViewById(R.id.ll_login_forgot);
        getCodeView = (TextView) mView.findViewById(R.id.ll_login_phone_code_get);
        verifyLayout = (LinearLayout) mView.findViewById(R.id.ll_login_verify);

        // Formats the phone number into the header string.
        phoneText.setText(mContext.getString(R.string.game_pwd_login_text, phone));

        //密文
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);

        // No listener is set yet in the constructor, so the row stays hidden until
        // setVerifyClickListener gives it one.
        if (this.clickListener != null) {
            verifyLayout.setOnClickListener(this.clickListener);
        } else {
            verifyLayout.setVisibility(View.GONE);
        }
        // Both the get-code button and the forgot link are handled by this class's onClick(View).
        getCodeView.setOnClickListener(this);
        forgotView.setOnClickListener(this);

        setView(mView);
        setPositiveButton(loginType == 1 ? R.string.game_pwd_login_enter_btn_from_fix : R.string.game_pwd_login_enter_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Click names are "0" for the forgot link, "1" for the positive button,
                        // "2" for the negative button and "3" for a back press.
                        reportClick("1");
                        Editable editable = passwordEdit.getText();
                        // An empty field sends nothing and shows a toast instead; at font level 6
                        // or above a separate large-font string is used.
                        if (!TextUtils.isEmpty(editable)) {
                            if (verifyState == 0) {
                                // In password mode the text goes through
                                // PasswordRsaEncryptor.encodePassword and is then URL-encoded as
                                // UTF-8 before pwdLogin. If that encoding throws, the error is
                                // logged and no login request is sent.
                                String pwdEncode = PasswordRsaEncryptor.encodePassword(editable.toString());
                                try {
                                    LogHelper.debug("VerifyCode-GamePwdLoginDialog", "pwdEncode ready");
                                    GameLoginVerifyCodeManager.getInstance().pwdLogin(URLEncoder.encode(pwdEncode, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    LogHelper.error("VerifyCode-GamePwdLoginDialog", "pwdLogin failed.", e);
                                }
                            } else {
                                // In code mode the typed code is sent unchanged.
                                GameLoginVerifyCodeManager.getInstance().verifyCode(editable.toString());
                            }
                            // Returning here skips the empty-input toast; the result comes back
                            // later through the callback methods.
                            return;
                        }
                        if (FontSizeUtils.getFontLevel(mContext) >= 6) {
                            ToastUtils.makeToast(mContext, R.string.account_phone_changed_tips_big_font, Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtils.makeToast(mContext, R.string.account_phone_changed_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        setNegativeButton(R.string.game_pwd_login_cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportClick("2");
                // With no cancel listener the negative button dismisses the dialog itself; with
                // one, closing is left to that listener.
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                } else {
                    dismiss();
                }
            }
        });
        setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                reportClick("3");
                if (onCancelListener != null) {
                    // A back press passes a null view, so any cancel listener must accept null.
                    onCancelListener.onClick(null);
                }
            }
        });
        setAdapterEditText();
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeView) {
            // Requests a code with an empty string and true. The button stays disabled until
            // onGetCodeResult either starts the countdown on success or enables it again on
            // failure.
            GameLoginVerifyCodeManager.getInstance().getCode("", true);
            getCodeView.setText(R.string.game_login_verify_code_get_retry);
            getCodeView.setEnabled(false);
        } else if (v == forgotView) {
            reportClick("0");
            // Opens the find-password screen from the activity, passing 0 as the first argument.
            GameAccountManager.toAccountFindPwdSystem(0, activity);
        }
    }

    @Override
    public void onRiskVerify(boolean verifying) {
        // INVISIBLE rather than GONE keeps the content's space during a risk check, so the dialog
        // keeps its size.
        dialogLayout.setVisibility(verifying ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onLoginSuccess() {
        // Closing through dismiss() also cancels the countdown.
        GamePwdLoginDialog.this.dismiss();
        FixStateRecorder.getInstance().onLoginResult(loginType != 1);
    }

    @Override
    public void onGetCodeResult(boolean send) {
        if (getCodeView == null) {
            return;
        }
        if (send) {
            // The countdown updates the label every second, and the button stays disabled until
            // onFinish.
            countDownTimer.start();
            getCodeView.setEnabled(false);
        } else {
            getCodeView.setEnabled(true);
        }
    }

    @Override
    public void onVerifyCode() {
        // From here on the positive button calls verifyCode; nothing in this class sets the mode
        // back to 0.
        verifyState = 1;
        // The code is shown in plain text, and the field is cleared so a typed password is not
        // sent as a code.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setText("");
        passwordEdit.setHint(R.string.game_login_verify_code_hint);
        forgotView.setVisibility(View.GONE);
        getCodeView.setVisibility(View.VISIBLE);
        getCodeView.setEnabled(true);
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        // Only a dialog that was actually created is recorded with FixStateRecorder and has its
        // edit text adapted.
        if (null != dialog) {
            FixStateRecorder.getInstance().onLoginDialogShow();
            adapterEditText(passwordEdit, activity);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling stops timer ticks from updating the label after the dialog is gone.
        countDownTimer.cancel();
    }

    public void setCompulsive(boolean compulsive) {
        this.compulsive = compulsive;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setVerifyClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        verifyLayout.setOnClickListener(listener);
        // A null listener hides the verify row again; any other listener shows it.
        verifyLayout.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    /**
     * 密码登录点击
     */
    public void reportClick(String name) {
        // Common fields are the app id, the start source's package and type when a source exists,
        // and the compulsive flag; click_name is added for each click.
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_compulsive_login", compulsive ? "1" : "0");
        params.put("click_name", name);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00492|068",
                params, false);
    }

    /**
     * 密码登录弹框曝光
     */
    public void reportShow() {
        // Sends the same fields as reportClick, without click_name, as a separate exposure event.
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("is_compulsive_login", compulsive ? "1" : "0");
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00491|068",
                params, false);
    }
}
