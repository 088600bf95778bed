/*
 * Runs the real-name verification dialogs that appear over a running game. These cover the
 * register and modify forms, the success confirmation, the tourist, indulgence, child-timeout and
 * time-up notices, the quit prompts, and the two-step account bind. Each show method first calls
 * isActive, which picks the host Activity and closes every held dialog when that host changes. The
 * show method then returns early if the same kind of dialog is already showing. Dialog instances
 * are kept in fields so that listeners, loading toggles and dismiss methods can reach them later.
 * Form input goes to RealNameManager, and its callback turns the loading state back off.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.dialog.IndulgeGameDialog;
import com.vivo.hybrid.game.dialog.RealnameBindDialog;
import com.vivo.hybrid.game.dialog.RealnameQuitHintDialog;
import com.vivo.hybrid.game.dialog.RealnameQuitWarnDialog;
import com.vivo.hybrid.game.dialog.TouristEnterDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.realname.utils.DesensitizeUtil;
import com.vivo.hybrid.game.runtime.realname.utils.UserInfoCheckUtil;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one instance per dialog kind in the fields below. Those fields are replaced on
 * each new show, and some are cleared to null when their dialog closes.
 */
public class RealNamePresenter {
    /**
     * Key of a stored boolean. Once it is set to true, later indulgence dialogs open with their
     * countdown disabled.
     */
    private static final String HAS_REAL_NAME_INDULGING_ENTER_COUNT = "has_real_name_indulging_enter_count";
    private static final String TAG = "RealNamePresenter";

    /**
     * Host for most dialogs. It is only assigned inside isActive, so it is valid only after a
     * successful isActive call.
     */
    private Activity mActivity;
    private RealnameRegisterDialog mRealnameRegisterDialog;
    private RealnameRegisterConfirmDialog mRealnameRegisterConfirmDialog;
    private TouristEnterDialog mRealnameTouristEnterDialog;
    private IndulgeGameDialog mRealnameIndulgingEnterDialog;
    private RealnameQuitWarnDialog mRealnameQuitWarnDialog;
    private RealnameQuitHintDialog mRealnameQuitHintDialog;
    private RealnameTimeUpDialog mRealnameTimeUpDialog;
    private RealnameBindAccountDialog mRealnameBindAccountDialog;
    private RealnameBindDialog mRealnameBindVerifyDialog;
    /**
     * Read once at construction. Its device orientation is passed to every dialog that takes one.
     */
    private AppInfo mAppInfo;
    /**
     * Marks whether a button of the current bind-verify dialog has been clicked. It is reset to
     * false on each show and set to true after any click. As a result, "is_first" is reported as
     * "1" only for the first click per display.
     */
    private boolean mBindVerifyHasClicked = false;

    /**
     * Reads AppInfo from GameRuntime at construction time. The runtime must already hold it,
     * because later show methods call getDeviceOrientation on it.
     */
    public RealNamePresenter() {
        mAppInfo = GameRuntime.getInstance().getAppInfo();
    }

