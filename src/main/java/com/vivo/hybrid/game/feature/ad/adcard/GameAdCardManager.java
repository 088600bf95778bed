/*
 * Keeps one shared ad-free card state and drives the prompts and server calls built on it:
 * handleGameAdCard stores the privilege config, and every later query (isAdCardEffect,
 * getAdCardRewardTimes, isNeedHybridPrevent) reads that same mAdPrivilegeConfig.
 * handleValidAdTimes reports one use of a rewarded video to the server and decides, from the
 * response code, whether the caller may skip the ad. The purchase tip, effect tip, account prompt
 * and use dialog all share the single mGameCardDialog slot, so a showing dialog blocks or replaces
 * the next. Dialogs are built on the main thread, delayed refreshes run on the worker thread, and
 * each outcome is sent as an analytics event.
 */
package com.vivo.hybrid.game.feature.ad.adcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.dialog.AdCardAccountOsDialog;
import com.vivo.hybrid.game.dialog.GameAdCardTimesOsDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.ad.adcard.ui.GameAdCardDialog;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeConfig;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeManager;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.net.HttpClientFactory;
import com.vivo.hybrid.game.net.SimpleRequestCallback;
import com.vivo.hybrid.game.net.bean.NullDataBean;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 广告卡管理类
 */
public class GameAdCardManager {
    /**
     * Tag that showAdCardRewardUseDialog compares with getDialogTag() to recognise a use dialog
     * that is already open.
     */
    public static final String AD_CARD_USE_DIALOG = "adCardUseDialog";
    // 广告兜底豁免code
    public static final int AD_CARD_EXEMPT_CODE_LOCAL = 1101;
    /**
     * Sent as err_code when handleValidAdTimes finds the activity gone and skips the request
     * entirely.
     */
    public static final int AD_CARD_EXEMPT_CODE_ACTIVITY_NULL = 1102;
    /**
     * Reported failures carrying this code are counted in mPlayExceptCount, which feeds
     * isNeedHybridPrevent.
     */
    public static final int AD_CARD_EXEMPT_CODE_SDK_PLAY = 1103;
    public static final int AD_CARD_EXEMPT_CODE_NO_NET = 1104;
    /**
     * One minute in milliseconds, used by updateAdCardPeriod both as the smallest remaining period
     * worth scheduling and as the margin added to the refresh delay.
     */
    public static final long AD_CARD_PERIOD_LIMIT = 60 * 1000;
    private String TAG = GameAdCardManager.class.getSimpleName();
    /**
     * Captured once in the constructor and not reassigned here, so every destroyed or finishing
     * check below tests this same instance.
     */
    private Activity mActivity;
    /**
     * One slot for whichever dialog was last created; checking isShowing() on it stops two of
     * these dialogs from overlapping.
     */
    private IGameCommonDialog mGameCardDialog;
    /**
     * Null until handleGameAdCard runs, which makes every isAdCard* query return false.
     */
    private GameAdPrivilegeConfig mAdPrivilegeConfig;
    /**
     * Limits the purchase tip to once per instance, on top of the per-day flag persisted in MMKV.
     */
    private boolean mIsRemindBuyTip;
    /**
     * Set when the account dialog is confirmed; handleAdCardAccountDelay consumes it to schedule a
     * privilege re-fetch.
     */
    private boolean mHasClickLogin;
    /**
     * Keeps the account dialog to one showing per instance, whatever the persisted counters allow.
     */
    private boolean mHasAccountDialogShow;
    /**
     * Reset when a dialog is built and set by its buttons, so the dismiss listener reports a click
     * only when no button already did.
     */
    private boolean mHasReportDialog;
    /**
     * When true, exemption events report noad_type "0" instead of asking isNeedHybridPrevent.
     */
    private boolean mIsAdSdkExempt;
    /**
     * Counts local fallback exemptions granted in handleAdTimesRequestError; compared with the
     * remaining reward times.
     */
    private int mErrorCount = 0;
    /**
     * Failures reported with AD_CARD_EXEMPT_CODE_SDK_PLAY, capped at 1000 so the int cannot grow
     * without bound.
     */
    private int mPlayExceptCount = 0;
    /**
     * Read from config with a default of 2; once mPlayExceptCount reaches it, isNeedHybridPrevent
     * stops following skipAdUnion.
     */
    private int mPlayExceptLimit = 0;
    private boolean mIsRemindEffectTip;

