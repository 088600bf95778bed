/*
 * Runs a phone-number and SMS-code login dialog. The constructor builds a code detector, a
 * 60-second resend countdown and a one-shot resume listener, then inflates a landscape or portrait
 * layout and wires the buttons and text watchers. Tapping the code button asks
 * GameLoginVerifyCodeManager to send a code, and the manager answers through onGetCodeResult,
 * which starts the countdown and the detector that auto-fills the code field. The manager later
 * calls onLoginSuccess, which dismisses the dialog. The flags codeSent and countingDown are shared
 * by the timer, watchers and click handlers, and show() must run before loginButton exists for the
 * code watcher to toggle.
 */
package com.vivo.hybrid.game.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.account.base.BBKAccountManager;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.manager.GameOnAuthDialogHelper;
import com.vivo.hybrid.game.jsruntime.GameAccountManager2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.FixStateRecorder;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.realname.login.CountDownTimer29;
import com.vivo.hybrid.game.runtime.realname.login.GameLoginVerifyCodeManager;
import com.vivo.hybrid.game.runtime.realname.login.SimpleTextWatcher;
import com.vivo.hybrid.game.runtime.realname.login.VerifyCodeDetector;
import com.vivo.hybrid.game.runtime.realname.login.VerifyCodePresenter;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsEdittext;
import com.vivo.logging.LogUtils;

public class GameLoginVerifyCodeDialog extends AbstractGameOsBuilder implements View.OnClickListener, VerifyCodePresenter.ILoginCallBack {

    private static final String TAG = "VerifyCode-GameLoginVerifyCodeDialog";
    private Activity activity;

    private GameOsEdittext phoneEdit;
    private GameOsEdittext codeEdit;
    private TextView codeButton;

    /**
     * Counts down 60 s in 1 s ticks. It is cancelled on dismiss, and also when a different
     * 11-digit number is typed.
     */
    private CountDownTimer29 countDownTimer; // 重新获取验证码的倒计时
    private RelativeLayout closeView;
    /**
     * Only the value 1 is tested. It picks the fix-flow label for the login button and makes a
     * successful login notify FixStateRecorder. The label is read inside initViews during
     * construction.
     */
    private int fromType = 0; //来源类型
    /**
     * Filled only when the account manager reports a logged-in user. While it stays empty, the
     * mismatch toast in the phone watcher never shows.
     */
    private String boundPhone = ""; //当前绑定的手机
    private VButton loginButton; //登陆按钮

    /**
     * Called with the close view on close taps and with null on back presses. When it is unset,
     * neither action reports a click.
     */
    protected View.OnClickListener clickListener; //暴露给外面来设置

    private VerifyCodeDetector codeDetector;

    /**
     * Set true only after a successful send and never cleared, so later click reports still say a
     * code was sent.
     */
    private boolean codeSent; //是否已经发送了验证码
    /**
     * The phone watcher reads this to keep the code button disabled while a countdown is running.
     * Finish, dismiss and a changed number all clear it.
     */
    private boolean countingDown; //验证码倒计时是否进行中
    /**
     * Registered only when the user picks another login method. On the next resume it reports the
     * outcome and unregisters itself, so it fires once per registration.
     */
    private LifecycleListener resumeListener;