    /**
     * Shows the tourist-entry notice with the given message and reports one show event. Its
     * confirm button dismisses the dialog and sends two click events.
     */
    public void showRealnameTouristEnterDialog(String message) {
        if(!isActive()) return;
        // The wrapper is not a Dialog itself, so the duplicate check goes through getDialog() and
        // treats a missing inner dialog as not showing.
        if (mRealnameTouristEnterDialog != null
                && mRealnameTouristEnterDialog.getDialog() != null
                && mRealnameTouristEnterDialog.getDialog().isShowing()) {
            return;
        }

        // The app id is captured at show time for the first click event. The second click event
        // reads it again at click time.
        final String pkgName = GameRuntime.getInstance().getAppId();
        mRealnameTouristEnterDialog = new TouristEnterDialog(mActivity, message);
        mRealnameTouristEnterDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRealnameTouristEnterDialog.dismiss();
                // Clearing the field lets the next call build a fresh dialog instead of reusing a
                // dismissed one.
                mRealnameTouristEnterDialog = null;

                Map<String, String> maps = new HashMap<String, String>();
                maps.put("package", pkgName);
                GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00137|068", maps, false);
                Map<String, String> maps68 = new HashMap<>();
                maps68.put("package", GameRuntime.getInstance().getAppId());
                Source source = GameRuntime.getInstance().getStartSource();
                // The start source may be null. In that case source_pkg and source_type are left
                // out of the map rather than failing.
                if (source != null) {
                    maps68.put("source_pkg", source.getPackageName());
                    maps68.put("source_type", source.getType());
                }
                // pop_type "2" marks this dialog inside the shared "00385|068" event. The
                // indulgence dialog sends "0" and the child-timeout dialog sends "1".
                maps68.put("pop_type", "2");
                maps68.put("btn_name", "0");
                GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00385|068", maps68, false);
            }
        });
        mRealnameTouristEnterDialog.show();

        Map<String, String> map = new HashMap<String, String>();
        map.put("package", pkgName);
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00127|068", map, false);
    }

    /**
     * 强制实名的弹窗，跟实名注册的弹窗内容一致。
     */
    public void showForceRegisterDialog(View.OnClickListener listener) {
        // Users with no open ID get the device statement, and all other users get the land
        // statement.
        String registerStatement = getString(isDeviceUser() ? R.string.realname_device_register_statement
                : R.string.realname_register_statement_land);
        // Passes isForce=true and isTouristTimeout=false. The listener becomes the back-press
        // action and, after the user exits, is handed on to the quit hint dialog.
        showRealnameRegisterDialog(getString(R.string.supplementary_information_on_realname),
                getString(R.string.dear_game_user), registerStatement, false, true, null, listener);
    }

    /**
     * True when the current account's open ID is null or empty. TextUtils.isEmpty covers both
     * cases.
     */
    private boolean isDeviceUser() {
        return TextUtils.isEmpty(GameAccountManager.getOpenId(GameRuntime.getInstance().getActivity()));
    }

    /**
     * 弱实名的弹窗，跟实名注册的弹窗内容一致。
     */
    public void showWeakRegisterDialog(DialogInterface.OnDismissListener onDismissListener) {
        // Not forced, so exiting only closes the form and then calls onDismissListener. No quit
        // hint follows.
        String registerStatement = getString(isDeviceUser() ? R.string.realname_device_register_statement
                : R.string.realname_register_statement_land);
        showRealnameRegisterDialog(getString(R.string.supplementary_information_on_realname),
                getString(R.string.dear_game_user), registerStatement, false, false,
                onDismissListener, null);
    }

    /**
     * 游客模式超时的弹窗，可拒绝并退出。
     */
    public void showTouristsTimeoutDialog() {
        // The tourist-timeout flag turns the cancel button into reject-and-exit, which ends the
        // origin activity. No listeners are attached.
        showRealnameRegisterDialog(getString(R.string.guest_mode_end), getString(R.string.dear_game_user),
                getString(R.string.reject_and_exit_hint), true, false, null, null);
    }

    /**
     * @param title 标题
     * @param statementText 声明正文
     */
    public void showRealnameRegisterDialog(String title, String headerText, String statementText,
                                     final boolean isTouristTimeout, final boolean isForce,
                                     DialogInterface.OnDismissListener onDismissListener,
                                     View.OnClickListener onBackPressedListener) {
        // Shared builder behind the forced, weak and tourist-timeout register dialogs.
        // isTouristTimeout and isForce decide the exit path and the flags sent in reports.
        if(!isActive()) return;
        // While a register or modify form is showing, any new request is dropped, even one with
        // different text, because both use the same field.
        if (mRealnameRegisterDialog != null && mRealnameRegisterDialog.isShowing()) {
            return;
        }
        LogUtils.logInfo(TAG, "showRealnameRegisterDialog...");
        mRealnameRegisterDialog = new RealnameRegisterDialog(mActivity, mAppInfo.getDeviceOrientation());
        mRealnameRegisterDialog.setIsTouristTimeout(isTouristTimeout);
        mRealnameRegisterDialog.setTitleText(title);
        mRealnameRegisterDialog.setHeaderText(headerText);
        mRealnameRegisterDialog.setStatementText(statementText);
        mRealnameRegisterDialog.setRemind(getString(R.string.realname_register_remind));
        mRealnameRegisterDialog.setConfirmText(getString(R.string.dialog_confirm));
        // May be null. This happens for the weak and tourist-timeout variants.
        mRealnameRegisterDialog.setBackPressedAction(onBackPressedListener);
        mRealnameRegisterDialog.setOnConfirmListener(new RealnameRegisterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(final View v, final String name, final String idNumber) {
                // The click is reported before validation, so rejected submissions are counted
                // too. The tourist-timeout flag is sent as is_experience.
                reportRegisterDialogClick(getString(R.string.dialog_confirm), 0,
                        mRealnameRegisterDialog.isTaped(), isTouristTimeout, isForce, false);
                // The name is checked first, then the ID. Each failure shows a toast and returns,
                // so the form stays open for correction.
                if (!UserInfoCheckUtil.checkUserName(name)) {
                    ToastUtils.makeToast(GameRuntime.getInstance().getActivity(),
                            R.string.please_enter_realname, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The empty check runs before toLowerCase so a null ID never reaches it. Only the
                // check uses the lowercased value; addRealName gets the ID as typed.
                if (TextUtils.isEmpty(idNumber) || !UserInfoCheckUtil.checkUserID(idNumber.toLowerCase())) {
                    ToastUtils.makeToast(GameRuntime.getInstance().getActivity(),
                            R.string.enter_valid_id_number_warn, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading is turned on and the button disabled before the request, which blocks
                // repeated submissions while one is in flight.
                showRegisterLoading(true);
                v.setClickable(false);
                RealNameManager.getInstance().addRealName(idNumber, name, isTouristTimeout,
                        new OnRealNameCallback() {
                            @Override
                            public void onRealName(boolean isSuccess) {
                                // The button is re-enabled only on failure, so the user can retry.
                                // After success it stays disabled.
                                if (!isSuccess) {
                                    v.setClickable(true);
                                }
                                showRegisterLoading(false);
                            }
                        });
            }
        });
        // Only the tourist-timeout variant sets a cancel label. The other variants keep the
        // dialog's default.
        if(isTouristTimeout){
            mRealnameRegisterDialog.setCancleText(getString(R.string.reject_and_exit));
        }
        mRealnameRegisterDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tourist timeout reports the click (position 1) and finishes the origin activity.
                // Otherwise the form is dismissed first: a forced flow then opens the quit hint,
                // and a weak flow calls the listener with a null DialogInterface, so listeners
                // must not rely on that argument.
                if(isTouristTimeout){
                    reportRegisterDialogClick(getString(R.string.reject_and_exit), 1,
                            mRealnameRegisterDialog.isTaped(), isTouristTimeout, isForce, false);
                    finish();
                } else {
                    dismissRealnameRegisterDialog();
                    if(isForce) {
                        showRealnameQuitHintDialog(onBackPressedListener);
                    } else {
                        if(onDismissListener != null) {
                            onDismissListener.onDismiss(null);
                        }
                    }
                }
            }
        });

        // The show is reported only after show() returns, and only for forms that passed the
        // active and duplicate checks.
        mRealnameRegisterDialog.show();
        reportRegisterDialogShow(isTouristTimeout, isForce, false);
        // Only forced and tourist-timeout forms report state 0 to RealNameManager. Weak forms do
        // not.
        if(isForce || isTouristTimeout) {
            RealNameManager.getInstance().onStateChange(0);
        }
    }

    /**
     * Forced modify form. Exiting it leads to the modify quit hint.
     */
    public void showForceModifyDialog() {

        // Device users, meaning those with no open ID, get the second modify statement.
        String modifyStatement = getString(isDeviceUser() ? R.string.realname_modify_statement2
                : R.string.realname_modify_statement);
        modifyRealnameRegisterDialog(getString(R.string.modify_information_on_realname),
                modifyStatement, true);
    }

    /**
     * Weak modify form. Exiting it just closes the form.
     */
    public void showWeakModifyDialog() {

        String modifyStatement = getString(isDeviceUser() ? R.string.realname_modify_statement2
                : R.string.realname_modify_statement);
        modifyRealnameRegisterDialog(getString(R.string.modify_information_on_realname),
                modifyStatement, false);
    }

    /**
     * @param title 标题
     * @param statementText 声明正文
     */
    public void modifyRealnameRegisterDialog(String title, String statementText, boolean isForce) {
        // Same form as registration but without a header text, with a fixed cancel label, and with
        // reports sent with is_modify=1 and is_experience=0.
        if(!isActive()) return;
        if (mRealnameRegisterDialog != null && mRealnameRegisterDialog.isShowing()) {
            return;
        }
        mRealnameRegisterDialog = new RealnameRegisterDialog(mActivity, mAppInfo.getDeviceOrientation());
        mRealnameRegisterDialog.setTitleText(title);
        mRealnameRegisterDialog.setStatementText(statementText);
        mRealnameRegisterDialog.setRemind(getString(R.string.realname_register_remind));
        mRealnameRegisterDialog.setConfirmText(getString(R.string.dialog_confirm));
        mRealnameRegisterDialog.setCancleText(getString(R.string.quit_dialog_cancel));
        mRealnameRegisterDialog.setOnConfirmListener(new RealnameRegisterDialog.OnConfirmListener() {
            @Override
            public void onConfirm(final View v, final String name, final String idNumber) {

                reportRegisterDialogClick(getString(R.string.dialog_confirm), 0,
                        mRealnameRegisterDialog.isTaped(), false, isForce, true);
                if (!UserInfoCheckUtil.checkUserName(name)) {
                    ToastUtils.makeToast(GameRuntime.getInstance().getActivity(),
                            R.string.please_enter_realname, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(idNumber) || !UserInfoCheckUtil.checkUserID(idNumber.toLowerCase())) {
                    ToastUtils.makeToast(GameRuntime.getInstance().getActivity(),
                            R.string.enter_valid_id_number_warn, Toast.LENGTH_SHORT).show();
                    return;
                }
                showRegisterLoading(true);
                v.setClickable(false);
                // Uses the five-argument addRealName overload with fixed flags. The
                // tourist-timeout path is not involved here.
                RealNameManager.getInstance().addRealName(idNumber, name, true, false,
                        new OnRealNameCallback() {
                            @Override
                            public void onRealName(boolean isSuccess) {
                                // On failure the button is re-enabled. On success any status check
                                // held by RealNameManager is cleared before loading is turned off.
                                if (!isSuccess) {
                                    v.setClickable(true);
                                } else if(RealNameManager.getInstance().getRealNameStatusCheck() != null){
                                    // 修改实名成功后清除状态检查
                                    RealNameManager.getInstance().getRealNameStatusCheck().statusClear();
                                }
                                showRegisterLoading(false);
                            }
                        });
            }
        });
        // The form is always dismissed first. Only the forced variant then shows the modify quit
        // hint.
        mRealnameRegisterDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRealnameRegisterDialog();
                if (isForce) {
                    showRealnameModifyQuitHintDialog();
                }
            }
        });

        mRealnameRegisterDialog.show();
        reportRegisterDialogShow(false, isForce, true);
        // Unlike the register builder, only the forced variant reports state 0.
        if(isForce) {
            RealNameManager.getInstance().onStateChange(0);
        }
    }

    /**
     * Sends each boolean as "1" or "0". isExperience carries the tourist-timeout flag from the
     * register builder.
     */
    private void reportRegisterDialogShow(boolean isExperience, boolean isForce, boolean isModify) {

        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        maps.put("pop_type", String.valueOf(isForce ? 1 : 0));
        maps.put("is_modify", String.valueOf(isModify ? 1 : 0));
        maps.put("is_experience", String.valueOf(isExperience ? 1 : 0));
        LogUtils.logInfo("RealName_DD", "reportRegisterDialogShow:" + maps.toString());
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00124|068", maps, false);
    }

    /**
     * which is the button position: 0 for confirm and 1 for reject-and-exit. isTaped comes from
     * the form via isTaped().
     */
    private void reportRegisterDialogClick(String name, int which, boolean isTaped,
                                           boolean isExperience, boolean isForce, boolean isModify) {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        maps.put("pop_type", String.valueOf(isForce ? 1 : 0));
        maps.put("is_modify", String.valueOf(isModify ? 1 : 0));
        maps.put("is_experience", String.valueOf(isExperience ? 1 : 0));
        maps.put("btn_name", name);
        maps.put("btn_position", String.valueOf(which));
        maps.put("is_taped", String.valueOf(isTaped ? 1 : 0));
        LogUtils.logInfo("RealName_DD", "reportRegisterDialogClick:" + maps.toString());
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00220|068", maps, false);
    }

    /**
     * Called when the success confirmation dialog is shown. It carries the experience and modify
     * flags passed to it.
     */
    private void reportRegisterSuccessShow(boolean isExperience, boolean isModify) {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        maps.put("is_modify", String.valueOf(isModify ? 1 : 0));
        maps.put("is_experience", String.valueOf(isExperience ? 1 : 0));
        LogUtils.logInfo("RealName_DD", "reportRegisterSuccessShow:" + maps.toString());
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00125|068", maps, false);
    }

    /**
     * Does nothing unless the register form exists and is showing, so a callback that arrives
     * after the form has closed has no effect.
     */
    public void showRegisterLoading(boolean show) {

        if (mRealnameRegisterDialog != null && mRealnameRegisterDialog.isShowing()) {
            mRealnameRegisterDialog.showLoading(show);
        }
    }

    /**
     * The field is nulled only when the dialog was showing. A dismissed but still referenced
     * instance is left in place, which the isShowing-based duplicate checks tolerate.
     */
    public void dismissRealnameRegisterDialog() {
        if(!isActive()) return;
        if (mRealnameRegisterDialog != null && mRealnameRegisterDialog.isShowing()) {
            mRealnameRegisterDialog.dismiss();
            mRealnameRegisterDialog = null;
        }
    }

    /**
     * Closes the shared quit hint, whether it is the register or modify variant, and drops the
     * reference so the next show builds a new one.
     */
    public void dismissRealNameQuitHintDialog() {
        if(!isActive()) return;
        if (mRealnameQuitHintDialog != null) {
            dismissDialog(mRealnameQuitHintDialog.getDialog());
            mRealnameQuitHintDialog = null;
        }
    }

    /**
     * Success confirmation after registration or modification. The name and ID pass through
     * DesensitizeUtil before they are displayed.
     */
    public void showRealnameRegisterConfirmDialog(final boolean isAdult,
                                                  String regName, boolean isExperience,
                                                  String regID, boolean isModify) {
        if(!isActive()) return;
        if (mRealnameRegisterConfirmDialog != null && mRealnameRegisterConfirmDialog.isShowing()) {
            return;
        }
        mRealnameRegisterConfirmDialog = new RealnameRegisterConfirmDialog(mActivity, mAppInfo.getDeviceOrientation());
        mRealnameRegisterConfirmDialog.setTitleText(getString(R.string.realname_authentication));
        mRealnameRegisterConfirmDialog.setStatementText(getString(R.string.realname_authentication_statement));
        mRealnameRegisterConfirmDialog.setRemind(getString(R.string.authentication_success));
        mRealnameRegisterConfirmDialog.setRegName(DesensitizeUtil.left(regName, 1));
        mRealnameRegisterConfirmDialog.setRegId(DesensitizeUtil.around(regID, 1, 1));
        mRealnameRegisterConfirmDialog.setConfirmText(getString(R.string.dialog_confirm));
        // The confirm and exit buttons both just dismiss and clear the field. The follow-up work
        // happens in the dismiss listener.
        mRealnameRegisterConfirmDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRealnameRegisterConfirmDialog.dismiss();
                mRealnameRegisterConfirmDialog = null;
            }
        });
        mRealnameRegisterConfirmDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRealnameRegisterConfirmDialog.dismiss();
                mRealnameRegisterConfirmDialog = null;
            }
        });
        // Runs on every dismissal, whether from either button or by other means. It refreshes the
        // stored real-name info with the isAdult value given at show time.
        mRealnameRegisterConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RealNameManager.getInstance().refreshRealNameInfo(isAdult);
            }
        });
        mRealnameRegisterConfirmDialog.show();
        // Reported after show, using the flags the caller passed in.
        reportRegisterSuccessShow(isExperience, isModify);
    }

    /**
     * Shows the indulgence notice with desc. Its confirm reports a click with pop_type "0".
     */
    public void showRealnameIndulgingEnterDialog(String desc) {
        if(!isActive()) return;
        if (mRealnameIndulgingEnterDialog != null
                && mRealnameIndulgingEnterDialog.getDialog() != null
                && mRealnameIndulgingEnterDialog.getDialog().isShowing()) {
            return;
        }

        mRealnameIndulgingEnterDialog = new IndulgeGameDialog(mActivity, desc);
        mRealnameIndulgingEnterDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null check so that a second tap after the field has been cleared does not fail.
                if(mRealnameIndulgingEnterDialog != null) {
                    mRealnameIndulgingEnterDialog.dismiss();
                    mRealnameIndulgingEnterDialog = null;
                }
                Map<String, String> maps = new HashMap<>();
                maps.put("package", GameRuntime.getInstance().getAppId());
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    maps.put("source_pkg", source.getPackageName());
                    maps.put("source_type", source.getType());
                }
                maps.put("pop_type", "0");
                maps.put("btn_name", "0");
                GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                        "00385|068", maps, false);
            }
        });
        // Only the first display ever, tracked by the stored flag, runs the countdown. show()
        // comes before restartCountdown(), and the flag is written afterwards. Every later display
        // disables the countdown before showing.
        if (MMKVUtils.getRealNameIndulgingEnterCountMMKV().getBoolean(HAS_REAL_NAME_INDULGING_ENTER_COUNT)) {
            mRealnameIndulgingEnterDialog.setCountdownEnabled(false);
            mRealnameIndulgingEnterDialog.show();
        } else {
            mRealnameIndulgingEnterDialog.show();
            mRealnameIndulgingEnterDialog.restartCountdown();
            MMKVUtils.getRealNameIndulgingEnterCountMMKV().putBoolean(HAS_REAL_NAME_INDULGING_ENTER_COUNT, true);
        }
    }

    /**
     * Child-timeout warning with the given timeout text. Its confirm reports pop_type "1" and then
     * ends the origin activity.
     */
    public void showChildTimeoutDialog(String timeout) {
        if(!isActive()) return;
        if (mRealnameQuitWarnDialog != null
                && mRealnameQuitWarnDialog.getDialog() != null
                && mRealnameQuitWarnDialog.getDialog().isShowing()) {
            return;
        }

        mRealnameQuitWarnDialog = new RealnameQuitWarnDialog(mActivity, timeout);
        mRealnameQuitWarnDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRealnameQuitWarnDialog != null){
                    mRealnameQuitWarnDialog.dismiss();
                    mRealnameQuitWarnDialog = null;
                }
                Map<String, String> maps = new HashMap<>();
                maps.put("package", GameRuntime.getInstance().getAppId());
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    maps.put("source_pkg", source.getPackageName());
                    maps.put("source_type", source.getType());
                }
                maps.put("pop_type", "1");
                maps.put("btn_name", "0");
                GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                        "00385|068", maps, false);

                // 弹窗消失后just quit
                finish();
            }
        });
        mRealnameQuitWarnDialog.show();
        // Show event sent with no parameters, followed by state 0 to RealNameManager.
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(), "00126|068", null, false);
        RealNameManager.getInstance().onStateChange(0);
    }

    /**
     * Quit prompt after the user leaves a forced register form. Confirm reopens that form with the
     * same backListener, so exit → hint → confirm → form can repeat until the user submits or
     * quits.
     */
    public void showRealnameQuitHintDialog(View.OnClickListener backListener) {
        if(!isActive()) return;
        if (mRealnameQuitHintDialog != null
                && mRealnameQuitHintDialog.getDialog() != null
                && mRealnameQuitHintDialog.getDialog().isShowing()) {
            return;
        }

        mRealnameQuitHintDialog = new RealnameQuitHintDialog(mActivity);
        mRealnameQuitHintDialog.setTitle(getString(R.string.reject_realname_ver));
        mRealnameQuitHintDialog.setStatementText(getString(R.string.reject_and_exit_statement));
        mRealnameQuitHintDialog.setCancleText(getString(R.string.reject_and_exit));
        mRealnameQuitHintDialog.setConfirmText(getString(R.string.go_to_authentication));
        mRealnameQuitHintDialog.setBackPressedAction(backListener);
        // Cancel does not dismiss the dialog or clear the field. It reports position 0 and then
        // finishes the origin activity.
        mRealnameQuitHintDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportQuitHintClick(getString(R.string.reject_and_exit), 0, false);
                // 弹窗消失后just quit
                finish();
            }
        });
        mRealnameQuitHintDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is closed before the register form opens, because both flows call
                // isActive and the form builder skips nothing here.
                if(mRealnameQuitHintDialog != null) {
                    mRealnameQuitHintDialog.dismiss();
                    mRealnameQuitHintDialog = null;
                }
                reportQuitHintClick(getString(R.string.go_to_authentication), 1, false);
                // 跳转到实名注册弹窗
                showForceRegisterDialog(backListener);
            }
        });
        // The show is reported before setupDialog and show run, so the event is sent even though
        // display happens afterwards.
        reportQuitHintShow(false);
        mRealnameQuitHintDialog.setupDialog();
        mRealnameQuitHintDialog.show();
    }

    /**
     * Modify variant of the quit prompt. It shares mRealnameQuitHintDialog with the register
     * variant, so only one of the two can show at a time.
     */
    public void showRealnameModifyQuitHintDialog() {
        if(!isActive()) return;
        if (mRealnameQuitHintDialog != null
                && mRealnameQuitHintDialog.getDialog() != null
                && mRealnameQuitHintDialog.getDialog().isShowing()) {
            return;
        }

        mRealnameQuitHintDialog = new RealnameQuitHintDialog(mActivity);
        mRealnameQuitHintDialog.setTitle(getString(R.string.reject_modify_realname_ver));
        mRealnameQuitHintDialog.setStatementText(getString(R.string.reject_modify_and_exit_statement));
        mRealnameQuitHintDialog.setCancleText(getString(R.string.reject_and_exit));
        mRealnameQuitHintDialog.setConfirmText(getString(R.string.reject_modify_confirm));
        mRealnameQuitHintDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportQuitHintClick(getString(R.string.reject_and_exit), 0, true);
                // 弹窗消失后just quit
                finish();
            }
        });
        // Confirm closes the hint and reopens the forced modify form. Cancel finishes the origin
        // activity.
        mRealnameQuitHintDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRealnameQuitHintDialog != null) {
                    mRealnameQuitHintDialog.dismiss();
                    mRealnameQuitHintDialog = null;
                }
                reportQuitHintClick(getString(R.string.go_to_authentication), 1, true);
                // 跳转到实名修改弹窗
                showForceModifyDialog();
            }
        });
        // Reported with is_modify=1 to set it apart from the register variant's event.
        reportQuitHintShow(true);
        mRealnameQuitHintDialog.setupDialog();
        mRealnameQuitHintDialog.show();
    }

    /**
     * Show event for both quit prompts. They differ only in is_modify.
     */
    private void reportQuitHintShow(boolean isModify) {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        maps.put("is_modify", String.valueOf(isModify ? 1 : 0));
        LogUtils.logInfo("RealName_DD", "reportQuitHintShow:" + maps.toString());
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00221|068", maps, false);
    }

    /**
     * which is 0 for reject-and-exit and 1 for the confirm button. isModify tells the two prompts
     * apart.
     */
    private void reportQuitHintClick(String name, int which, boolean isModify) {
        Map<String, String> maps = new HashMap<>();
        maps.put("package", GameRuntime.getInstance().getAppId());
        maps.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
        maps.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        maps.put("is_modify", String.valueOf(isModify ? 1 : 0));
        maps.put("btn_name", name);
        maps.put("btn_position", String.valueOf(which));
        LogUtils.logInfo("RealName_DD", "reportQuitHintClick:" + maps.toString());
        GameReportHelper.reportSingle(GameRuntime.getInstance().getActivity(),
                "00222|068", maps, false);
    }

    /**
     * Returns true only when a new dialog was shown. It returns false when no host is active or
     * one is already showing. The dialog is built on GameRuntime's activity rather than mActivity,
     * and dismissDelay is started right after show.
     */
    public boolean showRealnameTimeUpDialog(String timeRemainDesc) {
        if(!isActive()) return false;
        if(mRealnameTimeUpDialog != null && mRealnameTimeUpDialog.isShowing()) {
            return false;
        }
        mRealnameTimeUpDialog = new RealnameTimeUpDialog(GameRuntime.getInstance().getActivity(),
                mAppInfo.getDeviceOrientation(), GameRuntime.getInstance().getAppId());
        mRealnameTimeUpDialog.setHeaderText(getString(R.string.time_reminder));
        mRealnameTimeUpDialog.setStatementText(timeRemainDesc);
        mRealnameTimeUpDialog.show();
        mRealnameTimeUpDialog.dismissDelay();
        return true;
    }

    /**
     * First bind step. It needs RealNameInfo from RealNameManager and returns false without
     * showing anything when that info is null.
     */
    public boolean showRealNameBindAccountDialog() {
        if(!isActive()) return false;
        if (mRealnameBindAccountDialog != null
                && mRealnameBindAccountDialog.isShowing()) {
            return false;
        }
        RealNameInfo realNameInfo = RealNameManager.getInstance().getRealNameInfo();
        if (realNameInfo == null) {
            return false;
        }

        mRealnameBindAccountDialog = new RealnameBindAccountDialog(GameRuntime.getInstance()
                .getActivity(), mAppInfo.getDeviceOrientation());
        mRealnameBindAccountDialog.setUserInfo(realNameInfo.getVerifyMaskedRealName(), realNameInfo.getMaskedIdCard());
        // Opens the verify step before dismissing this dialog. The field is then cleared, so a
        // later call can show the account dialog again.
        mRealnameBindAccountDialog.setOnConfirmListener(v -> {
            showRealNameBindVerifyDialog();
            dismissDialog(mRealnameBindAccountDialog);
            mRealnameBindAccountDialog = null;
            // 上报
            HashMap<String, String> map = new HashMap<>();
            map.put("btn_name", "0");
            GameReportHelper.reportSingleWithBasic("00477|068", map, false);
        });

        // Cancel switches to the forced register form. That form's back action reopens this
        // account dialog and closes both the form and any quit hint, so the back key returns the
        // user to the bind choice.
        mRealnameBindAccountDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForceRegisterDialog(view -> {
                    showRealNameBindAccountDialog();
                    dismissRealnameRegisterDialog();
                    dismissRealNameQuitHintDialog();
                });

                dismissDialog(mRealnameBindAccountDialog);
                mRealnameBindAccountDialog = null;

                // 上报
                HashMap<String, String> map = new HashMap<>();
                map.put("btn_name", "1");
                GameReportHelper.reportSingleWithBasic("00477|068", map, false);
            }
        });

        mRealnameBindAccountDialog.show();
        // 上报
        GameReportHelper.reportSingleWithBasic("00476|068", null, false);
        return true;
    }

    /**
     * Second bind step. It shows the masked name and number and submits the typed code together
     * with the bizId from the same RealNameInfo.
     */
    public boolean showRealNameBindVerifyDialog() {
        if(!isActive()) return false;
        if (mRealnameBindVerifyDialog != null
                && mRealnameBindVerifyDialog.getDialog() != null
                && mRealnameBindVerifyDialog.getDialog().isShowing()) {
            return false;
        }

        RealNameInfo realNameInfo = RealNameManager.getInstance().getRealNameInfo();
        if (realNameInfo == null) {
            return false;
        }

        mRealnameBindVerifyDialog = new RealnameBindDialog(GameRuntime.getInstance().getActivity(), realNameInfo.getVerifyMaskedRealName(), realNameInfo.getRealNameNum());
        // Loading is shown without clearing the input. The bind result is expected to arrive via
        // modifyBindVerifyViewState or one of the dismiss methods.
        mRealnameBindVerifyDialog.setOnConfirmListener(v -> {
            modifyBindVerifyViewState(true, false);
            RealNameBizHelper realNameBizHelper = RealNameManager.getInstance().getRealNameBizHelper();
            if (realNameBizHelper != null && realNameInfo != null) {
                realNameBizHelper.bindRealNameInfo(mRealnameBindVerifyDialog.getInputText(), realNameInfo.getBizId());
            }

            // 上报
            HashMap<String, String> map = new HashMap<>();
            // Sends "1" only while no button of this display has been clicked yet.
            map.put("is_first", !mBindVerifyHasClicked ? "1" : "0");
            map.put("btn_name", "0");
            GameReportHelper.reportSingleWithBasic("00479|068", map, false);
            mBindVerifyHasClicked = true;
        });

        mRealnameBindVerifyDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes to the account dialog first, then this dialog is closed through the
                // isActive-checked path.
                showRealNameBindAccountDialog();
                dismissBindVerifyDialog();

                // 上报
                HashMap<String, String> map = new HashMap<>();
                map.put("is_first", !mBindVerifyHasClicked ? "1" : "0");
                map.put("btn_name", "1");
                GameReportHelper.reportSingleWithBasic("00479|068", map, false);
                mBindVerifyHasClicked = true;
            }
        });

        // The click flag is reset after show, so is_first starts at "1" for this display.
        mRealnameBindVerifyDialog.show();
        // 初始化点击
        mBindVerifyHasClicked = false;
        // 上报
        GameReportHelper.reportSingleWithBasic("00478|068", null, false);
        return true;
    }

    /**
     * Closes and drops the verify dialog, but only when isActive finds a host.
     */
    public void dismissBindVerifyDialog() {
        if(!isActive()) return;
        if (mRealnameBindVerifyDialog != null) {
            mRealnameBindVerifyDialog.dismissDialog();
            mRealnameBindVerifyDialog = null;
        }
    }

    /**
     * Same as dismissBindVerifyDialog but without isActive. dismissDialog() uses it because
     * isActive itself calls dismissDialog(), and going through isActive from there would re-enter
     * it.
     */
    public void dismissBindVerifyDialogHard() {
        if(mRealnameBindVerifyDialog == null) return;
        mRealnameBindVerifyDialog.dismissDialog();
        mRealnameBindVerifyDialog = null;
    }

    /**
     * Changes the verify dialog only while it is showing. isShowLoading toggles the spinner and
     * isClear empties the input, so a failed bind can reset the field for another try.
     */
    public void modifyBindVerifyViewState(boolean isShowLoading, boolean isClear) {
        if(!isActive()) return;
        if (mRealnameBindVerifyDialog != null
                && mRealnameBindVerifyDialog.getDialog() != null
                && mRealnameBindVerifyDialog.getDialog().isShowing()) {
            mRealnameBindVerifyDialog.setLoadingVisible(isShowLoading);
            if (isClear) {
                mRealnameBindVerifyDialog.clearInput();
            }
        }
    }

    /**
     * Closes every held dialog without an isActive check. Most fields keep their references, and
     * the isShowing-based duplicate checks let later calls build new instances. Only the bind
     * verify field is cleared here.
     */
    public void dismissDialog() {
        if(mRealnameTouristEnterDialog != null) {
            dismissDialog(mRealnameTouristEnterDialog.getDialog());
        }

        dismissDialog(mRealnameRegisterConfirmDialog);
        dismissDialog(mRealnameRegisterDialog);

        if(mRealnameIndulgingEnterDialog != null) {
            dismissDialog(mRealnameIndulgingEnterDialog.getDialog());
        }

        if(mRealnameQuitWarnDialog != null) {
            dismissDialog(mRealnameQuitWarnDialog.getDialog());
        }

        dismissDialog(mRealnameTimeUpDialog);

        if (mRealnameQuitHintDialog != null) {
            dismissDialog(mRealnameQuitHintDialog.getDialog());
        }

        dismissDialog(mRealnameBindAccountDialog);
        dismissBindVerifyDialogHard();
    }

    /**
     * Null-safe helper used for the dialog fields and the wrappers' inner dialogs.
     */
    private void dismissDialog(Dialog dialog) {
        if(dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * 详情页或游戏页面是否处于可显示弹窗的状态
     *
     * @return 找到可用的Activity时返回true
     */
    private boolean isActive() {
        // The detail page wins only when rendering is not offscreen and the game is not in front.
        // When the game is in front, the origin activity is used. Any host that is finishing or
        // destroyed is rejected.
        FaqRealNamePresenter faqRealNamePresenter = FaqRealNamePresenter.getInstance();
        Activity detailActivity = faqRealNamePresenter.getDetailActivity();
        if (!GameRuntime.getInstance().isOffscreenRenderMode()
                && !GameRuntime.getInstance().isGameFrontRunning()
                && detailActivity != null
                && !detailActivity.isFinishing()
                && !detailActivity.isDestroyed()) {
            // 宿主Activity变化时先关闭旧弹窗
            if (mActivity != detailActivity) {
                // When the host changes, for example from the detail page to the game once the
                // game comes to the front, dialogs built on the old activity are closed before
                // mActivity is switched.
                dismissDialog();
            }
            mActivity = detailActivity;
            return true;
        }
        // Only reached when the detail-page branch failed. It also returns false in offscreen
        // render mode while the game is not in front.
        Activity originActivity = GameRuntime.getInstance().getOriginActivity();
        if(GameRuntime.getInstance().isGameFrontRunning() && originActivity != null
                && !originActivity.isFinishing()
                && !originActivity.isDestroyed()) {
            if (mActivity != originActivity) {
                dismissDialog();
            }
            mActivity = originActivity;
            return true;
        }
        return false;
    }

    /**
     * Always finishes the origin activity, even when dialogs are hosted on the detail page. It
     * does nothing if there is no origin activity.
     */
    private void finish() {
        Activity originActivity = GameRuntime.getInstance().getOriginActivity();
        if(originActivity != null) {
            originActivity.finish();
        }
    }

    /**
     * Resolves strings through GameRuntime's current activity rather than mActivity, so it works
     * before any isActive call has set a host.
     */
    private String getString(int stringId) {
        return GameRuntime.getInstance().getActivity().getString(stringId);
    }
}