    /**
     * Receives true when the caller may treat the ad as exempted, false otherwise.
     */
    public interface IValidCallBack {
        void requestCallback(boolean success);
    }

    /**
     * The nested holder class is loaded on the first getInstance() call, so the constructor, and
     * its read of the runtime activity, run at that moment rather than at app start.
     */
    public static class Hoder {
        public static GameAdCardManager INSTANCE = new GameAdCardManager();
    }

    /**
     * If the runtime has no activity when this runs, mActivity stays null and the guarded methods
     * bail out.
     */
    private GameAdCardManager() {
        mActivity = GameRuntime.getInstance().getActivity();
        mPlayExceptLimit = GameConfig.getInstance().getInt("adCardPlayExceptLimit", 2);
    }

    public static GameAdCardManager getInstance() {
        return Hoder.INSTANCE;
    }

    /**
     * Entry point for a fresh privilege config. An effective card shows the effect tip (type 2)
     * and clears the account prompt counters. A card that is opened but has no confirmed device
     * shows the account dialog. Otherwise the counters are cleared only for non-members.
     */
    public void handleGameAdCard(GameAdPrivilegeConfig adPrivilegeConfig) {
        mAdPrivilegeConfig = adPrivilegeConfig;

        if (mAdPrivilegeConfig != null && mAdPrivilegeConfig.adCardCrowd) {
            if (isAdCardEffect()) {
                showGameAdCardTip(2, mAdPrivilegeConfig.adFreeCardUserInfoEntity.memberType);
                // Clearing the counters lets the account dialog appear again, up to three more
                // days, if the device check later fails.
                saveAccountState(true);
            } else if (isNeedAccountTip()) {
                showAdCardAccountDialog();
                // Does nothing unless the user confirmed the account dialog earlier in this
                // instance.
                handleAdCardAccountDelay();
            } else {
                if (!mAdPrivilegeConfig.hasOpenMember) {
                    saveAccountState(true);
                }
            }

            // Runs after the config is replaced, so an open use dialog shows the new remaining
            // count.
            updateUseDialogStatus();
            updateAdCardPeriod();
        }
    }