    public GameLoginVerifyCodeDialog(Activity context) {
        super(context);
        activity = context;
        codeDetector = new VerifyCodeDetector(context);
        countDownTimer = new CountDownTimer29(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (codeButton == null || activity == null) {
                    return;
                }
                // Adds one second so the display rounds up and starts at 60 rather than 59. For
                // example, 59,400 ms left gives 60,400, which is capped to 60,000, so 60 shows.
                // With 400 ms left, 1,400 / 1000 shows 1.
                codeButton.setText(String.format(activity.getString(R.string.game_login_verify_code_count_down),
                        Math.min(60 * 1000, millisUntilFinished + 1000) / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared before the null check, so the flag stays right even if the views are
                // already gone.
                countingDown = false;
                if (codeButton == null || activity == null) {
                    return;
                }
                codeButton.setText(R.string.game_login_verify_code_get_retry);
                codeButton.setEnabled(true);
            }
        };
        mDialogTag = TAG;
        resumeListener  = new LifecycleListener() {
            @Override
            public void onResume() {
                GameLoginVerifyCodeManager.getInstance().reportOtherLoginResult();
                GameRuntime.getInstance().removeLifecycleListener(resumeListener);
            }
        };
        initRealName();
        initViews();
    }

    /**
     * The layout is chosen by mIsLand. Both text fields get the same cursor tint, and all button
     * and dismiss handlers are attached before the view is set on the builder.
     */
    private void initViews() {
        if (mIsLand) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.game_login_verify_code_dialog_land, null);
        } else {
            mView = LayoutInflater.from(mContext).inflate(R.layout.game_login_verify_code_dialog, null);
        }
        phoneEdit = (GameOsEdittext) mView.findViewById(R.id.ll_login_phone_edit);
        codeEdit = (GameOsEdittext) mView.findViewById(R.id.ll_login_code_edit);
        codeButton = (TextView) mView.findViewById(R.id.ll_login_phone_code_get);
        closeView = mView.findViewById(R.id.verify_close);
        FontSizeUtils.limitFontSize(mContext, codeButton, 5);
        FontSizeUtils.limitFontSize(mContext, phoneEdit, 5);
        phoneEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        codeEdit.setEditTextCursorTint(ColorStateList.valueOf(Color.parseColor("#FAC800")), PorterDuff.Mode.SRC_IN);
        codeButton.setOnClickListener(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                    GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("3", codeSent,
                            !TextUtils.isEmpty(phoneEdit.getText()), !TextUtils.isEmpty(codeEdit.getText()));
                }
            }
        });
        // fromType is read here, at construction time.
        setPositiveButton(
                fromType == 1 ? R.string.game_login_verify_login_from_fix : R.string.game_login_verify_code_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VAlertDialog o = getDialog();
                        if (o != null) {
                            // Keeps the dialog open after the tap, so it stays up while
                            // verification runs. onLoginSuccess is what dismisses it.
                            o.setDialogDismissible(false);
                        }
                        Editable phoneNumEdit = phoneEdit.getText();
                        // Verifies only if the typed number equals the one the manager sent the
                        // code to. Otherwise it shows a toast and skips verification, using a
                        // separate tip string when the font level is 6 or above.
                        if (phoneNumEdit != null && TextUtils.equals(phoneNumEdit.toString(), GameLoginVerifyCodeManager.getInstance().getPhoneNum())) {
                            GameLoginVerifyCodeManager.getInstance().verifyCode(codeEdit.getText().toString());
                        } else { //如果让手机号有变更就不进行验证了。
                            if (FontSizeUtils.getFontLevel(mContext) >= 6) {
                                ToastUtils.makeToast(mContext, R.string.account_phone_changed_tips_big_font, Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeToast(mContext, R.string.account_phone_changed_tips, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reported in both branches, whether or not verification was attempted.
                        GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("1", codeSent,
                                !TextUtils.isEmpty(phoneEdit.getText()), !TextUtils.isEmpty(codeEdit.getText()));
                    }
                }
        );
        setNegativeButton(R.string.game_login_verify_code_other_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameAccountManager.toVivoAccountSystem(activity);
                GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("2", codeSent,
                        !TextUtils.isEmpty(phoneEdit.getText()), !TextUtils.isEmpty(codeEdit.getText()));
                // Registered before dismissing, so the result is reported when the game activity
                // resumes after the account screen.
                if (resumeListener != null) {
                    GameRuntime.getInstance().addLifecycleListener(resumeListener);
                }
                dismissDialog();
            }
        });
        setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops auto-fill and the countdown so neither touches views after dismiss. It
                // also marks the auth dialog status as 3.
                codeDetector.stopIfRunning();
                countDownTimer.cancel();
                countingDown = false;
                GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(3);
            }
        });
        setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (clickListener != null) {
                    clickListener.onClick(null);
                    GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("4", codeSent,
                            !TextUtils.isEmpty(phoneEdit.getText()), !TextUtils.isEmpty(codeEdit.getText()));
                }
            }
        });
        bindListeners();
        setView(mView);
        // Runs after setView on the inflated fields.
        setAdapterEditText();
    }

    @Override
    public VAlertDialog show() {
        LogUtils.logInfo(TAG, " show Success ");
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            // The positive button exists only once the dialog is shown. Until then loginButton is
            // null and the code watcher cannot enable or disable it.
            loginButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            FixStateRecorder.getInstance().onLoginDialogShow();
            // Status 1 here pairs with status 3 set in the dismiss listener.
            GameOnAuthDialogHelper.getInstance().setAuthDialogStatus(1);
            adapterEditText(phoneEdit, activity);
            adapterEditText(codeEdit, activity);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v == codeButton) {
            // The number is sent exactly as typed; the watcher has already required 11 characters
            // for the button to be enabled.
            GameLoginVerifyCodeManager.getInstance().getCode(phoneEdit.getText().toString(), false);
            codeButton.setText(R.string.game_login_verify_code_get_retry);
            // Disabled at once to block repeat taps. A failed send re-enables it in
            // onGetCodeResult, and a successful one leaves it to the timer's onFinish.
            codeButton.setEnabled(false);
            // codeSent still reflects earlier sends, because this request has not returned yet.
            GameLoginVerifyCodeManager.getInstance().reportLoginVerifyDialogClick("0", codeSent,
                    !TextUtils.isEmpty(phoneEdit.getText()), !TextUtils.isEmpty(codeEdit.getText()));
        }
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than 11 disables the code button and stops here. For example,
                // 10 digits leaves the button disabled and skips the toast.
                if (s == null || s.toString().length() != 11) {
                    codeButton.setEnabled(false);
                    return;
                }
                String phoneNum = s.toString();
                //如果手机号改变了，那么需要取消计时
                if (!TextUtils.equals(GameLoginVerifyCodeManager.getInstance().getPhoneNum(), phoneNum)) {
                    countDownTimer.cancel();
                    countingDown = false;
                    codeButton.setText(R.string.game_login_verify_code_get);
                }
                codeButton.setEnabled(!countingDown); //倒计时结束后开启发送验证码按钮
                // Shown on every edit that reaches 11 characters differing from the logged-in
                // number, not only once.
                if (!TextUtils.isEmpty(boundPhone) && !TextUtils.equals(boundPhone, phoneNum)) {
                    ToastUtils.makeToast(activity, R.string.game_login_verify_code_phone_hint, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The watcher is attached before this prefill, so setText runs it and can enable the code
        // button for an 11-digit bound number.
        if (GameAccountManager2.getInstance(activity).isLogin()) {
            boundPhone = BBKAccountManager.getInstance(activity).getPhonenum();
            phoneEdit.setText(boundPhone);
        }
        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s != null ? s.toString() : "";
                if (text.length() > 0) {
                    // Any typed or pasted character stops the detector, so a late auto-fill cannot
                    // overwrite what the user entered.
                    codeDetector.stopIfRunning();
                }
                // Login is enabled at 4 or more characters. For example, "123" keeps it disabled
                // and "1234" enables it.
                if (text.length() >= 4) {
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                } else {
                    if (loginButton != null) {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void onRiskVerify(boolean status) {
        if (getDialog() != null && getDialog().getBackgroundView() != null) {
            // While risk verification is active (status true) the dialog background is hidden, and
            // it is shown again when status is false.
            getDialog().getBackgroundView().setVisibility(status ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onVerifyCode() {
    }

    @Override
    public void onLoginSuccess() {
        LogUtils.logInfo(TAG, " onLoginSuccess ");
        // Dismisses first, which also stops the detector and timer through the dismiss listener,
        // then reports success.
        dismissDialog();
        GameLoginVerifyCodeManager.getInstance().reportLoginVerifySuccess(true, true);

        if (fromType == 1) {
            FixStateRecorder.getInstance().onLoginResult(false);
        }
    }

    @Override
    public void onGetCodeResult(boolean flag) {
        try {
            // On success it records the send, starts auto-fill, starts the countdown and unlocks
            // the code field. On failure it only re-enables the code button so the user can retry.
            if (flag) {
                codeSent = true;
                codeDetector.start(new VerifyCodeDetector.Callback() {
                    @Override
                    public Object onCallback(Object msg) {
                        // The detector message is cast to String. An empty token is ignored, and
                        // otherwise the cursor is placed after the filled code.
                        return fillCode((String) msg);
                    }

                    public Void fillCode(String token) {
                        if (!TextUtils.isEmpty(token) && codeEdit != null) {
                            codeEdit.setText(token);
                            codeEdit.setSelection(token.length());
                        }
                        return null;
                    }
                });
                countDownTimer.start();
                countingDown = true;
                codeEdit.setEnabled(true);
            } else {
                codeButton.setEnabled(true);
            }
        } catch (Exception e) {
            // Any exception while starting the detector or timer is logged, not thrown.
            LogUtils.logError(TAG, " onGetCodeResult error ", e);
        }
    }

}
