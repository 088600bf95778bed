/*
 * Walks a fixed catalogue of 87 numbered dialog entries (indices 0 to 86) and shows them one at a
 * time. showNextDialog clears the showing flag and calls twelve group methods in turn. Each group
 * returns at once if a dialog is already up or if dialogIndex is outside its range. Otherwise it
 * builds that entry's dialog, shows it, hooks its dismissal back to showNextDialog, raises the
 * flag and advances the index, so closing one dialog normally brings up the next. The singleton's
 * dialogIndex and dialogShowing are the only sequencing state. The private helpers at the end
 * build sample data from fixed JSON strings, plain beans and reflection proxies. When the index
 * passes 86 the misc group resets it to 0 and the chain stops until showNextDialog is called
 * again.
 */
package com.vivo.hybrid.game.main.titlebar.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.redpacket.dialog.RedPacketDialog;
import com.vivo.hybrid.game.config.shortcut.GameShortcutInfoEntity;
import com.vivo.hybrid.game.dialog.AdCardAccountOsDialog;
import com.vivo.hybrid.game.dialog.GameAdPrivilegeOsDialog;
import com.vivo.hybrid.game.dialog.GameExceptionDialog;
import com.vivo.hybrid.game.dialog.GameFoldAdapterDialog;
import com.vivo.hybrid.game.dialog.GameFoldRefreshDialog;
import com.vivo.hybrid.game.dialog.GameLoginVerifyCodeDialog;
import com.vivo.hybrid.game.dialog.GameLoginVerifyQuitHintDialog;
import com.vivo.hybrid.game.dialog.GameNotificationPermissionDialog;
import com.vivo.hybrid.game.dialog.GamePwdLoginDialog;
import com.vivo.hybrid.game.dialog.IndulgeGameDialog;
import com.vivo.hybrid.game.dialog.RealnameBindDialog;
import com.vivo.hybrid.game.dialog.RealnameQuitHintDialog;
import com.vivo.hybrid.game.dialog.RealnameQuitWarnDialog;
import com.vivo.hybrid.game.dialog.RewardedShortcutDialog;
import com.vivo.hybrid.game.dialog.SdkPluginUpdateDialog;
import com.vivo.hybrid.game.dialog.ShortcutDialog;
import com.vivo.hybrid.game.dialog.TouristEnterDialog;
import com.vivo.hybrid.game.dialog.VideoCloseDialog;
import com.vivo.hybrid.game.dialog.AuthorityRequestDialog;
import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.feature.account.GameAuthDialog;
import com.vivo.hybrid.game.feature.account.GameAuthLoadingDialog;
import com.vivo.hybrid.game.feature.ad.adcard.ui.GameAdCardDialog;
import com.vivo.hybrid.game.feature.ad.adcontrol.privilege.GameAdPrivilegeDialog;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAccountGoldBean;
import com.vivo.hybrid.game.feature.ad.adcontrol.ui.GameAdPrivilegeTipDialog;
import com.vivo.hybrid.game.feature.service.pay.GamePayRepeatOsDialog;
import com.vivo.hybrid.game.feature.service.pay.task.GamePayTaskDialog;
import com.vivo.hybrid.game.feature.service.share.GameShareDialog;
import com.vivo.hybrid.game.feature.subscribe.GameNotificationGuideDialog;
import com.vivo.hybrid.game.feature.subscribe.GameSubscribeDialog;
import com.vivo.hybrid.game.feature.subscribe.GameSubscribeTipsDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeBean;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeDialog;
import com.vivo.hybrid.game.jsruntime.nettip.NetTipDialog;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkStatus;
import com.vivo.hybrid.game.main.a.GameDataDeleteDialog;
import com.vivo.hybrid.game.main.a.GameFirstStartDialog;
import com.vivo.hybrid.game.main.a.GameFixDataUploadDialog;
import com.vivo.hybrid.game.main.a.GameRatingDialog;
import com.vivo.hybrid.game.main.a.GameRatingResultDialog;
import com.vivo.hybrid.game.main.a.GameRulesDialog;
import com.vivo.hybrid.game.main.dialog.AddShortcutBuilder;
import com.vivo.hybrid.game.main.dialog.BannerDialog;
import com.vivo.hybrid.game.main.dialog.BoxExitFloatDialog;
import com.vivo.hybrid.game.main.dialog.GameBoxExitFloatDialog;
import com.vivo.hybrid.game.main.dialog.GameQuitRecommendDialog;
import com.vivo.hybrid.game.main.dialog.GameShortcutDialog;
import com.vivo.hybrid.game.main.dialog.GameSoldOutDialog;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatManager;
import com.vivo.hybrid.game.main.titlebar.GameMenuDialog;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.banner.GameMenuBannerBean;
import com.vivo.hybrid.game.main.titlebar.distribute.GameDistributeConfig;
import com.vivo.hybrid.game.main.titlebar.distribute.QuitDistributeDialog;
import com.vivo.hybrid.game.main.titlebar.distribute.recommend.GameRecommendConfig;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.BeginFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.CancelFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.EvaluateFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.FixProgressDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.GuideFixDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.NetErrorDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.RestoreDataDialog;
import com.vivo.hybrid.game.main.titlebar.fixtools.dialogs.StorageLessDialog;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingTipsDialog;
import com.vivo.hybrid.game.main.titlebar.hanging.GameReplaceTipDialog;
import com.vivo.hybrid.game.main.titlebar.menusetting.GameMenuSettingDialog;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.BannerBean;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.ExitGuideBean;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketRemindDialog;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketItemBean;
import com.vivo.hybrid.game.net.bean.BaseResponseBean;
import com.vivo.hybrid.game.runtime.apkPlugin.ApkInstallSuccessEntity;
import com.vivo.hybrid.game.runtime.apkPlugin.ApkInstallSuccessTip;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.model.GameSoldOutBean;
import com.vivo.hybrid.game.runtime.rating.TopRatingDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameBindAccountDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameRegisterConfirmDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameRegisterDialog;
import com.vivo.hybrid.game.runtime.realname.RealnameTimeUpDialog;
import com.vivo.hybrid.game.runtime.realname.login.GameSlideVerifyDialog;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppTipDialog;
import com.vivo.hybrid.game.runtime.realname.utils.DesensitizeUtil;
import com.vivo.hybrid.game.utils.json.JsonUtil;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.boxexitfloat.UnifiedVivoBoxExitFloatResponse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于测试所有dialog信息
 */
public class TestAllDialogManager {

    /**
     * Runtime app metadata read once in the constructor. Name, icon, package and device
     * orientation for several entries come from it, and it is dereferenced without null checks.
     */
    private AppInfo appInfo;
    /**
     * Host activity for almost every dialog, taken from GameRuntime when the singleton is first
     * created and never refreshed. A later change of the runtime's activity is not seen here,
     * except in the few cases that call GameRuntime.getActivity directly.
     */
    private Activity activity;
    /**
     * App id passed to most dialog constructors, captured once together with the activity and app
     * info.
     */
    private String appId;
    /**
     * Counter feeding the account type of the gold-coin tip (case 60) and the red packet (case
     * 66). Only case 60 increments it, and both users reduce it modulo 3, so it never needs
     * resetting.
     */
    private int accountTypeIndex = 0;
    /**
     * True while a dialog from this sequence is on screen. Every group method returns immediately
     * when it is set, which is what limits one showNextDialog call to at most one dialog.
     * showNextDialog clears it before trying the groups.
     */
    private boolean dialogShowing = false;
    /**
     * Position in the catalogue, normally 0 to 86. Each group owns a contiguous range and
     * increments it only after its dialog is shown. The misc group resets it to 0 once it runs
     * past 86.
     */
    private int dialogIndex = 0;
    /**
     * Nine package names indexed by the exit-float proxies (i from 0 to 8) and by the
     * recommendation list items (i from 0 to 7). Both loops stay inside this length.
     */
    private String[] pkgNames = {
            "com.mobi2us.sticky.vivominigame",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9"
    };
    /**
     * Flipped just before each GameBoxExitFloatDialog is built (case 22), so successive passes
     * alternate the flag. Starting from true, the first pass hands the dialog false.
     */
    private boolean booleanFlag = true;
    /**
     * Orientation string computed once at construction from GameRuntime.isLand. Rotating the
     * device later does not change what the dialogs receive.
     */
    private String orientation = GameRuntime.getInstance().isLand() ? "landscape" : "portrait";
    /**
     * Volatile singleton reference; creation is guarded by the synchronized getInstance, so only
     * one instance is ever built.
     */
    private static volatile TestAllDialogManager instance;