    /**
     * When the SDK granted rewardTimes and the card still has uses, that count overwrites the
     * stored remaining value before the request. handleAdTimesRequestError's comparison then uses
     * it if the server call fails.
     */
    public void handleValidAdTimes(int rewardTimes, IValidCallBack callback) {
        if (rewardTimes > 0 && isAdCardRewardTimes()) {
            mAdPrivilegeConfig.adFreeCardUserInfoEntity.remainedMotivationTimes = rewardTimes;
            mIsAdSdkExempt = true;
        }

        // A dead activity cannot host the request or later tips, so the local fallback decides at
        // once with code 1102.
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            if (callback != null) {
                callback.requestCallback(handleAdTimesRequestError(AD_CARD_EXEMPT_CODE_ACTIVITY_NULL));
            }
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", GameAccountManager.getOpenId(mActivity));
        params.put("vivoToken", GameAccountManager.getVivoToken(mActivity));
        params.put("pkgName", GameRuntime.getInstance().getAppId());
        params.put("supportVip", String.valueOf(1));

        ThreadLocalRandom current = ThreadLocalRandom.current();
        int nextInt = current.nextInt(1000);
        // requestId is the current millisecond time plus a random offset from 0 to 999; with time
        // T and nextInt 437 it is T+437.
        params.put("requestId", String.valueOf(System.currentTimeMillis() + nextInt));

        // The request is signed, encrypted and carries common parameters; AdCardResponseParser
        // turns the body into AdFreeCardTimesEntity.
        HttpClientFactory
                .create(mActivity)
                .setNeedSign(true)
                .setNeedEncrypt(true)
                .setNeedCommonParams(true)
                .setRequestType(3)
                .setParams(params)
                .setUrl("https://games.example/api/engine/reportMotivationVideoNum")
                .setParser(new AdCardResponseParser())
                .setCallback(new SimpleRequestCallback<AdFreeCardTimesEntity>() {
                    @Override
                    public void onRequestFinish(AdFreeCardTimesEntity response) {
                        LogUtils.logInfo(TAG, "handleValidAdTimes success, adFreeCardUserInfo:" + response);
                        AdFreeCardTimesEntity.AdFreeCardTimesBean adFreeCardTimesBean = response.data;
                        int code = response.code;
                        // Null data skips both branches and goes to handleAdTimesRequestError with
                        // the response code. Code 0 is not in its refusal list, so it takes the
                        // local fallback path.
                        if (adFreeCardTimesBean != null) {
                            AdFreeCardUserInfoEntity adFreeCardUserInfo = adFreeCardTimesBean.adFreeCardUserInfoEntity;
                            // Only code 0 with user info counts as a server-confirmed use; the new
                            // user info replaces the cached one so counts stay in sync.
                            if (code == 0) {
                                if (adFreeCardUserInfo != null) {
                                    if (mAdPrivilegeConfig != null) {
                                        mAdPrivilegeConfig.adFreeCardUserInfoEntity = adFreeCardUserInfo;
                                    }

                                    if (callback != null) {
                                        callback.requestCallback(true);
                                        // The success event is reported only when a callback was
                                        // given, but the type 3 tip below is shown either way.
                                        reportAdCardExemptEvent(3, true, mIsAdSdkExempt, 0, false);
                                    }

                                    showGameAdCardTip(3, adFreeCardUserInfo.memberType);
                                    return;
                                }
                            } else if ((code == 70001 || code == 70002) && mAdPrivilegeConfig != null) {
                                mAdPrivilegeConfig.checkLatestDevice = adFreeCardTimesBean.checkLatestDevice;
                                mAdPrivilegeConfig.hasOpenMember = adFreeCardTimesBean.hasOpenMember;
                                if (adFreeCardUserInfo != null) {
                                    mAdPrivilegeConfig.adFreeCardUserInfoEntity = adFreeCardUserInfo;
                                }
                            }
                        }

                        // Reached for code 0 without user info, for null data, and for every
                        // non-zero code.
                        if (callback != null) {
                            callback.requestCallback(handleAdTimesRequestError(code));
                        }
                    }

                    @Override
                    public void onRequestError(int code, String errorMessage) {
                        LogUtils.logWtf(TAG, "handleValidAdTimes onRequestError code：" + code);
                        if (callback != null) {
                            callback.requestCallback(handleAdTimesRequestError(code));
                        }
                    }
                }).request();
    }

    /**
     * Returns whether the ad may still be exempted locally after the given request error.
     */
    private boolean handleAdTimesRequestError(int errorCode) {
        // The five listed codes are server refusals: they are reported and always return false.
        // Any other code is a local fallback while reward times remain and mErrorCount <=
        // remaining. With remaining 2, the 1st, 2nd and 3rd errors (counts 0, 1, 2) return true
        // and the 4th returns false.
        if (errorCode != 70001 && errorCode != 70002 && errorCode != 70003
                && errorCode != 40109 && errorCode != 10000) {

            if (isAdCardRewardTimes() && mErrorCount <= getAdCardRewardTimes()) {
                LogUtils.logInfo(TAG, "handleAdTimesRequestError errorCount：" + mErrorCount
                        + " getAdCardRewardTimes:" + getAdCardRewardTimes());

                mErrorCount++;
                // The local code 1101 is reported instead of the real error, marking that the
                // exemption was granted on the device.
                reportAdCardExemptEvent(3, false, mIsAdSdkExempt,
                        AD_CARD_EXEMPT_CODE_LOCAL, false);

                return true;
            } else {
                reportAdCardExemptEvent(3, false, mIsAdSdkExempt,
                        errorCode, false);
                return false;
            }
        }

        LogUtils.logInfo(TAG, "handleAdTimesRequestError code: " + errorCode);
        reportAdCardExemptEvent(3, false, mIsAdSdkExempt,
                errorCode, false);

        return false;
    }

    /**
     * Purchase tip for logged-in crowd users who have not opened the card. A count of -1 skips its
     * check; any other count needs its config threshold to be set and met. With
     * adCardCloseBuyCount 5, closeCount 4 returns and closeCount 5 passes.
     */
    public void handleAdCardBugTip(int show, int closeCount, int showCount) {
        if (mAdPrivilegeConfig == null || !mAdPrivilegeConfig.adCardCrowd) {
            return;
        }

        if (!GameAccountManager.checkLogin(mActivity)) {
            return;
        }

        if (isAdCardOpened()) {
            return;
        }

        if (show == 3 || show == 7 || show == 8) {
            return;
        }

        // The default -1 means no threshold, which blocks the tip whenever the caller supplies a
        // closeCount.
        int closeCountConfig = GameConfig.getInstance().getInt("adCardCloseBuyCount", -1);
        if (closeCount != -1) {
            if (closeCountConfig == -1 || closeCount < closeCountConfig) {
                return;
            }
        }

        int showCountConfig = GameConfig.getInstance().getInt("adCardShowBuyCount", -1);
        if (showCount != -1) {
            if (showCountConfig == -1 || showCount < showCountConfig) {
                return;
            }
        }

        LogUtils.logInfo(TAG, "handleAdCardBugTip" + " closeCount:" + closeCount + " showCount:" + showCount +
                " closeConfigCount:" + closeCountConfig + " showConfigCount:" + showCountConfig);
        showGameAdCardTip(1, 0);
    }