    /**
     * Lazily creates the single instance on first call. Because the constructor reads GameRuntime
     * at that moment, whatever activity, app id and app info the runtime holds then is what every
     * later dialog uses.
     */
    public static synchronized TestAllDialogManager getInstance() {
        if (instance == null) {
            instance = new TestAllDialogManager();
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance. It copies the runtime's activity, app id
     * and app info into fields.
     */
    private TestAllDialogManager() {
        activity = GameRuntime.getInstance().getActivity();
        appId = GameRuntime.getInstance().getAppId();
        appInfo = GameRuntime.getInstance().getAppInfo();
    }

    /**
     * Advances the sequence by at most one dialog. Any exception thrown while building or showing
     * an entry is logged here and swallowed. If it happens before a dismiss listener is attached
     * and before the index moves, nothing follows automatically, and the next manual call retries
     * the same index.
     */
    public void showNextDialog() {
        // Cleared first so the group whose range holds dialogIndex is allowed to show. The usual
        // caller is the dismiss listener of the previous entry, which is already leaving the
        // screen.
        dialogShowing = false;
        try {
            // The groups cover disjoint ranges: 0–5, 6–7, 8–14, 15–18, 19–20, 21–27, 28–30, 31–32,
            // 33–34, 35–46, 47–55 and 56–86. For any index from 0 to 86, one group matches and
            // every later one sees the flag raised and returns.
            showAdPrivilegeDialog();
            showAuthDialog();
            showRealnameDialog();
            showTitlebarDialog();
            showOperateDialog();
            showRecommendDialog();
            showRatingDialog();
            showBoxDialog();
            showAdDialog();
            showTicketDialog();
            showToolDialog();
            showMiscDialog();
        } catch (Exception e) {
            LogUtils.logError("GameTestAllDialogManager", "testAllDialog failed", e);
        }
    }

    /**
     * Covers indices 0–5 and passes the index itself to the dialog as its variant. Indices 3 and 4
     * use the OS-styled class; the rest use the regular class with an extra argument 2. Example:
     * dialogIndex 4 builds GameAdPrivilegeOsDialog(activity, 4, null) and leaves dialogIndex at 5.
     */
    public void showAdPrivilegeDialog() {
        if (dialogShowing) {
            return;
        }
        // A range comparison instead of a switch, so all six indices take the same path; only the
        // class choice below differs.
        if (dialogIndex < 6) {
            IGameCommonDialog dialog;
            if (dialogIndex == 3 || dialogIndex == 4) {
                dialog = new GameAdPrivilegeOsDialog(activity, dialogIndex, null);
            } else {
                dialog = new GameAdPrivilegeDialog(activity, dialogIndex, 2, null);
            }
            // Builder-based dialogs are shown through the builder's own show, and others through
            // the wrapped Dialog. The same branch recurs in every group.
            if (dialog instanceof AbstractGameOsBuilder) {
                ((AbstractGameOsBuilder) dialog).show();
            } else {
                dialog.getDialog().show();
            }
            // Attached after show. Dismissing this dialog calls showNextDialog, which is what
            // chains one entry to the next.
            dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showNextDialog();
                }
            });
            // A tap outside dismisses the dialog, which fires the listener above and moves the
            // sequence on.
            dialog.getDialog().setCanceledOnTouchOutside(true);
            // Flag and increment come last. If construction or show throws, neither changes, and
            // the same index is tried again on the next call.
            dialogShowing = true;
            dialogIndex++;
        }
    }

    /**
     * Indices 6 and 7: the authorisation loading dialog and the authorisation dialog, both built
     * with the cached orientation and app id. Any other index returns without touching state.
     */
    public void showAuthDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 6:
                dialog = new GameAuthLoadingDialog(activity, orientation, appId);
                break;
            case 7:
                dialog = new GameAuthDialog(activity, orientation, appId);
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * True when GameAccountManager finds no open id for the runtime's current activity. It only
     * decides which statement text case 8 displays.
     */
    private boolean isOpenIdEmpty() {
        return TextUtils.isEmpty(GameAccountManager.getOpenId(GameRuntime.getInstance().getActivity()));
    }

    /**
     * Indices 8–14, the real-name and minor-protection dialogs. Most cases fill in their texts
     * before the shared show step at the bottom. Case 13 does its own showing and returns early,
     * so it skips the shared listener that also resets GameRuntime's realname-showing flag.
     */
    public void showRealnameDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 8:
                dialog = new RealnameRegisterDialog(activity, orientation);
                dialog.setTitleText(activity.getString(R.string.supplementary_information_on_realname));
                dialog.setHeaderText(activity.getString(com.vivo.hybrid.game.runtime.R.string.dear_game_user));
                // Uses the device-register wording when no open id is stored and the landscape
                // register wording otherwise, so the entry's text depends on the current login
                // state.
                dialog.setStatementText(activity.getString(isOpenIdEmpty() ? R.string.realname_device_register_statement : R.string.realname_register_statement_land));
                // Typed reference to the object created just above, used for the register-specific
                // setters and captured by the exit listener.
                RealnameRegisterDialog registerDialog = (RealnameRegisterDialog) dialog;
                registerDialog.setRemind(activity.getString(R.string.realname_register_remind));
                // The exit button dismisses the dialog itself; the shared dismiss listener
                // installed below then moves to the next entry.
                registerDialog.setOnExitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerDialog.dismiss();
                    }
                });
                dialog.setConfirmText(activity.getString(R.string.dialog_confirm));
                break;
            case 9:
                // Fixed sample rule text containing HTML font and br tags. Case 11 passes the same
                // text to the quit-warning dialog.
                dialog = new IndulgeGameDialog(activity, "1、每周周五，六，日及法定节假日期间<font color='#FAC800'>20时至21时</font>之外，未成年人无法获取游戏服务。<br>2、未满8周岁的用户无法获取游戏付费服务。<br>3、8周岁以上未满16周岁的用户，在同一网络游戏企业所提供的游戏付费服务中，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。<br>4、16周岁以上未满18周岁的用户，在同一网络游戏企业所提供的游戏付费服务中，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
                break;
            case 10:
                dialog = new RealnameQuitHintDialog(activity);
                dialog.setTitleText(activity.getString(R.string.reject_realname_ver));
                dialog.setStatementText(activity.getString(R.string.reject_and_exit_statement));
                dialog.setCancleText(activity.getString(R.string.reject_and_exit));
                dialog.setConfirmText(activity.getString(R.string.go_to_authentication));
                ((RealnameQuitHintDialog) dialog).setupDialog();
                break;
            case 11:
                dialog = new RealnameQuitWarnDialog(activity, "1、每周周五，六，日及法定节假日期间<font color='#FAC800'>20时至21时</font>之外，未成年人无法获取游戏服务。<br>2、未满8周岁的用户无法获取游戏付费服务。<br>3、8周岁以上未满16周岁的用户，在同一网络游戏企业所提供的游戏付费服务中，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。<br>4、16周岁以上未满18周岁的用户，在同一网络游戏企业所提供的游戏付费服务中，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
                break;
            case 12:
                dialog = new RealnameRegisterConfirmDialog(activity, orientation);

                dialog.setTitleText(activity.getString(R.string.realname_authentication));
                dialog.setStatementText(activity.getString(R.string.realname_authentication_statement));

                // Sample name and id are passed through DesensitizeUtil before being set, so the
                // confirm dialog receives the processed forms rather than the raw strings.
                RealnameRegisterConfirmDialog dialog2 = (RealnameRegisterConfirmDialog) dialog;
                dialog2.setRemind(activity.getString(R.string.authentication_success));
                dialog2.setRegName(DesensitizeUtil.left("测试", 1));
                dialog2.setRegId(DesensitizeUtil.around("1111111111111", 1, 1));
                dialog.setConfirmText(activity.getString(R.string.dialog_confirm));
                break;
            case 13:
                // Handled entirely inside the case. The shared tail works on dialog, which this
                // case never assigns, so the case sets its own dismiss listener, shows, calls
                // dismissDelay, raises the flag and advances the index itself before returning.
                RealnameTimeUpDialog dialog3 = new RealnameTimeUpDialog(activity, orientation, appId);
                dialog3.setHeaderText(activity.getString(R.string.time_reminder));
                dialog3.setStatementText("当前剩余时长1分钟");
                dialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showNextDialog();
                    }
                });
                dialog3.show();
                // Called right after show. However the dialog is later dismissed, the listener
                // above moves the sequence on.
                dialog3.dismissDelay();
                dialogShowing = true;
                dialogIndex++;
                return;
            case 14:
                dialog = new TouristEnterDialog(activity, "您好！您今日游戏时长已达到限额，进入<font color='#FAC800'>未成年人保护模式</font>，可在<font color='#FAC800'>每周五，六，日及法定节假日20:00-21:00期间</font>重新获得游戏服务。");
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        // Shared tail for this group. On dismissal it dismisses the wrapped Dialog again, clears
        // GameRuntime's realname-showing flag, and then advances.
        dialog.getDialog().setOnDismissListener(dialogInterface -> {
            dialog.getDialog().dismiss();
            GameRuntime.getInstance().setRealnameShow(false);
            showNextDialog();
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        // Only this group and case 13's own code do not rely on defaults here. Cancelable is set
        // explicitly, so the back key can close these dialogs even if a dialog class turned that
        // off.
        dialog.getDialog().setCancelable(true);
        dialogShowing = true;
        dialogIndex++;
    }


    /**
     * Indices 15–18: the game menu, menu settings, rating and rating result. All except the
     * settings dialog take appInfo's name and icon.
     */
    public void showTitlebarDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 15:
                // appInfo is dereferenced directly. A null from GameRuntime would throw here and
                // be logged by showNextDialog without advancing the index.
                dialog = new GameMenuDialog(activity, appId, appInfo.getName(), appInfo.getIcon(), orientation, false);
                break;
            case 16:
                dialog = new GameMenuSettingDialog(activity, orientation, appId, null);
                break;
            case 17:
                dialog = new GameRatingDialog(activity, appId, appInfo.getName(), appInfo.getIcon());
                break;
            case 18:
                dialog = new GameRatingResultDialog(activity, appId, appInfo.getName(), appInfo.getIcon());
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 19 and 20 build ShortcutDialog with identical arguments, so the same dialog appears
     * twice in a row.
     */
    public void showOperateDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 19:
                dialog = new ShortcutDialog(activity, appInfo.getName(), appId, null, null);
                break;
            case 20:
                dialog = new ShortcutDialog(activity, appInfo.getName(), appId, null, null);
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 21–27: exit-float, banner, first-start, quit-recommend and two quit-distribution
     * dialogs. Each is fed from the sample-data helpers at the end of the class.
     */
    public void showRecommendDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 21:
                // Fills BoxExitFloatManager with the proxy responses before the dialog is
                // constructed, so the manager already holds this data when the dialog is built.
                loadExitFloatList();
                dialog = new BoxExitFloatDialog(activity, orientation, appId, false, null);

                break;
            case 22:
                loadExitFloatList();
                // Toggled on each visit, so repeated passes alternate the boolean given to
                // GameBoxExitFloatDialog.
                booleanFlag = !booleanFlag;
                dialog = new GameBoxExitFloatDialog(activity, booleanFlag, appId, false, null);
                break;
            case 23:
                // Built fresh on each visit. Its name and banner are always set, so with this data
                // the fallback to R.string.game_recommend and the null-banner skip below are not
                // taken.
                ExitGuideBean exitGuideBean = buildExitGuideBean();
                dialog = new BannerDialog(activity, orientation, appId);
                dialog.setConfirmText(activity.getString(R.string.play_again));
                BannerDialog bannerDialog = (BannerDialog) dialog;
                bannerDialog.setMessage(TextUtils.isEmpty(exitGuideBean.getName()) ? activity.getString(R.string.game_recommend) : exitGuideBean.getName());
                if (exitGuideBean.getBanner() != null) {
                    bannerDialog.setImageUrl(exitGuideBean.getBanner().getImage());
                }
                break;
            case 24:
                dialog = new GameFirstStartDialog(activity);
                dialog.setTitleText(activity.getString(R.string.dlg_first_start_gc_title_name));
                dialog.setMessageText(activity.getString(R.string.dlg_first_start_gc_message_name));
                break;
            case 25:
                ExitGuideBean recommendGuideBean = buildExitGuideBean();
                // Item clicks are only logged; the selected game is not opened.
                dialog = new GameQuitRecommendDialog(activity, orientation, appId, new PresenterAdapter.OnItemClickListener<GameListItemBean>() {
                    @Override
                    public void onItemClick(View view, GameListItemBean data, int position) {
                        LogUtils.logInfo("GameTestAllDialogManager", "onItemClick");
                    }
                });
                dialog.setConfirmText(activity.getString(R.string.play_again));
                GameQuitRecommendDialog recommendDialog = (GameQuitRecommendDialog) dialog;
                // Title and list come from the sample bean: its fixed name and eight items whose
                // packages are pkgNames[0] to pkgNames[7].
                recommendDialog.setTitle(recommendGuideBean.getName());
                recommendDialog.setRecommendList(recommendGuideBean.getGamelist());
                break;
            case 26:
                // Cases 26 and 27 differ only in which distribution sample they parse. Both get
                // the same recommend config, parsed anew on each call.
                GameDistributeConfig config = getDistributeConfig();
                GameRecommendConfig recommendConfig = getRecommendConfig();
                dialog = new QuitDistributeDialog(activity, config, recommendConfig);
                break;
            case 27:
                GameDistributeConfig altDistributeConfig = getAltDistributeConfig();
                GameRecommendConfig altRecommendConfig = getRecommendConfig();
                dialog = new QuitDistributeDialog(activity, altDistributeConfig, altRecommendConfig);
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 28–30: a permission request with fixed text, the notification-permission dialog, and
     * the top rating dialog.
     */
    public void showRatingDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 28:
                dialog = new AuthorityRequestDialog(activity, "智慧萌宠 小游戏请求获取手机设备信息权限，是否允许？", true);
                break;
            case 29:
                dialog = new GameNotificationPermissionDialog(activity, appId, appInfo.getName());
                break;
            case 30:
                dialog = new TopRatingDialog(activity, orientation);
                TopRatingDialog ratingDialog = (TopRatingDialog) dialog;

                // The down and up buttons replay the rating animation in opposite directions, with
                // false for down and true for up.
                ratingDialog.setOnDownListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ratingDialog.startRateAnim(false);
                    }
                });
                ratingDialog.setOnUpListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ratingDialog.startRateAnim(true);
                    }
                });
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
        // Scheduled after the listener is attached and the index advanced. The timed dismissal
        // after 5 × 1000 = 5000 ms therefore fires the listener and shows the next entry without
        // user input.
        if (dialog instanceof TopRatingDialog) {
            ((TopRatingDialog) dialog).dismissDelay(5 * 1000L);
        }

    }

    /**
     * Indices 31 and 32. Here the dismiss listener is set through
     * AbstractGameOsBuilder.setDismissListener, and only for builder-based dialogs. A dialog of
     * another type gets no listener from this method.
     */
    public void showBoxDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 31:
                dialog = new RewardedShortcutDialog(activity);
                break;
            case 32:
                dialog = new VideoCloseDialog(activity, null);
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    showNextDialog();
                }
            });
        }
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 33 and 34: the game exception dialog and the network tip. The listener goes through
     * IGameCommonDialog.setDismissListener and is set before show, the reverse of the order used
     * by the other groups.
     */
    public void showAdDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 33:
                // Uses the runtime's current activity rather than the cached field, the package
                // from appInfo, and the sample values -1 and "errorMsg".
                dialog = new GameExceptionDialog(GameRuntime.getInstance().getActivity(), appInfo.getPackage(),
                        -1, "errorMsg", false);

                break;
            case 34:
                NetworkStatus networkStatus =
                        new NetworkStatus(true, 0.5f, 300,
                                "domain", true, 107);
                // The network tip receives the whole appInfo and a NetworkStatus built from fixed
                // sample arguments.
                dialog = new NetTipDialog(activity, appInfo, networkStatus);

                break;
            default:
                return;
        }
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 35–46. On every visit it rebuilds two ticket activities and two banners and pushes
     * them into TicketManager and BannerManager before the index check. Because it runs whenever
     * no earlier group showed, it also overwrites those managers for indices 47 and above before
     * returning.
     */
    public void showTicketDialog() {
        if (dialogShowing) {
            return;
        }
        // First activity, type 1. It carries a growing prefix of the five tickets built below.
        List<TicketActivityBean> list = new ArrayList<>();
        TicketActivityBean bean = new TicketActivityBean();
        bean.setActivityType(1);
        bean.setShowRedDot(true);
        bean.setActivityName("登录送礼");
        bean.setActivityStartTime("2023-07-22");
        bean.setActivityEndTime("2023-07-31");
        bean.setCurrentStage(99999);
        bean.setActivityDesc("aaaaaaaaaaaaa\nbbbbbbbbbb");
        // Five tickets at stages 20, 40, 60, 80 and 100, with receive states 1, 2, 0, 0, 0 and
        // amounts 16, 5, 5, 50, 50, so each state appears in the list.
        List<TicketItemBean> ticketList = new ArrayList<>();
        TicketItemBean item0 = new TicketItemBean();
        item0.setTicketAmount(16);
        item0.setThresholdAmount(20);
        item0.setReceiveStatus(1);
        item0.setTicketType(2);
        item0.setStage(20);
        ticketList.add(item0);
        TicketItemBean item1 = new TicketItemBean();
        item1.setTicketAmount(5);
        item1.setThresholdAmount(20);
        item1.setReceiveStatus(2);
        item1.setTicketType(2);
        item1.setStage(40);
        ticketList.add(item1);
        TicketItemBean item2 = new TicketItemBean();
        item2.setTicketAmount(5);
        item2.setThresholdAmount(20);
        item2.setReceiveStatus(0);
        item2.setTicketType(2);
        item2.setStage(60);
        ticketList.add(item2);
        TicketItemBean item3 = new TicketItemBean();
        item3.setTicketAmount(50);
        item3.setThresholdAmount(198);
        item3.setReceiveStatus(0);
        item3.setTicketType(2);
        item3.setStage(80);
        ticketList.add(item3);
        TicketItemBean item4 = new TicketItemBean();
        item4.setTicketAmount(50);
        item4.setThresholdAmount(198);
        item4.setReceiveStatus(0);
        item4.setTicketType(2);
        item4.setStage(100);
        ticketList.add(item4);
        // How many tickets this entry shows, cycling from 1 to 5. Earlier groups claim every index
        // below 35, so this line runs with dialogIndex at least 35 and the remainder is never
        // negative. Example: dialogIndex 37 gives 2 % 5 + 1 = 3, the first three tickets; 40 gives
        // 1; 44 gives 5; 45 gives 1 again.
        int index = (dialogIndex - 35) % 5 + 1;
        List<TicketItemBean> shownTickets = ticketList.subList(0, index);
        // Copied into a standalone ArrayList instead of passing the subList view. Both activities
        // and the remind dialogs then share this one copy.
        ArrayList<TicketItemBean> ticketListCopy = new ArrayList<>();
        ticketListCopy.addAll(shownTickets);
        bean.setTicketList(ticketListCopy);
        list.add(bean);

        // Second activity, type 2. It points at the very same ticket list as the first.
        TicketActivityBean rebateActivityBean = new TicketActivityBean();
        rebateActivityBean.setActivityType(2);
        rebateActivityBean.setShowRedDot(true);
        rebateActivityBean.setActivityName("消费返券");
        rebateActivityBean.setActivityDesc("消费返券");
        rebateActivityBean.setActivityStartTime("2023-07-22");
        rebateActivityBean.setActivityEndTime("2023-07-31");
        rebateActivityBean.setTicketList(ticketListCopy);
        // Current stage steps through 0, 20, 40, 60 and 80 in the same five-step cycle. Example:
        // dialogIndex 37 gives 2 * 20 = 40, and 44 gives 4 * 20 = 80.
        rebateActivityBean.setCurrentStage((dialogIndex - 35) % 5 * 20);
        list.add(rebateActivityBean);

        // Two menu banners with the same picture string; only the first is given an id.
        GameMenuBannerBean bannerBean = new GameMenuBannerBean();
        bannerBean.setId(11);
        bannerBean.setNewPic("11111");
        GameMenuBannerBean bannerBean2 = new GameMenuBannerBean();
        bannerBean2.setNewPic("11111");
        List<GameMenuBannerBean> bannerBeanList = new ArrayList<>();
        bannerBeanList.add(bannerBean);
        bannerBeanList.add(bannerBean2);
        // Both managers receive this visit's lists before any dialog is built, so the menu dialog
        // in cases 35–39 is created after they hold the matching ticket count.
        TicketManager.getInstance().setActivities(list, true);
        BannerManager.getInstance().setBanners(list, bannerBeanList);

        IGameCommonDialog dialog;
        switch (dialogIndex) {
            // Five menu dialogs in a row, one for each ticket count from 1 to 5.
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                dialog = new GameMenuDialog(activity, appId, appInfo.getName(), appInfo.getIcon(), orientation, false);
                break;
            // Five remind dialogs for the rebate activity. Each pairs a ticket count from 1 to 5
            // with the matching current stage from 0 to 80.
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                dialog = new TicketRemindDialog(activity, appId);
                ((TicketRemindDialog)dialog).setTicketData(ticketListCopy, rebateActivityBean);
                break;
            // One remind dialog for the first activity. At index 45 the cycle is back to a single
            // ticket.
            case 45:
                dialog = new TicketRemindDialog(activity, appId);
                ((TicketRemindDialog)dialog).setTicketData(ticketListCopy, bean);
                break;
            case 46:
                // Rules dialog with a short fixed sample text; it is the last entry of this group.
                dialog = new GameRulesDialog(this.activity, "请登录");
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNextDialog();
            }
        });
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Indices 47–55: data restore, fix-data upload and the repair-tool dialogs.
     */
    public void showToolDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 47:
                // Passes the current time in milliseconds as the restore dialog's timestamp.
                dialog = new RestoreDataDialog(activity, System.currentTimeMillis());
                break;
            case 48:
                // A sample value of -1 is passed where the upload dialog takes a long.
                dialog = new GameFixDataUploadDialog(activity, appId, -1L);
                break;
            case 49:
                dialog = new BeginFixDialog(activity);
                break;
            case 50:
                dialog = new CancelFixDialog(activity, appId);
                break;
            case 51:
                dialog = new EvaluateFixDialog(activity);
                break;
            case 52:
                dialog = new GuideFixDialog(activity);
                break;
            case 53:
                dialog = new FixProgressDialog(activity, appId, "backup");
                break;
            case 54:
                dialog = new NetErrorDialog(activity);
                break;
            case 55:
                dialog =new StorageLessDialog(activity);
                break;
            default:
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        // Routed through onDialogDismiss instead of an inline listener; the effect is the same
        // call to showNextDialog.
        dialog.getDialog().setOnDismissListener((dialogInterface -> onDialogDismiss(dialogInterface)));
        dialog.getDialog().setCanceledOnTouchOutside(true);
        dialogShowing = true;
        dialogIndex++;
    }

    /**
     * Ignores the DialogInterface it receives and advances the sequence.
     */
    private void onDialogDismiss(DialogInterface d) {
        showNextDialog();
    }

    /**
     * Indices 56–86, plus the wrap-around back to 0. Unlike the other groups, it only raises the
     * flag and advances the index when the wrapped Dialog is non-null.
     */
    public void showMiscDialog() {
        if (dialogShowing) {
            return;
        }
        IGameCommonDialog dialog;
        switch (dialogIndex) {
            case 56:
                dialog = new SdkPluginUpdateDialog(activity);
                break;
            case 57:
                dialog = new ShieldAppTipDialog(activity, appId, false);
                break;
            case 58:
                dialog = new GameShareDialog(activity, orientation);
                break;
            case 59:
                dialog = new GameDataDeleteDialog(activity);
                break;
            case 60:
                GameAccountGoldBean goldBean = new GameAccountGoldBean();
                // The post-increment cycles the type through 1, 2, 3 across passes. A counter of 0
                // gives 0 % 3 + 1 = 1 and leaves 1 behind for the next use.
                goldBean.setAccountType((accountTypeIndex++) % 3 + 1);
                goldBean.setTotalGoldCoins(2000);
                goldBean.setReceiveGoldCoins(1000);
                dialog = new GameAdPrivilegeTipDialog(activity, goldBean);
                break;
            case 61:
                // Loads the locally stored notice data for this app and picks one notice using the
                // selector values "0" and empty strings. The data object is then read for its
                // quickgames list.
                GameNoticeBean data = GameNoticeManager.getInstance().loadLocalNotice(activity, appId, false);
                GameNoticeBean.GameNotice notice = GameNoticeManager.getInstance().selectNotice(data, "0", "", "", "");
                dialog = new GameNoticeDialog(activity, notice, data.quickgames, "0", "", appId);
                break;
            case 62:
                dialog = new GameLoginVerifyCodeDialog(activity);
                GameLoginVerifyCodeDialog dialog1 = (GameLoginVerifyCodeDialog) dialog;
                // The button both dismisses the dialog and calls showNextDialog itself.
                dialog1.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismissDialog();
                        showNextDialog();
                    }
                });
                break;
            case 63:
                dialog = new GameLoginVerifyQuitHintDialog(activity, false, false);
                break;
            case 64:
                dialog = new GamePwdLoginDialog(activity, "120023023");
                break;
            case 65:
                // Receives a sample script address and an escaped JSON config string as-is.
                // Further down, right after show, the dialog is switched to its load-failed state.
                dialog = new GameSlideVerifyDialog(activity, orientation, "https://captcha.example/dx-captcha/sdk/dingxiang-sdk.js?t=5494887",
                        "{\\\"jsSdkUrl\\\":\\\"https://captcha.example/dx-captcha/index.js\\\",\\\"ua_js\\\":\\\"https://captcha.example/dx-captcha/libs/greenseer.js\\\",\\\"isSaaS\\\":false,\\\"appId\\\":\\\"YOUR_CAPTCHA_APP_ID\\\",\\\"bakJsSdkUrl\\\":\\\"https://captcha.example/dx-captcha/index.js\\\",\\\"noLogo\\\":false,\\\"apiServer\\\":\\\"https://captcha.example\\\",\\\"constIDServer\\\":\\\"https://captcha.example/udid/c1\\\",\\\"constID_js\\\":\\\"https://captcha.example/dx-captcha/libs/const-id.js\\\"}");
                break;
            case 66:
                // The red packet type is accountTypeIndex % 3. After case 60 has run once in the
                // first pass, the counter is 1, which gives 1 here.
                dialog = new RedPacketDialog(activity, accountTypeIndex % 3, "100", orientation, appId);
                break;
            case 67:
                // Sample install result with a fixed icon, name, package, version code and game
                // type 3.
                ApkInstallSuccessEntity entity = new ApkInstallSuccessEntity();
                entity.gameIcon = "https://gameimgwsdl.example/appstore/developer/icon/201701/201701191534051334656.png";
                entity.gameName = "贪吃蛇大战";
                entity.pkgName = "com.soulgame.slithersg.vivo";
                entity.gameVersionCode = "554";
                entity.gameType = 3;
                dialog = new ApkInstallSuccessTip(activity, entity);
                break;
            case 68:
                // Uses the runtime's current activity and appInfo's own device orientation instead
                // of the cached orientation string. The user info is a fixed pair.
                dialog = new RealnameBindAccountDialog(GameRuntime.getInstance().getActivity(), appInfo.getDeviceOrientation());
                ((RealnameBindAccountDialog) dialog).setUserInfo("1", "2");
                break;
            case 69:
                dialog = new RealnameBindDialog(GameRuntime.getInstance().getActivity(), "1", 3);

                // Local copy of the dialog, read by the anonymous cancel listener below.
                final IGameCommonDialog dialog1111 = dialog;
                // The cancel handler casts the wrapped Dialog to com.torviria.widget.dialog.VAlertDialog. Any
                // other runtime type throws ClassCastException on click.
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((com.torviria.widget.dialog.VAlertDialog) dialog1111.getDialog()).dismissDialog();
                    }
                });
                break;
            case 70:
                // Three ad-card entries built with the argument pairs 1/1, 2/2 and 3/3.
                dialog = new GameAdCardDialog(activity, 1, 1);
                break;
            case 71:
                dialog = new GameAdCardDialog(activity, 2, 2);
                break;
            case 72:
                dialog = new GameAdCardDialog(activity, 3, 3);
                break;
            case 73:
                dialog = new GameFoldAdapterDialog(activity);
                break;
            case 74:
                dialog = new AdCardAccountOsDialog(activity);
                break;
            case 75:
                dialog = new AddShortcutBuilder(activity, appId, appInfo.getName(), appInfo.getIcon());
                break;
            case 76:
                // Parses the shortcut sample on each visit; only its exitWindow part reaches the
                // dialog.
                GameShortcutInfoEntity infoEntity = getShortcutInfo();
                dialog = new GameShortcutDialog(activity, appId, infoEntity.exitWindow);
                break;
            case 77:
                // Sold-out dialog with the parsed sample game list; both boolean options are set
                // to true.
                dialog = new GameSoldOutDialog(activity, appId, appInfo.getName(), getSoldOutBean(), true, true);
                break;
            case 78:
                // The pay task dialog gets an empty string argument.
                dialog = new GamePayTaskDialog(activity, "");
                break;
            case 79:
                dialog = new GameReplaceTipDialog(activity, appId, false);
                break;
            case 80:
                dialog = new GameHangingTipsDialog(activity);
                break;
            case 81:
                dialog = new GamePayRepeatOsDialog(activity, null, null);
                break;
            case 82:
                dialog = new GameFoldAdapterDialog(activity);
                break;
            case 83:
                dialog = new GameFoldRefreshDialog(activity, null);
                break;
            case 84:
                dialog = new GameSubscribeDialog(activity, appId);
                break;
            case 85:
                dialog = new GameSubscribeTipsDialog(activity, appId);
                break;
            case 86:
                dialog = new GameNotificationGuideDialog(activity, appId);
                break;
            // Past the last entry: resets the index to 0 without showing anything. The chain
            // stops, and the next showNextDialog call starts over at index 0.
            default:
                dialogIndex = 0;
                return;
        }
        if (dialog instanceof AbstractGameOsBuilder) {
            ((AbstractGameOsBuilder) dialog).show();
        } else {
            dialog.getDialog().show();
        }
        // Guards the flag and the index. When the wrapped Dialog is null, no listener is set and
        // nothing is recorded, so the chain halts and a later call retries the same index.
        Dialog dialog1 = dialog.getDialog();
        if (dialog1 != null) {
            final IGameCommonDialog dialog2 = dialog;
            dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Lets the dialog run its own dismiss handling first, then clears
                    // GameRuntime's realname-showing flag, then advances.
                    dialog2.handleDialogDismiss();
                    GameRuntime.getInstance().setRealnameShow(false);
                    showNextDialog();
                }
            });
            // Runs after the listener is attached; the slide verify dialog is switched to its
            // onSdkLoadFailed state immediately after being shown.
            if (dialog instanceof GameSlideVerifyDialog) {
                ((GameSlideVerifyDialog) dialog).onSdkLoadFailed();
            }

            dialog1.setCanceledOnTouchOutside(true);
            dialogShowing = true;
            dialogIndex++;
        }
    }

    /**
     * Builds one proxy response for each package name, i from 0 to 8, and drops any that came back
     * null. The list is then stored in BoxExitFloatManager and is rebuilt on every call.
     */
    private void loadExitFloatList() {
        List<UnifiedVivoBoxExitFloatResponse> list = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            UnifiedVivoBoxExitFloatResponse response = createExitFloatResponse(i);
            if (response != null) {
                list.add(response);
            }
        }
        BoxExitFloatManager.getInstance().setResponses(list);
    }

    /**
     * Fixed exit-guide sample with one banner (id 1, relate type 1) and eight game items from
     * createGameListItem for indices 0–7. A new bean is built on every call, so callers never
     * share one.
     */
    private ExitGuideBean buildExitGuideBean() {
        ExitGuideBean bean = new ExitGuideBean();
        BannerBean bannerBean = new BannerBean();
        bannerBean.setBannerId(1);
        bannerBean.setImage("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01cde658a416eda801219c7773e7d8.png&refer=http%3A%2F%2Fimg.zcool.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1640784127&t=07dcf76dd9096cf592ce816e399001c3");
        bannerBean.setRelateType(1);
        bannerBean.setRelateLink("hap://com.mobi2us.sticky.vivominigame");

        bean.setBanner(bannerBean);
        bean.setName("精品游戏推荐");
        List<GameListItemBean> gameList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            gameList.add(createGameListItem(i));
        }
        bean.setGamelist(gameList);
        return bean;
    }

    /**
     * Parses a fixed response envelope with fastjson, then turns its untyped data field into
     * GameDistributeConfig by serialising it back to JSON and parsing again. The envelope's code
     * and msg are not examined.
     */
    private GameDistributeConfig getDistributeConfig() {
        BaseResponseBean responseBean = JSONObject.parseObject("{\"msg\":\"operate success\",\"code\":0,\"fs\":\"engine\",\"data\":{\"exitLandStrategy\":3,\"apk\":{\"id\":69300,\"pkgName\":\"com.vivo.minigamecenter\",\"gameName\":\"小游戏中心\",\"downloadUrl\":\"https://dl.gamecenter.example/clientRequest/gameDownload?id=69300&pkgName=com.vivo.minigamecenter\",\"size\":7932,\"gameVersionCode\":\"1730\",\"playCount\":1000,\"editorRecommend\":\"极速开启，点击即玩，海量小游戏等你畅玩\"},\"rpkGames\":[{\"id\":210000000,\"pkgName\":\"com.vivo.game.demo.webgl.compute\",\"gameName\":\"鸟群模拟-可玩\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"zsnsOwXBw3,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,1,,,,,,,,,,,,,,,\"},{\"id\":210000521,\"pkgName\":\"www.demouser2.vivo\",\"gameName\":\"www.demouser.vivo\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20190103/201901031810326831981.png\",\"gameps\":\"gcNyHi2B6g,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,2,,,,,,,,,,,,,,,\"},{\"id\":210000916,\"pkgName\":\"com.hezi.box9.vivominigame\",\"gameName\":\"盒子广告9\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20210526/20210526103903457ys.png\",\"gameps\":\"8u4puAoIWk,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,3,,,,,,,,,,,,,,,\"},{\"id\":210000439,\"pkgName\":\"com.gaogui.tiaowudeqiuqiu.vivo\",\"gameName\":\"分页测试无效\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180827/201808271641489877019.png\",\"gameps\":\"OTFz58R93D,quickgame,quickgame.idxx,210000355,,2021112917363490KPfC7GxeL0dIbG,10102,0.014128,,,,8.673725334800708E-4,,,vivo_qg_104,0,867927059983417,0,0,0,4,,0,,,,16,0.061393,,,,,,,,\"},{\"id\":210000001,\"pkgName\":\"com.vivo.game.demo.jump\",\"gameName\":\"跳一跳-可玩\",\"icon\":\"http://test-bj-ws.example/appstore/developer/icon/20180823/201808231058262582205.png\",\"gameps\":\"PogSBklPJg,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,5,,,,,,,,,,,,,,,\"},{\"id\":210000002,\"pkgName\":\"dasdsdas..acom.car_comb.demo\",\"gameName\":\"错误rpk\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180608/201806081711423625998.png\",\"gameps\":\"xIoGTeVSwC,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,6,,,,,,,,,,,,,,,\"},{\"id\":210000003,\"pkgName\":\"com.cainiao.guoguoquickapp\",\"gameName\":\"菜鸟裹裹\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"H8MJSaGsYX,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,7,,,,,,,,,,,,,,,\"},{\"id\":210000004,\"pkgName\":\"com.mc.jiakaobaodian\",\"gameName\":\"驾考宝典\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"NuumZ0v8uJ,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,8,,,,,,,,,,,,,,,\"},{\"id\":210000393,\"pkgName\":\"com.vivo.game.demo.dark\",\"gameName\":\"xxx\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180904/201809041158231276102.png\",\"gameps\":\"U4wmNDhTSl,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,9,,,,,,,,,,,,,,,\"},{\"id\":210000396,\"pkgName\":\"com.vivo.application.small.demo\",\"gameName\":\"SmallCardDemoRpk\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"2PKAB00Hwa,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,10,,,,,,,,,,,,,,,\"},{\"id\":210000398,\"pkgName\":\"com.tongcheng.quickapp\",\"gameName\":\"艺龙酒店\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"BvgiZP4PgG,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,11,,,,,,,,,,,,,,,\"},{\"id\":210000399,\"pkgName\":\"cn.ecook.qecook\",\"gameName\":\"网上厨房\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180825/201808250919318076514.png\",\"gameps\":\"uM4a54FtwE,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,12,,,,,,,,,,,,,,,\"},{\"id\":210000401,\"pkgName\":\"com.wuba.wubaquickapp\",\"gameName\":\"58同城\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180825/201808250932409182883.png\",\"gameps\":\"6ujotlaBHo,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,13,,,,,,,,,,,,,,,\"},{\"id\":210000402,\"pkgName\":\"com.autohome.quickapp\",\"gameName\":\"汽车之家\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"6hOVap5InN,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,14,,,,,,,,,,,,,,,\"},{\"id\":210000403,\"pkgName\":\"com.didi.quick.passenger\",\"gameName\":\"滴滴出行\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"H56F9UQPv0,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,15,,,,,,,,,,,,,,,\"},{\"id\":210000406,\"pkgName\":\"com.yidian.hybrid.main\",\"gameName\":\"一点资讯\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180814/201808141619045699153.png\",\"gameps\":\"GVqJus5nUX,quickgame,quickgame.idxx,,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,16,,,,,,,,,,,,,,,\"},{\"id\":210000407,\"pkgName\":\"com.jy.hcrdtw.vivominigame\",\"gameName\":\"火柴人大逃亡\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20190830/201908301549377340508.png\",\"gameps\":\"mIdnTk3dOz,quickgame,quickgame.idxx,210000916,,2021112917363490KPfC7GxeL0dIbG,,,,,,,,,,2,867927059983417,0,0,0,17,,,,,,,,,,,,,,,\"}]}}", BaseResponseBean.class);
        return JSONObject.parseObject(JSONObject.toJSONString(responseBean.getData()), GameDistributeConfig.class);
    }
    /**
     * The same two-step conversion as getDistributeConfig, applied to a second sample. Its
     * exitLandStrategy is 2 instead of 3, and its gameps strings differ.
     */
    private GameDistributeConfig getAltDistributeConfig() {
        BaseResponseBean responseBean = JSONObject.parseObject("{\"msg\":\"operate success\",\"code\":0,\"fs\":\"engine\",\"data\":{\"exitLandStrategy\":2,\"apk\":{\"id\":69300,\"pkgName\":\"com.vivo.minigamecenter\",\"gameName\":\"小游戏中心\",\"downloadUrl\":\"https://dl.gamecenter.example/clientRequest/gameDownload?id=69300&pkgName=com.vivo.minigamecenter\",\"size\":7932,\"gameVersionCode\":\"1730\",\"playCount\":1000,\"editorRecommend\":\"极速开启，点击即玩，海量小游戏等你畅玩\"},\"rpkGames\":[{\"id\":210000000,\"pkgName\":\"com.vivo.game.demo.webgl.compute\",\"gameName\":\"鸟群模拟-可玩\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"KU4egPK2Px,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,1,,,,,,,,,,,,,,,\"},{\"id\":210000521,\"pkgName\":\"www.demouser2.vivo\",\"gameName\":\"www.demouser.vivo\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20190103/201901031810326831981.png\",\"gameps\":\"n6sCRNkBXU,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,2,,,,,,,,,,,,,,,\"},{\"id\":210000916,\"pkgName\":\"com.hezi.box9.vivominigame\",\"gameName\":\"盒子广告9\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20210526/20210526103903457ys.png\",\"gameps\":\"wyFkwgMdJ7,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,3,,,,,,,,,,,,,,,\"},{\"id\":210000439,\"pkgName\":\"com.gaogui.tiaowudeqiuqiu.vivo\",\"gameName\":\"分页测试无效\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180827/201808271641489877019.png\",\"gameps\":\"9aPV195L55,quickgame,quickgame.idxx,210000355,,20211129173620uAGIzmQsl137hb3L,10102,0.014128,,,,8.673725334800708E-4,,,vivo_qg_104,0,867927059983417,0,0,0,4,,0,,,,16,0.061393,,,,,,,,\"},{\"id\":210000001,\"pkgName\":\"com.vivo.game.demo.jump\",\"gameName\":\"跳一跳-可玩\",\"icon\":\"http://test-bj-ws.example/appstore/developer/icon/20180823/201808231058262582205.png\",\"gameps\":\"FCthJFqEg7,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,5,,,,,,,,,,,,,,,\"},{\"id\":210000002,\"pkgName\":\"dasdsdas..acom.car_comb.demo\",\"gameName\":\"错误rpk\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180608/201806081711423625998.png\",\"gameps\":\"jVuZ2uu2D4,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,6,,,,,,,,,,,,,,,\"},{\"id\":210000003,\"pkgName\":\"com.cainiao.guoguoquickapp\",\"gameName\":\"菜鸟裹裹\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"hxiRC3JmL4,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,7,,,,,,,,,,,,,,,\"},{\"id\":210000004,\"pkgName\":\"com.mc.jiakaobaodian\",\"gameName\":\"驾考宝典\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180530/201805301650512598632.png\",\"gameps\":\"968xWYTg0J,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,8,,,,,,,,,,,,,,,\"},{\"id\":210000393,\"pkgName\":\"com.vivo.game.demo.dark\",\"gameName\":\"xxx\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180904/201809041158231276102.png\",\"gameps\":\"ipxaIuTx9N,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,9,,,,,,,,,,,,,,,\"},{\"id\":210000396,\"pkgName\":\"com.vivo.application.small.demo\",\"gameName\":\"SmallCardDemoRpk\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"1vUqjFpEOy,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,10,,,,,,,,,,,,,,,\"},{\"id\":210000398,\"pkgName\":\"com.tongcheng.quickapp\",\"gameName\":\"艺龙酒店\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"hUaCB7rERc,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,11,,,,,,,,,,,,,,,\"},{\"id\":210000399,\"pkgName\":\"cn.ecook.qecook\",\"gameName\":\"网上厨房\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180825/201808250919318076514.png\",\"gameps\":\"YLvelVJdGU,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,12,,,,,,,,,,,,,,,\"},{\"id\":210000401,\"pkgName\":\"com.wuba.wubaquickapp\",\"gameName\":\"58同城\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180825/201808250932409182883.png\",\"gameps\":\"hKvgBe7UV7,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,13,,,,,,,,,,,,,,,\"},{\"id\":210000402,\"pkgName\":\"com.autohome.quickapp\",\"gameName\":\"汽车之家\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"UdHOEw2ZeN,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,14,,,,,,,,,,,,,,,\"},{\"id\":210000403,\"pkgName\":\"com.didi.quick.passenger\",\"gameName\":\"滴滴出行\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20171214/201712141145283508620.png\",\"gameps\":\"xRGp8DGQqe,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,15,,,,,,,,,,,,,,,\"},{\"id\":210000406,\"pkgName\":\"com.yidian.hybrid.main\",\"gameName\":\"一点资讯\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20180814/201808141619045699153.png\",\"gameps\":\"ZgnrcdHSs3,quickgame,quickgame.idxx,,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,16,,,,,,,,,,,,,,,\"},{\"id\":210000407,\"pkgName\":\"com.jy.hcrdtw.vivominigame\",\"gameName\":\"火柴人大逃亡\",\"icon\":\"http://test-bj-ws.example/appstore/developer/rpk/icon/20190830/201908301549377340508.png\",\"gameps\":\"LVNLAWs8Gw,quickgame,quickgame.idxx,210000916,,20211129173620uAGIzmQsl137hb3L,,,,,,,,,,2,867927059983417,0,0,0,17,,,,,,,,,,,,,,,\"}]}}", BaseResponseBean.class);
        return JSONObject.parseObject(JSONObject.toJSONString(responseBean.getData()), GameDistributeConfig.class);
    }

    /**
     * The same two-step parse for a one-game recommend config. Both quit-distribution entries use
     * it.
     */
    private GameRecommendConfig getRecommendConfig() {
        BaseResponseBean responseBean = JSONObject.parseObject("{\"code\":0,\"data\":{\"games\":[{\"adType\":2,\"apkUrl\":\"vivogame://game.example/openjump?j_type=1&action=1&pkgName=com.vivo.minigamecenter\",\"channelInfo\":\"SBkDtEC8ViN7BcMrRM_5Wwygqt2zHZytR6NuUb26ZfjFWqbX8p7_uIuc3aQzdViQ7fCpyVqgzHRUq56Yvbcrj4sriALDFgyCSHob-YL5ZkI\",\"editorRecommend\":\"极速开启，点击即玩，海量小游戏等你畅玩\",\"gameName\":\"秒玩小游戏\",\"gameToken\":\"YOUR_GAME_TOKEN\",\"gameType\":1,\"icon\":\"https://gameimgwsdl.example/appstore/developer/icon/20210118/202101181412176y976.png\",\"id\":69300,\"pkgName\":\"com.vivo.minigamecenter\",\"size\":7934,\"url\":\"https://quickgame-fs.example/7dAFHFsD6sSgctal/gamecenter/20210513/761c3436e8131807dc1597b43b21374a.jpg\"}],\"token\":\"YOUR_TOKEN\"},\"msg\":\"operate success\"}", BaseResponseBean.class);
        return JSONObject.parseObject(JSONObject.toJSONString(responseBean.getData()), GameRecommendConfig.class);
    }

    /**
     * Parses a fixed shortcut sample directly into GameShortcutInfoEntity. Its exit window lists
     * four recent games with totalTime 0, 20, 120 and 9973, so the dialog receives zero, small and
     * large values in one list.
     */
    private GameShortcutInfoEntity getShortcutInfo() {
        final String jsonStr = "{\n" +
                "    \"addDesktopFrequenceConfig\": {\n" +
                "        \"addDesktopNoticeFrequency\": 3,\n" +
                "        \"exitActivationWindowExposure\": 3,\n" +
                "        \"exitActivationWindowFrequency\": 1,\n" +
                "        \"exitAddDesktopWindowExposure\": 3,\n" +
                "        \"exitAddDesktopWindowFrequency\": 1,\n" +
                "        \"motivationAdShowCountPerDay\": 5\n" +
                "    },\n" +
                "    \"addDesktop\": {\n" +
                "        \"activation\": false,\n" +
                "        \"target\": true\n" +
                "    },\n" +
                "    \"exitWindow\": {\n" +
                "        \"recentLikeGameList\": [\n" +
                "            {\n" +
                "                \"id\": 210006675,\n" +
                "                \"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "                \"gameName\": \"火柴人打羽毛球\",\n" +
                "                \"icon\": \"https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png\",\n" +
                "                \"playCountDesc\": \"5.2万\",\n" +
                "                \"totalTime\": 0\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 210006675,\n" +
                "                \"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "                \"gameName\": \"火柴羽毛球1\",\n" +
                "                \"icon\": \"https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png\",\n" +
                "                \"playCountDesc\": \"5.2万\",\n" +
                "                \"totalTime\": 20\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 210006675,\n" +
                "                \"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "                \"gameName\": \"火柴人打羽毛球2\",\n" +
                "                \"icon\": \"https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png\",\n" +
                "                \"playCountDesc\": \"5.2万\",\n" +
                "                \"totalTime\": 120\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 210006675,\n" +
                "                \"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "                \"gameName\": \"火柴毛球3\",\n" +
                "                \"icon\": \"https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png\",\n" +
                "                \"playCountDesc\": \"5.2万\",\n" +
                "                \"totalTime\": 9973\n" +
                "            }\n" +
                "        ],\n" +
                "        \"target\": true\n" +
                "    }\n" +
                "}";
        GameShortcutInfoEntity entity = JSONObject.parseObject(jsonStr, GameShortcutInfoEntity.class);
        return entity;
    }

    /**
     * Parses a sold-out sample of four identical related games plus offSaleWhiteFlag true. It goes
     * through JsonUtil rather than fastjson, and the result is cast from JsonUtil's return type.
     */
    private GameSoldOutBean getSoldOutBean() {
        String json = "{\n" +
                "\t\"relateGameList\": [{\n" +
                "\t\t\"id\": 210006675,\n" +
                "\t\t\"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "\t\t\"gameName\": \"迷你躲猫猫世界\",\n" +
                "\t\t\"icon\": \"https://imgwsdl.example/appstore/developer/rpk/icon/20210124/202101241635035m6dg.png\",\n" +
                "\t\t\"playCountDesc\": \"5.2万\"\n" +
                "\t}, {\n" +
                "\t\t\"id\": 210006675,\n" +
                "\t\t\"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "\t\t\"gameName\": \"迷你躲猫猫世界\",\n" +
                "\t\t\"icon\": \"https://imgwsdl.example/appstore/developer/rpk/icon/20210124/202101241635035m6dg.png\",\n" +
                "\t\t\"playCountDesc\": \"5.2万\"\n" +
                "\t}, {\n" +
                "\t\t\"id\": 210006675,\n" +
                "\t\t\"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "\t\t\"gameName\": \"迷你躲猫猫世界\",\n" +
                "\t\t\"icon\": \"https://imgwsdl.example/appstore/developer/rpk/icon/20210124/202101241635035m6dg.png\",\n" +
                "\t\t\"playCountDesc\": \"5.2万\"\n" +
                "\t}, {\n" +
                "\t\t\"id\": 210006675,\n" +
                "\t\t\"pkgName\": \"com.alphagame.mndmmsj.vivominigame\",\n" +
                "\t\t\"gameName\": \"迷你躲猫猫世界\",\n" +
                "\t\t\"icon\": \"https://imgwsdl.example/appstore/developer/rpk/icon/20210124/202101241635035m6dg.png\",\n" +
                "\t\t\"playCountDesc\": \"5.2万\"\n" +
                "\t}],\n" +
                "\t\"offSaleWhiteFlag\": true\n" +
                "\n" +
                "}";
        GameSoldOutBean bean = (GameSoldOutBean) JsonUtil.fromJson(json, GameSoldOutBean.class);
        return bean;
    }

    /**
     * Produces a response object for the exit-float manager without a concrete class, using
     * java.lang.reflect.Proxy, which only works for interface types. The handler answers a few
     * getters with sample values, and index selects the package name.
     */
    private UnifiedVivoBoxExitFloatResponse createExitFloatResponse(int index) {
        try {
            return (UnifiedVivoBoxExitFloatResponse) Proxy.newProxyInstance(UnifiedVivoBoxExitFloatResponse.class.getClassLoader(),
                    new Class[]{UnifiedVivoBoxExitFloatResponse.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            try {
                                // Dispatch is by method name only, so overloads sharing a name get
                                // the same answer. Icon name and icon address are fixed, the
                                // package is pkgNames[index], and the GIF flag is false.
                                if (method.getName().equals("getIconName")) {
                                    return "火柴人打羽毛球";
                                } else if (method.getName().equals("getIconUrl")) {
                                    return "https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png";
                                } else if (method.getName().equals("getPkgName")) {
                                    return pkgNames[index];
                                } else if (method.getName().equals("isGifIconUrl")) {
                                    return false;
                                } else {
                                    // Every other method is forwarded by reflection, with the
                                    // handler object itself as the target.
                                    return method.invoke(this, args);
                                }
                            } catch (Exception e) {
                                // A failure inside one call is logged, and that call returns null.
                                LogUtils.logError("GameTestAllDialogManager", "getUnifiedVivoBoxExitFloatResponse invoke failed", e);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
            // If the proxy cannot be created, the error is logged and null is returned;
            // loadExitFloatList skips null entries.
            LogUtils.logError("GameTestAllDialogManager", "getUnifiedVivoBoxExitFloatResponse failed", e);
        }
        return null;
    }

    /**
     * One list item with a fixed name and icon and the package at pkgNames[index]. index must stay
     * below 9, which the loop in buildExitGuideBean (up to 7) keeps.
     */
    private GameListItemBean createGameListItem(int index) {
        GameListItemBean bean = new GameListItemBean();
        bean.setGameName("火柴人打羽毛球");
        bean.setIcon("https://swsdl.example/appstore/developer/rpk/icon/20211111/202111111519173oj9h.png");
        bean.setPkgName(pkgNames[index]);
        return bean;
    }
}