    /**
     * Posted to the main thread because it builds and shows a dialog. Type 1 (purchase) is limited
     * per instance, per day and in total. Type 2 (effect) is shown once per instance. Type 3,
     * shown after a confirmed use, has no limit of its own.
     */
    public void showGameAdCardTip(int adType, int vipType) {
        LogUtils.logInfo(TAG, "adType:" + adType + " vipType:" + vipType);

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                String openId = GameAccountManager.getOpenId(mActivity);
                // The key embeds the openId, so limits are kept per account; with an empty openId
                // the counters are read but never written, see below.
                String buyTipCount = "adCardBuyTipCount".concat(openId);
                int buyTipCountValue = MMKVUtils.getDefaultMMKV().getInt(buyTipCount, 0);

                if (adType == 1) {
                    // The per-day flag key appends today's date to the account key, so a new day
                    // yields a fresh, unset flag.
                    boolean saveDayShow = MMKVUtils.getDefaultMMKV().getBoolean(buyTipCount.concat(AdUtils.getTodayDate()), false);
                    //一天只提醒一次
                    if (mIsRemindBuyTip || saveDayShow || buyTipCountValue > 10) {
                        return;
                    }
                }

                if (mIsRemindEffectTip && adType == 2) {
                    return;
                }

                // Requires crowd membership and a live activity; any dialog already showing in the
                // shared slot blocks this one.
                if (mAdPrivilegeConfig != null && mAdPrivilegeConfig.adCardCrowd
                        && mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    if (mGameCardDialog != null && mGameCardDialog.getDialog() != null
                            && mGameCardDialog.getDialog().isShowing()) {
                        return;
                    }

                    mGameCardDialog = new GameAdCardDialog(mActivity, adType, vipType);
                    // OS-builder dialogs have their own show(); others are shown through their
                    // underlying Dialog.
                    if (mGameCardDialog instanceof AbstractGameOsBuilder) {
                        ((AbstractGameOsBuilder) mGameCardDialog).show();
                    } else {
                        mGameCardDialog.getDialog().show();
                    }

                    if (adType == 2) {
                        mIsRemindEffectTip = true;
                    }

                    // Counters persist only when an account id exists, so anonymous tips are
                    // limited only by mIsRemindBuyTip.
                    if (adType == 1 && !TextUtils.isEmpty(openId)) {
                        mIsRemindBuyTip = true;

                        MMKVUtils.getDefaultMMKV().putInt(buyTipCount, buyTipCountValue + 1);

                        MMKVUtils.getDefaultMMKV().putBoolean(buyTipCount.concat(AdUtils.getTodayDate()), true);
                    }
                }
            }
        });
    }

    /**
     * Returns false when no reward times remain. If a times dialog is already showing, returns
     * whether it is the use dialog and builds nothing. Otherwise a new use dialog replaces
     * whatever is in the slot, gets the listeners below, is shown and reported.
     */
    public boolean showAdCardRewardUseDialog(final View.OnClickListener confirmListener,
                                             final View.OnClickListener cancelListener,
                                             final DialogInterface.OnDismissListener dismissListener) {
        if (!isAdCardRewardTimes()) {
            return false;
        }

        if (mGameCardDialog != null && mGameCardDialog.getDialog() != null
                && mGameCardDialog.getDialog().isShowing()) {
            if (mGameCardDialog instanceof GameAdCardTimesOsDialog) {
                return TextUtils.equals(mGameCardDialog.getDialogTag(), AD_CARD_USE_DIALOG);
            }
        }

        // Used only for logging; the dialog reads the count itself.
        int adCardRewardTimes = getInstance().getAdCardRewardTimes();
        LogUtils.logInfo(TAG, "showAdCardRewardUseDialog adCardRewardTimes:" + adCardRewardTimes);

        mGameCardDialog = new GameAdCardTimesOsDialog(mActivity);
        // Reset before the listeners are attached so this dialog's click is reported exactly once.
        mHasReportDialog = false;
        mGameCardDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }

                mHasReportDialog = true;
                reportAdCardDialogClick(true, true);
            }
        });

        mGameCardDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }

                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    mHasReportDialog = true;
                    reportAdCardDialogClick(true, false);
                }
            }
        });

        // Back press calls cancelListener with a null view, then dismisses and reports a cancel.
        // The dismiss listener then finds mHasReportDialog set and stays silent.
        mGameCardDialog.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }

                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    if (mGameCardDialog != null && mGameCardDialog.getDialog() != null
                            && mGameCardDialog.getDialog().isShowing()) {
                        mGameCardDialog.getDialog().dismiss();
                    }

                    mHasReportDialog = true;
                    reportAdCardDialogClick(true, false);
                }
            }
        });

        // A dismissal not preceded by a button or back press is reported as a cancel.
        mGameCardDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }

                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()
                        && !mHasReportDialog) {
                    mHasReportDialog = true;
                    reportAdCardDialogClick(true, false);
                }
            }
        });

        if (mGameCardDialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) mGameCardDialog).show();
        } else {
            mGameCardDialog.getDialog().show();
        }

        // The show event includes the total and remaining counts read at this moment.
        reportAdCardDialogShow(true);

        return true;
    }

    /**
     * Rewrites an open use dialog's message with the current remaining count and disables confirm
     * when it has reached 0.
     */
    private void updateUseDialogStatus() {
        if (mGameCardDialog != null && mGameCardDialog.getDialog() != null
                && mGameCardDialog.getDialog().isShowing()) {
            if (mGameCardDialog instanceof GameAdCardTimesOsDialog) {
                int adCardRewardTimes = getInstance().getAdCardRewardTimes();
                GameAdCardTimesOsDialog osDialog = (GameAdCardTimesOsDialog) mGameCardDialog;
                osDialog.setCustomMessage(Html.fromHtml(
                        mActivity.getString(R.string.ad_card_use_dialog_msg, adCardRewardTimes)));

                if (adCardRewardTimes <= 0) {
                    osDialog.setConfirmEnabled(false);
                }
            }
        }
    }

    /**
     * Acts only after the user confirmed the account dialog and the device is still unconfirmed.
     * It clears the flag and, after 5 seconds, re-fetches privileges if the activity is alive and
     * the device is still unconfirmed.
     */
    private void handleAdCardAccountDelay() {
        if (mHasClickLogin && isNeedAccountTip()) {
            mHasClickLogin = false;
            // 延迟后重新拉取特权状态
            WorkerThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null && !mActivity.isFinishing()
                            && !mActivity.isDestroyed() && isNeedAccountTip()) {
                        mHasClickLogin = false;

                        GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(mActivity);
                    }
                }
            }, 5 * 1000);
        }
    }

    /**
     * clear=true resets the day to "" (never today) and the count to 0, reopening the account
     * dialog. clear=false stamps today and adds one.
     */
    public void saveAccountState(boolean clear) {
        if (clear) {
            MMKVUtils.getDefaultMMKV().putString("adCardAccountDialogShowDay", "");
            MMKVUtils.getDefaultMMKV().putInt("adCardAccountDialogShowCount", 0);
        } else {
            MMKVUtils.getDefaultMMKV().putString("adCardAccountDialogShowDay", AdUtils.getTodayDate());
            int saveShowCount = MMKVUtils.getDefaultMMKV().getInt("adCardAccountDialogShowCount", 0);
            MMKVUtils.getDefaultMMKV().putInt("adCardAccountDialogShowCount", saveShowCount + 1);
        }
    }

    /**
     * Runs 1 second later on the main thread. Shows only for an opened card with an unconfirmed
     * device and user info, once per instance and per day, and while fewer than 3 have been shown,
     * so at counts 0, 1 and 2.
     */
    public void showAdCardAccountDialog() {
        LogUtils.logInfo(TAG, "showAdCardAccountDialog");

        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdPrivilegeConfig != null && mAdPrivilegeConfig.adCardCrowd
                        && !mAdPrivilegeConfig.checkLatestDevice
                        && mAdPrivilegeConfig.adFreeCardUserInfoEntity != null
                        && !mHasAccountDialogShow) {
                    if (mGameCardDialog != null && mGameCardDialog.getDialog() != null
                            && mGameCardDialog.getDialog().isShowing()) {
                        return;
                    }

                    String saveDayShow = MMKVUtils.getDefaultMMKV().getString("adCardAccountDialogShowDay", "");
                    int saveShowCount = MMKVUtils.getDefaultMMKV().getInt("adCardAccountDialogShowCount", 0);
                    LogUtils.logInfo(TAG, "saveDayShow:" + saveDayShow + " saveShowCount:" + saveShowCount);

                    // 一天最多提醒一次，总共少于3次
                    if (!TextUtils.equals(saveDayShow, AdUtils.getTodayDate()) && saveShowCount < 3) {
                        mHasReportDialog = false;
                        mGameCardDialog = new AdCardAccountOsDialog(mActivity);
                        mGameCardDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                                    mHasClickLogin = true;

                                    // Config adCardAccountJump picks the action: 0 refreshes the
                                    // device mapping with a toast, 1 opens the account system, 2
                                    // opens password verification. Any other value navigates
                                    // nowhere but still sets the flags and reports.
                                    int jumpType = GameConfig.getInstance().getInt("adCardAccountJump", 0);
                                    if (jumpType == 0) {
                                        refreshAccountLastDevice(true, GameAccountManager.getOpenId(mActivity), GameAccountManager.getVivoToken(mActivity));
                                    } else if (jumpType == 1) {
                                        GameAccountManager.toVivoAccountSystem(mActivity);
                                    } else if (jumpType == 2) {
                                        GameAccountManager.toVerifyPasswordInfoByPop(mActivity, false, 0);
                                    }

                                    mHasReportDialog = true;
                                    reportAdCardDialogClick(false, true);
                                }
                            }
                        });
                        mGameCardDialog.setOnCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHasReportDialog = true;
                                reportAdCardDialogClick(false, false);

                                // Cancelling tells the user no refresh was done.
                                ToastUtils.makeToast(mActivity, R.string.ad_card_account_refresh_cancel, Toast.LENGTH_SHORT).show();
                            }
                        });
                        mGameCardDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!mHasReportDialog) {
                                    mHasReportDialog = true;
                                    reportAdCardDialogClick(false, false);
                                }
                            }
                        });

                        if (mGameCardDialog instanceof AbstractGameOsBuilder) {
                            ((AbstractGameOsBuilder) mGameCardDialog).show();
                        } else {
                            mGameCardDialog.getDialog().show();
                        }
                        // Set only after an actual show, so a skipped attempt can still show later
                        // in this instance.
                        mHasAccountDialogShow = true;

                        reportAdCardDialogShow(false);
                        // Persists today's date and increments the count only for an actual show.
                        saveAccountState(false);
                    }
                }
            }
        }, 1000);
    }

    /**
     * No-op without a config or account id. On success it triggers an async privilege re-fetch to
     * pick up the updated device state; toasts appear only when showToast is set.
     */
    public void refreshAccountLastDevice(final boolean showToast, String openId, String vivoToken) {
        if (mAdPrivilegeConfig == null || TextUtils.isEmpty(openId)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", openId);
        params.put("vivoToken", vivoToken);

        ThreadLocalRandom current = ThreadLocalRandom.current();
        int nextInt = current.nextInt(1000);
        params.put("requestId", String.valueOf(System.currentTimeMillis() + nextInt));

        HttpClientFactory
                .create(mActivity)
                .setNeedSign(true)
                .setNeedEncrypt(true)
                .setNeedCommonParams(true)
                .setRequestType(3)
                .setParams(params)
                .setUrl("https://games.example/api/engine/refreshDeviceMap")
                .setResponseClass(NullDataBean.class)
                .setCallback(new SimpleRequestCallback<NullDataBean>() {
                    @Override
                    public void onRequestFinish(NullDataBean response) {
                        LogUtils.logInfo(TAG, "refreshAccountLastDevice success:" + response);
                        GameAdPrivilegeManager.getInstance().initAdPrivilegeAsync(mActivity);

                        if (showToast) {
                            ToastUtils.makeToast(mActivity, R.string.ad_card_account_refresh_success, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onRequestError(int code, String errorMessage) {
                        LogUtils.logWtf(TAG, "refreshAccountLastDevice onRequestError code：" + code);
                        if (showToast) {
                            ToastUtils.makeToast(mActivity, R.string.ad_card_account_refresh_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).request();
    }

    /**
     * Each query builds on the previous: opened needs crowd and membership, effect adds a checked
     * device and user info, reward times adds remaining > 0.
     */
    public boolean isAdCardOpened() {
        return mAdPrivilegeConfig != null && mAdPrivilegeConfig.adCardCrowd
                && mAdPrivilegeConfig.hasOpenMember;
    }

    //已开通+已查明设备+有用户信息
    public boolean isAdCardEffect() {
        return isAdCardOpened() && mAdPrivilegeConfig.checkLatestDevice
                && mAdPrivilegeConfig.adFreeCardUserInfoEntity != null;
    }

    public boolean isAdCardRewardTimes() {
        return isAdCardEffect()
                && mAdPrivilegeConfig.adFreeCardUserInfoEntity.remainedMotivationTimes > 0;
    }

    /**
     * False without remaining uses. While SDK play failures stay below mPlayExceptLimit, it
     * follows the server's skipAdUnion. From then on it always returns true, so with limit 2 the
     * third call after two reported 1103 failures returns true.
     */
    public boolean isNeedHybridPrevent() {
        if (!isAdCardRewardTimes()) {
            return false;
        }

        // 异常兜底未达上限
        if (mPlayExceptCount < mPlayExceptLimit) {
            return mAdPrivilegeConfig.adFreeCardUserInfoEntity.skipAdUnion;
        }

        return true;
    }

    public boolean isNeedAccountTip() {
        // Opened card with an unconfirmed device; drives both the account dialog and the delayed
        // re-fetch.
        return isAdCardOpened() && !mAdPrivilegeConfig.checkLatestDevice;
    }

    public int getAdCardRewardTimes() {
        if (isAdCardRewardTimes()) {
            return mAdPrivilegeConfig.adFreeCardUserInfoEntity.remainedMotivationTimes;
        }

        return 0;
    }

    /**
     * Returns the user info's total whenever user info exists, effect or not, and falls back to 10
     * only when there is none.
     */
    public int getAdCardTotalTimes() {
        if (isAdCardRewardTimes()) {
            return mAdPrivilegeConfig.adFreeCardUserInfoEntity.totalMotivationTimes;
        }

        if (mAdPrivilegeConfig != null && mAdPrivilegeConfig.adFreeCardUserInfoEntity != null) {
            return mAdPrivilegeConfig.adFreeCardUserInfoEntity.totalMotivationTimes;
        }

        return 10;
    }

    /**
     * A single shared instance, so removeCallbacks in updateAdCardPeriod cancels the previously
     * scheduled refresh before a new one is queued.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                GameAdPrivilegeManager.getInstance().refeshAdPrivilege(mActivity);
            }
        }
    };

    //刷新
    private void updateAdCardPeriod() {
        // Schedules a refresh just after the period ends, treating both values as milliseconds.
        // For endDay - currentTime = 600000 (10 minutes) the refresh runs after 660000 ms. At 60
        // seconds or less, or over 30 minutes, nothing is scheduled; a zero in either value means
        // missing.
        if (!isAdCardEffect()) {
            return;
        }

        long currentTime = mAdPrivilegeConfig.adFreeCardUserInfoEntity.effectivePeriod.currentTime;
        long endPeriodTime = mAdPrivilegeConfig.adFreeCardUserInfoEntity.effectivePeriod.endDay;
        if (endPeriodTime != 0 && currentTime != 0) {
            long update = endPeriodTime - currentTime;
            if (update > AD_CARD_PERIOD_LIMIT && update <= 30 * 60 * 1000) {
                WorkerThread.removeCallbacks(mRefreshRunnable);
                WorkerThread.runDelay(mRefreshRunnable, update + AD_CARD_PERIOD_LIMIT);
            }
        }
    }

    /**
     * The times dialog and the account dialog use different event ids; only the times dialog adds
     * the total and remaining counts.
     */
    public void reportAdCardDialogShow(boolean isTimesDialog) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }

        String reportNo = "";
        if (isTimesDialog) {
            reportNo = "00514|068";
            params.put("total_ad_cnt", String.valueOf(getInstance().getAdCardTotalTimes()));
            params.put("remain_ad_cnt", String.valueOf(getInstance().getAdCardRewardTimes()));
        } else {
            reportNo = "00517|068";
        }
        GameReportHelper.reportSingle(mActivity, reportNo, params, false);
    }

    public void reportAdCardDialogClick(boolean isTimesDialog, boolean isConfirm) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }

        String reportNo = "";
        if (isTimesDialog) {
            reportNo = "00515|068";
            params.put("total_ad_cnt", String.valueOf(getInstance().getAdCardTotalTimes()));
            params.put("remain_ad_cnt", String.valueOf(getInstance().getAdCardRewardTimes()));
        } else {
            reportNo = "00518|068";
        }
        // btn_name is "0" for confirm and "1" for cancel, back press or a plain dismiss.
        params.put("btn_name", isConfirm ? "0" : "1");
        GameReportHelper.reportSingle(mActivity, reportNo, params, false);
    }

    public void reportAdCardExemptEvent(int adType, boolean isEffect, boolean isAdExempt, int errorCode, boolean isAdCardPrivilege) {
        // Counted before isNeedHybridPrevent is evaluated below, so this event's noad_type already
        // reflects the new failure count.
        if (!isEffect && errorCode == AD_CARD_EXEMPT_CODE_SDK_PLAY && mPlayExceptCount < 1000) {
            mPlayExceptCount++;
        }

        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }

        params.put("adType", String.valueOf(adType));
        params.put("is_eff", isEffect ? "1" : "0");
        // noad_type: "0" when the SDK granted the exemption, "1" when isNeedHybridPrevent holds,
        // "2" otherwise.
        params.put("noad_type", isAdExempt ? "0" : (isNeedHybridPrevent() ? "1" : "2"));
        params.put("err_code", String.valueOf(errorCode));                                     // 错误码
        params.put("is_ad_privilege", String.valueOf(isAdCardPrivilege));

        GameReportHelper.reportSingle(mActivity, "00528|068", params, false);
    }

    /**
     * handleValidAdTimes only ever sets the flag to true, so this is how callers clear it.
     */
    public void setAdSdkExempt(boolean adExempt) {
        mIsAdSdkExempt = adExempt;
    }
}
