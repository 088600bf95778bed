/*
 * Builds and runs the in-game title bar for a game and decides which dialog, if any, appears when
 * the player leaves. The constructor reads the app info, counts launches on a worker thread and
 * hooks resume and pause. setupTitleBar then inflates one of three bars, whose buttons open the
 * menu, a game-center link, a fold toggle and a shortcut button. Timed tips and red dots around
 * the shortcut, collect and fold icons share the tipsShowing and fastChangeTipsShowing flags, so
 * one bubble shows at a time. tryQuit runs showQuitDialogs, a fixed priority chain whose first
 * matching branch shows a dialog or quits, while the shared dialogShowing flag keeps exit dialogs
 * from stacking; destroy is called last to drop dialogs, queued main-thread work and the
 * forever-observer.
 */
package com.vivo.hybrid.game.main.titlebar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torviria.core.shape.ColorTintUtils;
import com.torviria.widget.dialog.callback.OnDialogBackPressedListener;
import com.torviria.widget.tipspopupwindow.TipsViewHolder;
import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.base2.PresenterAdapter;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.HoleScreenUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.config.livedata.BusinessConfigLoader;
import com.vivo.hybrid.game.config.livedata.QuickSwitchConfig;
import com.vivo.hybrid.game.config.shortcut.GameShortcutInfoEntity;
import com.vivo.hybrid.game.config.shortcut.GameShortcutManager;
import com.vivo.hybrid.game.config.shortcut.ShortcutCallback;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.dialog.GameFoldRefreshDialog;
import com.vivo.hybrid.game.dialog.GameShortcutOsDialog;
import com.vivo.hybrid.game.dialog.RiskCountdownCallback;
import com.vivo.hybrid.game.feature.ad.utils.AdUtils;
import com.vivo.hybrid.game.feature.service.share.GameShareDialog;
import com.vivo.hybrid.game.feature.service.share.PlatformManager;
import com.vivo.hybrid.game.feature.service.share.ShareListener;
import com.vivo.hybrid.game.feature.service.share.ShareUtils;
import com.vivo.hybrid.game.feature.service.share.platform.Platform;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.a.GameDataDeleteDialog;
import com.vivo.hybrid.game.main.confirm.MenuConfirmDialog;
import com.vivo.hybrid.game.main.dialog.AddShortcutBuilder;
import com.vivo.hybrid.game.main.dialog.BannerDialog;
import com.vivo.hybrid.game.main.dialog.BoxExitFloatDialog;
import com.vivo.hybrid.game.main.dialog.GameBoxExitFloatDialog;
import com.vivo.hybrid.game.main.dialog.GameQuitRecommendDialog;
import com.vivo.hybrid.game.main.dialog.GameShortcutDialog;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatManager;
import com.vivo.hybrid.game.main.exit.boxfloat.BoxExitFloatReporter;
import com.vivo.hybrid.game.main.titlebar.banner.BannerManager;
import com.vivo.hybrid.game.main.titlebar.distribute.QuitDistributeHelper;
import com.vivo.hybrid.game.main.a.GameFirstStartDialog;
import com.vivo.hybrid.game.main.titlebar.firststart.FirstStartController;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.main.titlebar.fixtools.widget.FixSelfToolbar;
import com.vivo.hybrid.game.main.titlebar.hanging.GameHangingHelper;
import com.vivo.hybrid.game.main.titlebar.collect.MenuHelper;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.recommend.RecommendPresenter;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.ExitGuideBean;
import com.vivo.hybrid.game.main.titlebar.recommend.bean.GameListItemBean;
import com.vivo.hybrid.game.main.titlebar.slide.SlideTitleBarHelper;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.recorder2.GameActivityRecorder;
import com.vivo.hybrid.game.recorder2.TaskQueue;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.adapter.OnBackPressedListener;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.runtime.platform.utils.PreferenceUtils;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsInfo;
import com.vivo.hybrid.game.runtime.statistics.GameStatisticsModel;
import com.vivo.hybrid.game.utils.ActionThrottle;
import com.vivo.hybrid.game.utils.AutoKillHelper;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameAppUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * The interfaces let the shortcut manager, the risk countdown dialogs, the menu collect helper,
 * the first-start and recommendation controllers, the menu list and callback runnables call back
 * into this one object, which routes them into dots, tips or the quit path below.
 */
public class QuickGamePagePresenter implements ShortcutCallback, RiskCountdownCallback, MenuHelper.MenuListener,
        FirstStartController.Callback2, GameMenuListPresenter.MenuChangeListener,
        RecommendPresenter.FloatIconCallback, RecommendPresenter.BannerCallback,
        CallbackRunnable.Callback {

    private static final String TAG = "QuickGamePagePresenter";
    /**
     * Tag under which the menu dialog is enqueued in TaskQueue when shown and completed when
     * dismissed, so both calls must use the same string.
     */
    private static final String TAG_MENU_DIALOG = "MenuDialog";

    /**
     * Fallback launch-count threshold used by reachOpenFrequency when the config value is missing
     * or not positive.
     */
    private static final int GAME_OPEN_FREQUENCY = 2;

    /**
     * Keys in the default MMKV store: the fold-tip pair limits that tip per day and in total (see
     * callback), and the fast-change keys hold the first-seen date and whether the new-user and
     * old-user tips have shown, so each shows once.
     */
    private static final String NEX_FOLD_TIPS_DATE = "gameNexFoldTips";
    private static final String NEX_FOLD_TIPS_TIMES = "gameNexFoldTipsTimes";
    private static final String FAST_CHANGE_NEW_USER_DATE = "gameFastChangeNewUserTime";
    private static final String FAST_CHANGE_TIPS_NEW_USER = "gameFastChangeNewUserTipsShow";
    private static final String FAST_CHANGE_TIPS_OLD_USER = "gameFastChangeOldUserTipsShow";

    /**
     * Key in the per-game kvStore under which showShortCutHint records, in milliseconds, each time
     * a shortcut hint gets past its gates.
     */
    private static final String SHORTCUT_LAST_DATE = "mmkv_vgame_shortcut_bubble_last_date";

    /**
     * Cap on the total number of fold tips across all days; callback compares the stored count
     * against it.
     */
    private final int maxTimes = 2;

    private Activity activity;
    private GameMenuDialog menuDialog;
    /**
     * Exit and guide dialogs. dismissDialogs dismisses and nulls each one only if it is currently
     * showing, so a dialog that was built but is hidden stays referenced.
     */
    private volatile IGameCommonDialog commonDialog;
    private volatile GameQuitRecommendDialog exitGuideDialog;
    private volatile BannerDialog recommendGuideDialog;
    private volatile GameShortcutOsDialog shortcutGuideDialog;
    private volatile GameShortcutOsDialog quitGameDialog;
    private volatile GameDataDeleteDialog exitConfirmDialog;
    private MenuConfirmDialog menuConfirmDialog;
    private GameShareDialog shareDialog;
    private MenuHelper menuHelper;
    private FirstStartController bannerController;
    private RecommendPresenter recommendController;

    private String packageName;
    private String gameName;
    private String deviceOrientation;
    private String icon;
    /**
     * quitReason holds the code of the branch showQuitDialogs took last, and exitResult holds the
     * box-exit-float outcome; tryQuit sends both in its no-play report.
     */
    private String quitReason;
    private String exitResult;

    private GameFoldRefreshDialog foldTipsDialog;

    /**
     * Visible time of 60 seconds, above which handleGameCenterQuit and showShortcutOrRecommend
     * offer the shortcut dialog instead of a recommendation.
     */
    private final long resumeThresholdMs = 60000;
    /**
     * Wall-clock time of the last resume, or 0 while paused. showAddShortcut needs three minutes
     * past it and resets it after showing, so that dialog appears at most once per three minutes
     * in front.
     */
    private long resumeTime;

    /**
     * Launch count, loaded and incremented on a worker thread by loadStartTimesAndVersion.
     * reachOpenFrequency reads it on the quit path, so a quit before that task finishes sees 0.
     */
    private int gameStartTimes;
    private int gameOpenFrequency;

    private final QuitDistributeHelper distributeHelper;

    /**
     * Shared gate for exit dialogs. It is set when one shows, cleared by onFinish, onRiskState and
     * every pause, and checked by most show methods so a second exit dialog cannot stack over the
     * first.
     */
    private boolean dialogShowing = false;
    /**
     * Mirrors the collected state pushed by onMenuExpandChanged; the menu's collect button uses it
     * to choose between collect and cancel.
     */
    private boolean menuExpanded;
    private boolean released;
    /**
     * residentTipShown lets handleGameCenterQuit offer its guide only on the first press.
     * guideShown is set once a guide or quit-shortcut dialog has shown; it sends later presses
     * straight to quitGame with the double-press confirm until quitGame moves the task back.
     */
    private boolean residentTipShown = false;
    /**
     * ticketRedDotShown records whether the ticket or normal dot was showing at the last
     * onMenuChanged; showShortcutRedDot yields to it, and the menu report sends it as
     * is_red_point. shortcutRedDotShown marks that the shared ticketRedDot view currently shows
     * the add-shortcut text.
     */
    private boolean ticketRedDotShown = false;
    private boolean shortcutRedDotShown = false;
    private boolean guideShown = false;
    /**
     * tipsShowing is true while the resident shortcut button is up, from showShortCutHint until
     * hideShortcutTips. tipsPopup is the hint popup, nulled on hide so a new one can be built.
     */
    private boolean tipsShowing;
    private VTipsPopupWindow tipsPopup;
    private RelativeLayout container;
    public RelativeLayout titleBarLayout;
    private ImageView nexFoldIcon;
    private ImageView leftIcon;
    private TextView ticketRedDot;
    private View redDotView;
    private View shortcutButton;
    private ImageView rightIcon;
    private View titleBarView;
    /**
     * Shared slide helper; while it reports attached, the shortcut, fast-change, collect and fold
     * tips all stay hidden.
     */
    private final SlideTitleBarHelper titleBarHelper;
    private final MMKV kvStore;
    /**
     * nexFolded is the state the fold icon currently draws, and toggleNexFold stores its inverse.
     * fastChangeTipsShowing blocks shortcut hints while a fast-change tip is up; that popup's
     * dismiss listener clears it.
     */
    private boolean nexFolded;
    private boolean fastChangeTipsShowing;
    /**
     * The quick-switch config LiveData and its observer are kept so destroy can remove the
     * forever-observer.
     */
    private LiveData<Integer> quickSwitchData;
    private Observer<Integer> quickSwitchObserver;

    /**
     * appInfo and container must be non-null. Nothing is added to the container until
     * setupTitleBar runs.
     */
    public QuickGamePagePresenter(Activity activity, AppInfo appInfo, RelativeLayout container, QuitDistributeHelper distributeHelper) {
        this.activity = activity;
        packageName = appInfo.getPackage();
        gameName = appInfo.getName();
        deviceOrientation = appInfo.getDeviceOrientation();
        icon = appInfo.getIcon();
        this.container = container;
        // Runs on a worker thread and returns at once, so gameStartTimes may still be 0 when the
        // constructor ends.
        loadStartTimesAndVersion();

        // Read here with a default of 0; reachOpenFrequency reads the same key again with a
        // default of 2 before each use.
        gameOpenFrequency = GameConfig.getInstance().getInt("gameopenFrequency", 0);
        // Both controller fields are null in a new object, so these checks always create them
        // here.
        if (bannerController == null) {
            bannerController = new FirstStartController(activity, packageName, this);
        }
        if (recommendController == null) {
            recommendController = new RecommendPresenter(activity, packageName, this);
        }
        kvStore = GameMMKVStore.getPlatformMMKV(new ApplicationContext(activity, packageName), true);

        FixToolsManager.getInstance().initFromStorage(activity, packageName);
        titleBarHelper = SlideTitleBarHelper.getInstance(activity);
        this.distributeHelper = distributeHelper;
        // Registers this object with the menu list singleton, so onMenuChanged refreshes the dots
        // when the menu list changes.
        GameMenuListPresenter.getInstance().setMenuChangeListener(this);
        resumeTime = System.currentTimeMillis();
        // On resume the timestamp restarts the three-minute count for showAddShortcut. On pause it
        // drops to 0, which blocks that dialog, and dialogShowing clears so an exit dialog left
        // open while paused no longer blocks the next one.
        GameRuntime.getInstance().addLifecycleListener(new LifecycleListener() {
            @Override
            public void onResume() {
                super.onResume();
                resumeTime = System.currentTimeMillis();
            }

            @Override
            public void onPause() {
                super.onPause();
                resumeTime = 0;
                dialogShowing = false;
            }
        });
    }

    /**
     * needReset becomes true when the platform package version code rose above the stored one,
     * which is then saved, or when shortcuts are allowed and a stored reset flag is set, which is
     * then cleared. Example: stored 100 and current 101 restarts the count at 1; stored 101 and
     * current 101 adds one to the previous count.
     */
    private void loadStartTimesAndVersion() {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                gameStartTimes = PreferenceUtils.getGameStartTimes(activity, packageName);
                int versionCode = HybridContext.getHybridPlatformInfo(activity).getPkgVersionCode();
                int lastVersionCode = PreferenceUtils.getAppVersionCode(activity, packageName);
                boolean needReset = versionCode > lastVersionCode;
                if (versionCode > lastVersionCode) {
                    PreferenceUtils.setAppVersionCode(activity, packageName, versionCode);
                }
                if (!ShortcutUtils.isShortcutForbidden(activity, packageName) && PreferenceUtils.getNeedToReset(activity, packageName)) {
                    PreferenceUtils.setNeedToReset(activity, packageName, false);
                    needReset = true;
                }
                updateGameStartTimes(needReset);
            }
        });
    }

    /**
     * Picks one bar. None is built when the game was launched from a casual game, or when a view
     * with the other-platform menu id is already in the activity; that layout carries the id, so
     * it cannot be added twice. Otherwise a forbidden caller gets the menu-and-back bar, minigame
     * apps get the other-platform bar and everything else gets the full bar.
     */
    public void setupTitleBar() {
        if (GameStartHelper.isCalledFromCasualGame()) {
            return;
        }
        if (activity.findViewById(R.id.vivo_menu_view) != null) {
            return;
        }
        if (GameStartHelper.isForbiddenCallingPackage()) {
            setupOtherPlatformBar();
        } else if (shouldUseOtherPlatformBar()) {
            initOtherPlatformTitleBar();
        } else {
            initTitleBar();
        }
    }

    /**
     * true hides the bar. titleBarLayout is set only by the three bar builders, so calling this
     * before setupTitleBar has built one throws.
     */
    public void setTitleBarHidden(boolean visibility) {
        titleBarLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMenuChanged() {
        // Tickets take priority: the normal dot shows only when there are no tickets. The ticket
        // view is shared with the add-shortcut dot, so without tickets it is hidden only when that
        // dot is not up.
        boolean showTickets = TicketManager.getInstance().shouldShowRedDot();
        boolean showNormal = !showTickets && BannerManager.getInstance().hasRedDot();
        LogUtils.logInfo(TAG, "updateRedDotView showTicket:" + showTickets + " showNormal:" + showNormal + " mCurRedShortcutShow:" + shortcutRedDotShown);
        if (ticketRedDot != null) {
            ticketRedDot.setText(R.string.game_titlebar_welfare);
            if (showTickets) {
                ticketRedDot.setVisibility(View.VISIBLE);
            } else if (!shortcutRedDotShown) {
                ticketRedDot.setVisibility(View.GONE);
            }
        }
        if (redDotView != null) {
            redDotView.setVisibility(showNormal ? View.VISIBLE : View.GONE);
        }
        boolean redDotShow = showTickets || showNormal;
        if (titleBarHelper != null) {
            titleBarHelper.setRedPointVisible(redDotShow);
        }
        // Reports only when the combined dot goes from hidden to shown, not on every refresh that
        // keeps it visible.
        if (redDotShow && !ticketRedDotShown) {
            GameReportHelper.reportSingleWithBasic("00080|068", null, false);
        }
        ticketRedDotShown = redDotShow;
    }

    /**
     * Runs its body once; later calls return at the released flag. It hands off to the first-start
     * and recommendation controllers and requests the box-exit-float ad for this package.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (bannerController != null) {
            bannerController.checkPermissions();
        }
        if (recommendController != null) {
            recommendController.initParams();
        }
        BoxExitFloatManager.getInstance().fetchBoxExitFloatAd(activity, packageName);
    }

    public void resumeShortcutBubble() {
        triggerShortcutBubble();
    }

    /**
     * Removes only the pending normal-tip task; the resident-tip runnable posted in
     * triggerShortcutBubble is anonymous and stays queued.
     */
    public void cancelShortcutTip() {
        MainThread.removeCallbacks(showShortcutTipTask);
    }

    /**
     * Stops when the caller is forbidden, shortcuts are forbidden or a shortcut exists, when the
     * slide bar is attached, or when a fast-change or shortcut tip is up. Resident mode is checked
     * before the normal tip and wins.
     */
    public void triggerShortcutBubble() {
        LogUtils.logInfo(TAG, "triggerShortcutBubble...");
        if (GameStartHelper.isForbiddenCallingPackage() || ShortcutUtils.isShortcutForbidden(activity, packageName)) {
            return;
        }
        //快捷方式已安装不进行提示
        if (ShortcutUtils.hasShortcutInstalled(activity, packageName)) {
            return;
        }
        if (titleBarHelper.isAttached() || fastChangeTipsShowing) {
            return;
        }

        if (tipsShowing) {
            return;
        }

        if (GameShortcutManager.getInstance().isAddDesktopNeeded()) {
            LogUtils.logInfo(TAG, "needResidentShortcutTip...");
            //需要常驻展示提示
            //停留2s展示常驻提示
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShortCutHint(true);
                }
            }, 2000);
            return;
        }

        // The normal tip aims at three minutes of play today plus 3 s. Today's duration D minus
        // 3000 is taken from 180000, floored at 0, and the post adds 500 ms. Example: D = 63000
        // leaves 120000 and posts at 120500 ms; D = 200000 posts at 500 ms; D = 1000 gives a
        // negative play time and posts at 182500 ms.
        if (GameShortcutManager.getInstance().shouldShowNormalShortcutTip()) {
            long delayed = 180000;
            GameStatisticsInfo timeInfo = GameStatisticsModel.getTodayStatisticsData(activity, packageName);
            if (null != timeInfo) {
                LogUtils.logInfo(TAG, "showShortCutHint timeInfo:" + timeInfo.getDuration());
                long alreadyDuration = timeInfo.getDuration() - 3000;

                if (alreadyDuration > delayed) {
                    delayed = 0;
                } else {
                    delayed -= alreadyDuration;
                }
            }

            LogUtils.logInfo(TAG, "showShortCutHint delay:" + delayed);
            // Removing first keeps a single pending normal tip when this runs again, for example
            // from resumeShortcutBubble.
            MainThread.removeCallbacks(showShortcutTipTask);
            MainThread.postDelayed(showShortcutTipTask, delayed + 3000 - 2500);
            return;
        }

    }

    /**
     * Rechecks the gates because it runs after a delay, and also requires the game to be in front.
     * Resident mode shows and bounces the shortcut button and swaps the left icon to its
     * highlighted drawable.
     */
    private void showShortCutHint(final boolean isResidentShow) {
        if (titleBarHelper.isAttached() || fastChangeTipsShowing || tipsShowing
                || !GameRuntime.getInstance().isGameFrontRunning()) {
            LogUtils.logInfo(TAG, "showShortCutHint isResident:" + isResidentShow);
            return;
        }
        //快捷方式已安装不进行提示
        if (ShortcutManager.hasShortcutInstalled(activity, packageName)) {
            return;
        }
        LogUtils.logInfo(TAG, "showShortCutHint isResident:" + isResidentShow);

        if (shortcutButton != null && isResidentShow) {
            tipsShowing = true;
            if (leftIcon != null) {
                if (shouldUseOtherPlatformBar()) {
                    leftIcon.setImageResource(R.drawable.game_openplatform_vivo_menu_bg);
                } else {
                    leftIcon.setBackgroundResource(R.drawable.game_titlebar_left_bg);
                }
            }
            shortcutButton.setVisibility(View.VISIBLE);
            TitleBarAnimations.playBounceAnimation(shortcutButton);
            reportShortcutButton(false, true);
        }

        if (titleBarView != null) {
            try {
                // The hint sits 24 dp to the left of the bar anchor on phones, and 2 dp to the
                // right on pads and on folding devices used as pads.
                final int margin = DensityUtils.dp2px(activity, 24);
                final int offsetX = !GameScreenUtils.isVivoPad() && !GameScreenUtils.isDeviceFoldAndScreenAsPad(activity)
                        ? -margin : DensityUtils.dp2px(activity, 2);
                // Posted to the bar so it runs after layout. It builds a popup only when none
                // exists, the activity is alive, no fast-change menu tip is up and no registered
                // dialog is on top; tapping the tip hides it the same way the timer does.
                titleBarView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tipsPopup == null && activity != null && !activity.isFinishing() && !activity.isDestroyed() && !GameFastChangeMenuManager.getInstance().isTipsShow()) {
                            if (GameDialogRegisterManager.getInstance().getTopDialog() != null) {
                                return;
                            }
                            tipsPopup = new VTipsPopupWindow(activity,
                                    DisplayUtil.dp2px(activity, 210));
                            TipsViewHolder tipsViewHolder = tipsPopup.setTipsText(activity.getString(isResidentShow ? R.string.game_short_cut_tips : R.string.game_short_cut_tips_no_icon));
                            tipsPopup.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                            tipsPopup.setCloseIconVisible(false);
                            tipsPopup.setOutsideTouchable(false);
                            tipsViewHolder.getTipsView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideShortcutTips(isResidentShow);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("package", packageName);
                                    GameReportHelper.reportSingle(activity, "00176|068", params, false);
                                }
                            });
                            tipsPopup.showAtAnchor(titleBarView, offsetX, 10);
                        }
                    }
                });
                reportShortcutTipsShow(isResidentShow);
            } catch (Exception e) {
                LogUtils.logError(TAG, " show shortcut error ", e);
            }
        }
        // Auto-hides after 5 s in resident mode and 3 s otherwise. Passing isResidentShow means a
        // resident tip that times out without a shortcut installed leaves the add-shortcut red dot
        // in its place.
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideShortcutTips(isResidentShow);
            }
        }, isResidentShow ? 5000 : 3000);
        kvStore.encode(SHORTCUT_LAST_DATE, System.currentTimeMillis());
    }

    /**
     * Used when leaving: hiding with false never raises the red dot, and isExit also clears a dot
     * that is already up.
     */
    public void dismissShortcutGuide(boolean isExit) {
        hideShortcutTips(false);
        if (isExit) {
            hideShortcutRedDot();
        }
    }

    /**
     * With isExit true and no shortcut installed, the hide turns into the add-shortcut dot. The
     * left icon drawable is restored for the bar in use, the popup is dismissed and nulled, and
     * tipsShowing clears so the next hint can show.
     */
    public void hideShortcutTips(final boolean isExit) {
        if (shortcutButton != null && shortcutButton.getVisibility() == View.VISIBLE) {
            TitleBarAnimations.fadeOut(shortcutButton, 300);
        }
        //展示快捷方式
        if (!ShortcutManager.hasShortcutInstalled(activity, packageName) && isExit) {
            showShortcutRedDot();
        }
        if (leftIcon != null) {
            if (shouldUseOtherPlatformBar()) {
                leftIcon.setImageResource(R.drawable.game_openplatform_vivo_menu);
            } else {
                leftIcon.setBackgroundResource(R.drawable.game_titlebar_left);
            }
        }
        if (tipsPopup != null) {
            tipsPopup.dismiss();
            tipsPopup = null;
        }
        tipsShowing = false;
    }


    /**
     * Kept in a field so cancelShortcutTip and triggerShortcutBubble remove the same instance they
     * post.
     */
    private Runnable showShortcutTipTask = new Runnable() {
        @Override
        public void run() {
            showShortCutHint(false);
        }
    };

    /**
     * Posted so the view update runs on the main thread whichever thread calls it. It steps aside
     * when a shortcut exists, when the ticket or normal dot was showing at the last onMenuChanged,
     * or when the dot is already shown; ticketRedDot is null on the other bars, so the flag then
     * stays false.
     */
    private void showShortcutRedDot() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (ShortcutManager.hasShortcutInstalled(activity, packageName)) {
                    return;
                }
                if (ticketRedDotShown) {
                    return;
                }
                if (shortcutRedDotShown) {
                    return;
                }
                if (ticketRedDot != null) {
                    ticketRedDot.setText(R.string.game_titlebar_red_add_shortcut);
                    ticketRedDot.setVisibility(View.VISIBLE);
                    shortcutRedDotShown = true;
                    reportShortcutButton(false, false);
                }
            }
        });
    }

    private void hideShortcutRedDot() {
        if (!shortcutRedDotShown) {
            return;
        }
        if (ticketRedDot != null) {
            ticketRedDot.setVisibility(View.GONE);
        }
        shortcutRedDotShown = false;
    }

    /**
     * Other-platform bar for minigame apps: only the menu icon and the shortcut button are wired.
     * The dot, fold and right-icon fields stay null, so later code reaches them only through null
     * checks or try blocks.
     */
    private void initOtherPlatformTitleBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        titleBarLayout = (RelativeLayout) layoutInflater.inflate(R.layout.game_titlebar_view_otherplatform, null);

        leftIcon = titleBarLayout.findViewById(R.id.vivo_menu_view);
        shortcutButton = titleBarLayout.findViewById(R.id.titlebar_shortcut_button);
        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installShortcut();
                reportShortcutButton(true, true);
            }
        });
        // Opening the menu also dismisses any shortcut tip and, if the add-shortcut dot was up,
        // clears it and reports the tap.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
                hideShortcutTips(false);
                if (shortcutRedDotShown) {
                    hideShortcutRedDot();
                    reportShortcutButton(true, false);
                }
            }
        });

        // The extra top padding keeps the bar below a hole-punch camera.
        if (HoleScreenUtils.hasHoleScreen()) {
            titleBarLayout.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.padding16), 0, 0);
        }
        ViewGroup.LayoutParams layoutParamsTitleBar =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(titleBarLayout, layoutParamsTitleBar);
        // Raises the bar above views added to the container earlier.
        titleBarLayout.bringToFront();
    }

    /**
     * Full bar. ticketRedDot and redDotView are found before onMenuChanged sets their first state,
     * and the layout is added to the container before the slide helper receives it and before the
     * tips and fix toolbar are set up.
     */
    private void initTitleBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        titleBarLayout = (RelativeLayout) layoutInflater.inflate(R.layout.game_titlebar_view, null);
        titleBarView = titleBarLayout.findViewById(R.id.game_titilebar);
        leftIcon = titleBarLayout.findViewById(R.id.titlebar_left);
        ticketRedDot = titleBarLayout.findViewById(R.id.tv_red_dot_tickets);
        redDotView = titleBarLayout.findViewById(R.id.view_red_dot);
        //修改 默认圆角
        CommonHelper.setRoundedBackground(ticketRedDot, R.dimen.dp_14, R.color.game_background_color_FE502D_fix);
        CommonHelper.setRoundedBackground(redDotView, R.dimen.dp_4, R.color.game_background_color_FF3636_fix);
        onMenuChanged();

        nexFoldIcon = titleBarLayout.findViewById(R.id.titlebar_nex_fold);
        ColorTintUtils.applyIconMode(nexFoldIcon, 2);
        // In all-game debug the fold icon only asks the renderer to refresh. Otherwise, once the
        // stored no-tip flag is set it toggles at once; if not, a GameFoldRefreshDialog, built on
        // first use and then reused, asks first and toggles from its button.
        nexFoldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugManager.getInstance().getIsAllGameDebug()) {
                    Cocos2dxRenderer.nativeRefresh();
                    return;
                }
                if (MMKVUtils.getDefaultMMKV().getBoolean("game_fold_refresh_not_tip", false)) {
                    toggleNexFold();
                } else {
                    if (foldTipsDialog == null) {
                        foldTipsDialog = new GameFoldRefreshDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toggleNexFold();
                            }
                        });
                    }
                    if (foldTipsDialog.getDialog() == null || !foldTipsDialog.getDialog().isShowing()) {
                        foldTipsDialog.show();
                    }
                }
            }
        });
        updateNexFoldIcon();

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
                hideShortcutTips(false);
                if (shortcutRedDotShown) {
                    hideShortcutRedDot();
                    reportShortcutButton(true, false);
                }
            }
        });
        ColorTintUtils.applyMode(leftIcon, 2, false);

        rightIcon = titleBarLayout.findViewById(R.id.titlebar_right);
        shortcutButton = titleBarLayout.findViewById(R.id.titlebar_shortcut_button);
        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installShortcut();
                reportShortcutButton(true, true);
            }
        });
        ColorTintUtils.applyIconMode(rightIcon, 2);
        // The launch runs on a worker thread. skip_result records which center opened; if none
        // opened, the report is still sent, without skip_result.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ExecutorThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            if (GameStartHelper.gotoMiniGameCenterUri(activity, "main", "com.vivo.hybrid", "titlebar")) {
                                Source startSource = GameRuntime.getInstance().getStartSource();
                                params.put("skip_result", "3");
                                params.put("skip_pkg", startSource != null ? startSource.getPackageName() : "");
                            } else if (GameStartHelper.gotoMiniGameCenterUri(activity, "main", "com.vivo.hybrid", "titlebar")) {
                                params.put("skip_result", "0");
                                params.put("skip_pkg", "com.vivo.minigamecenter");
                            } else if (GameStartHelper.gotoQuickGameCenter(activity, "index", "com.vivo.hybrid", "titlebar")) {
                                params.put("skip_result", "1");
                                params.put("skip_pkg", "com.vivo.quickgamecenter");
                            }
                            params.put("package", packageName);
                            params.put("btn_type", "0");
                            GameReportHelper.reportSingle(activity, "00079|068", params, false);
                        }
                    });
                }
            }
        });
        ImageView backIcon = titleBarLayout.findViewById(R.id.titlebar_back);
        setupBackButton(backIcon);

        // Padding applies only on API 27 and up (above O) with a hole screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && HoleScreenUtils.hasHoleScreen()) {
            titleBarLayout.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.dp_16), 0, 0);
        }
        ViewGroup.LayoutParams layoutParamsTitleBar =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(titleBarLayout, layoutParamsTitleBar);

        titleBarHelper.init(activity, titleBarLayout, titleBarView, packageName);
        showFastChangeTips();
        activity.getWindow().setBackgroundDrawable(null);
        addFixToolbar(layoutInflater);
    }

    /**
     * Added only when FixToolsManager asks for it. It is right-aligned with a 20 dp margin and
     * sits 72 dp down, or 88 dp with a hole screen on API 27 and up, below the bar; the toolbar
     * listens for solved items and a refresh is scheduled after 2 s.
     */
    private void addFixToolbar(LayoutInflater layoutInflater) {
        if (!FixToolsManager.getInstance().shouldShowFixToolbar()) {
            return;
        }
        Resources resources = activity.getResources();
        boolean hasHoleScreen = Build.VERSION.SDK_INT > Build.VERSION_CODES.O && HoleScreenUtils.hasHoleScreen();

        FixSelfToolbar toolbar = (FixSelfToolbar) layoutInflater.inflate(R.layout.game_fix_self_toolbar_view, null);
        RelativeLayout.LayoutParams layoutParamsToolbar =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsToolbar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsToolbar
                .rightMargin = resources.getDimensionPixelSize(R.dimen.dp_20);
        layoutParamsToolbar.topMargin = hasHoleScreen ? resources.getDimensionPixelSize(R.dimen.dp_88) : resources.getDimensionPixelSize(R.dimen.dp_72);
        container.addView(toolbar, layoutParamsToolbar);
        FixToolsManager.getInstance().setSolvedListener(toolbar);
        FixToolsManager.getInstance().scheduleRefresh(2000, null);
    }

    /**
     * Hidden in freeform windows, or when neither pad crop (pads with enablePadUICrop) nor
     * foldable crop (folding devices used as pads with enableFoldableUICrop) applies, except in
     * all-game debug. On a foldable with nexFoldRefresh off and a long screen, the unfold image
     * shows without the show report; otherwise the image follows the game's fold state and the
     * show is reported.
     */
    public void updateNexFoldIcon() {
        if (nexFoldIcon == null) {
            return;
        }

        boolean enablePadUICrop = GameConfig.getInstance().getBoolean("enablePadUICrop", true) && GameScreenUtils.isVivoPad();
        boolean enableFoldableUICrop = GameScreenUtils.isDeviceFoldAndScreenAsPad(activity) && GameConfig.getInstance().getBoolean("enableFoldableUICrop", true);

        if (GameScreenUtils.isInFreeformMode(activity) || (!enablePadUICrop && !enableFoldableUICrop)) {
            if (DebugManager.getInstance().getIsAllGameDebug()) {
                nexFoldIcon.setVisibility(View.VISIBLE);
            } else {
                nexFoldIcon.setVisibility(View.GONE);
            }
            return;
        } else {
            if (GameScreenUtils.isVivoFoldable()) {
                boolean enableNexFoldRefresh = GameConfig.getInstance().getBoolean("nexFoldRefresh", false);
                // Long side over short side: 2400x1080 gives 2.22, which is over 1.5, so the early
                // branch applies; 1916x1964 gives 1.03 and falls through to the per-game state.
                double ratio = Math.max(GameRuntime.getInstance().getScreenWidth(), GameRuntime.getInstance().getScreenHeight())
                        * 1.0 / Math.min(GameRuntime.getInstance().getScreenWidth(), GameRuntime.getInstance().getScreenHeight());
                boolean isRatioSatisfied = ratio > 1.5;
                if (!enableNexFoldRefresh && isRatioSatisfied) {
                    nexFoldIcon.setImageResource(R.drawable.game_titlebar_nex_unfold);
                    nexFolded = false;
                    nexFoldIcon.setVisibility(View.VISIBLE);
                    onNexFoldIconShown();
                    return;
                }
            }
            if (GameScreenUtils.isGameFoldable(activity, packageName)) {
                nexFoldIcon.setImageResource(R.drawable.game_titlebar_nex_fold);
                nexFolded = true;
            } else {
                nexFoldIcon.setImageResource(R.drawable.game_titlebar_nex_unfold);
                nexFolded = false;
            }
            nexFoldIcon.setVisibility(View.VISIBLE);
        }
        onNexFoldIconShown();
        reportRefreshIconShow();
    }

    /**
     * Only on pads and folding devices used as pads. It stores the opposite of the drawn state
     * under game_nex_foldable in the per-game store, asks the game root view to resize, redraws
     * the icon and reports the click.
     */
    private void toggleNexFold() {
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad(activity) || GameScreenUtils.isVivoPad()) {
            GameMMKVStore
                    .getPlatformMMKV(new ApplicationContext(activity, packageName), true).encode("game_nex_foldable", !nexFolded);
            if (GameRuntime.getInstance().getGameRootView() != null) {
                GameRuntime.getInstance().getGameRootView().onWindowResize();
            }
            updateNexFoldIcon();
            reportRefreshIconClick();
        }
    }

    @Override
    public void callback() {
        // Fold tips show at most twice in total and once per calendar day; the count and date are
        // read now and written on the MMKV worker. Example: day 1 with count 0 shows and stores 1,
        // a second call on day 1 is skipped by the date, day 2 shows and stores 2, and none show
        // after that.
        final int tipsTimes = MMKVUtils.getDefaultMMKV().getInt(NEX_FOLD_TIPS_TIMES, 0);
        String lastShowDate = MMKVUtils.getDefaultMMKV().getString(NEX_FOLD_TIPS_DATE, "");
        if (tipsTimes < maxTimes && (TextUtils.isEmpty(lastShowDate) || !TextUtils.equals(AdUtils.getTodayDate(), lastShowDate))) {
            showNexFoldTips(3000);
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    MMKVUtils.getDefaultMMKV().putString(NEX_FOLD_TIPS_DATE, AdUtils.getTodayDate());
                    MMKVUtils.getDefaultMMKV().putInt(NEX_FOLD_TIPS_TIMES, tipsTimes + 1);
                }
            });
        }
    }

    /**
     * Portrait only. Ad-screened users get today's date stored the first time, asynchronously, so
     * this call still sees no date; on a later day the hide tip shows once. Users who are not
     * screened and have no date wait on the quick-switch config instead.
     */
    private void showFastChangeTips() {
        if (activity == null) {
            return;
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        boolean isAdsTypesScreened = AdUtils.isAdsTypesScreenedTime();
        String firstDate = MMKVUtils.getDefaultMMKV().getString(FAST_CHANGE_NEW_USER_DATE, "");
        if (isAdsTypesScreened && TextUtils.isEmpty(firstDate)) {
            WorkerThread.runMMKV(new Runnable() {
                @Override
                public void run() {
                    MMKVUtils.getDefaultMMKV().putString(FAST_CHANGE_NEW_USER_DATE, AdUtils.getTodayDate());
                }
            });
        }
        // Needs a stored date before today, the new-user flag unset, the slide bar detached and no
        // shortcut tip up. The flag is written straight away so the tip shows once.
        if (!TextUtils.isEmpty(firstDate) && !TextUtils.equals(AdUtils.getTodayDate(), firstDate)
                && !MMKVUtils.getDefaultMMKV().getBoolean(FAST_CHANGE_TIPS_NEW_USER) && !titleBarHelper.isAttached()
                && !tipsShowing) {
            fastChangeTipsShowing = true;
            showLeftIconTips(activity.getResources().getString(R.string.game_titlebar_fast_change_hide_tips));
            MMKVUtils.getDefaultMMKV().putBoolean(FAST_CHANGE_TIPS_NEW_USER, true);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("package", packageName);
            GameReportHelper.reportSingle(activity, "00251|068", params, false);
        } else if (TextUtils.isEmpty(firstDate) && !isAdsTypesScreened) {
            quickSwitchData = BusinessConfigLoader.getInstance().register(new QuickSwitchConfig());
            // observeForever keeps the observer until destroy removes it. A null or 0 value shows
            // nothing; 2 shows the hide tip; any other value shows the close tip and calls
            // hideMenu(2). The old-user flag then stops later values from showing anything.
            quickSwitchData.observeForever(quickSwitchObserver = new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer integer) {
                            boolean tipsOld = MMKVUtils.getDefaultMMKV().getBoolean(FAST_CHANGE_TIPS_OLD_USER);
                            if (!tipsShowing && !tipsOld && integer != null && integer != 0) {
                                fastChangeTipsShowing = true;
                                if (integer == 2) {
                                    showLeftIconTips(activity.getResources().getString(R.string.game_titlebar_fast_change_hide_tips));
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("package", packageName);
                                    GameReportHelper.reportSingle(activity, "00251|068", params, false);
                                } else {
                                    showLeftIconTips(activity.getResources().getString(R.string.game_titlebar_fast_change_close_tips));
                                    GameFastChangeMenuManager.getInstance().hideMenu(2);
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("package", packageName);
                                    GameReportHelper.reportSingle(activity, "00250|068", params, false);
                                }
                                WorkerThread.runMMKV(new Runnable() {
                                    @Override
                                    public void run() {
                                        MMKVUtils.getDefaultMMKV().putBoolean(FAST_CHANGE_TIPS_OLD_USER, true);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * The popup is a local, so no field tracks it; its dismiss listener is what clears
     * fastChangeTipsShowing. Nothing shows while the activity is ending or a registered dialog is
     * on top.
     */
    private void showLeftIconTips(final String text) {
        leftIcon.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (GameDialogRegisterManager.getInstance().getTopDialog() != null) {
                        return;
                    }
                    final VTipsPopupWindow tipsPopup = new VTipsPopupWindow(activity,
                            DisplayUtil.dp2px(activity, 210));
                    tipsPopup.setTipsText(text);
                    tipsPopup.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                    tipsPopup.setCloseIconVisible(false);
                    tipsPopup.showAtAnchor(leftIcon, 0, 0);
                    tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            fastChangeTipsShowing = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears every shortcut prompt and the pending timer before installing, and tags the source
     * with the menu scene and the runtime.source system property.
     */
    private void installShortcut() {
        hideShortcutTips(false);
        hideShortcutRedDot();
        cancelShortcutTip();
        Source source = new Source();
        source.putExtra("scene", "menu");
        source.putExtra("original", System.getProperty("runtime.source"));
        ShortcutUtils.installShortcut(activity, packageName, source);
    }

    /**
     * The back icon shows only when EXTRA_PATH holds a non-empty backurl query value that resolves
     * to an activity through ACTION_VIEW with MATCH_DEFAULT_ONLY; a tap opens it while the
     * activity is alive. A path without backurl hides the icon, while a backurl that resolves to
     * nothing returns and leaves the visibility as inflated.
     */
    private void setupBackButton(ImageView muapIcon) {
        String path = activity.getIntent().getStringExtra("EXTRA_PATH");
        if (!TextUtils.isEmpty(path) && path.contains("backurl")) {
            Uri uri = Uri.parse(path);
            String backurl = uri.getQueryParameter("backurl");
            String btn_name = uri.getQueryParameter("btn_name");
            if (!TextUtils.isEmpty(backurl)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(backurl));
                ResolveInfo resolveActivity = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveActivity != null) {
                    muapIcon.setVisibility(View.VISIBLE);
                    muapIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                activity.startActivity(intent);
                            }
                        }
                    });
                }
                return;
            }
        }
        muapIcon.setVisibility(View.GONE);
    }

    /**
     * A menu that is showing is dismissed first. On API 29 and up (above P) a new dialog is built
     * on each open; below that the first one is reused with its listeners. Showing it enqueues the
     * menu tag in TaskQueue, and dismiss completes it.
     */
    private void showMenuDialog() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        if (menuDialog == null || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            menuDialog = new GameMenuDialog(activity, packageName, gameName, icon, deviceOrientation, menuExpanded);
            menuDialog.setExitListener(new GameMenuDialog.ExitListener() {
                @Override
                public void onExit() {
                    tryQuit(true, packageName);
                }
            });
            menuDialog.setShareListener(new GameMenuDialog.ShareListener2() {
                @Override
                public void onShare() {
                    showShareDialog();
                }
            });
            // Collect toggles on menuExpanded: cancel when it is set, otherwise collect and close
            // the menu.
            menuDialog.setCollectListener(new GameMenuDialog.CollectListener() {
                @Override
                public void onCollect() {
                    if (menuHelper == null) {
                        return;
                    }
                    if (menuExpanded) {
                        menuHelper.cancelCollect();
                    } else {
                        menuHelper.collect();
                        menuDialog.dismiss();
                    }
                }
            });
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TaskQueue.getInstance().complete(TAG_MENU_DIALOG);
                }
            });
        }
        menuDialog.show();
        TaskQueue.getInstance().enqueue(TAG_MENU_DIALOG, 0, false, null);
        // The helper is created on the first open; the collect state is queried on every open.
        if (menuHelper == null) {
            menuHelper = new MenuHelper(activity, packageName, gameName, this);
        }
        menuDialog.refreshShortcut();
        menuHelper.queryCollectState();
        // Opening the menu clears the banner dot state, refreshes the dots and, with tickets
        // present, clears the ticket dot in the menu list. is_red_point is read from the flag that
        // onMenuChanged has just set.
        BannerManager.getInstance().updateRedDotState(false);
        onMenuChanged();
        if (TicketManager.getInstance().hasTickets()) {
            GameMenuListPresenter.getInstance().setTicketRedDot(false);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", packageName);
        params.put("status", "0");
        params.put("is_red_point", ticketRedDotShown ? "1" : "0");
        GameReportHelper.reportTrace(activity, 1, "001|001|01|068", params, false);
    }

    public void dismissAllDialogs() {
        dismissDialogs(true);
    }

    /**
     * Each showing dialog is dismissed and nulled. With false, the menu and the data-delete dialog
     * stay up.
     */
    public void dismissDialogs(boolean containsMenuDialog) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
        if (quitGameDialog != null && quitGameDialog.getDialog() != null && quitGameDialog.getDialog().isShowing()) {
            quitGameDialog.dismiss();
            quitGameDialog = null;
        }
        if (exitGuideDialog != null && exitGuideDialog.isShowing()) {
            exitGuideDialog.dismiss();
            exitGuideDialog = null;
        }
        if (recommendGuideDialog != null && recommendGuideDialog.isShowing()) {
            recommendGuideDialog.dismiss();
            recommendGuideDialog = null;
        }
        if (shortcutGuideDialog != null && shortcutGuideDialog.getDialog() != null && shortcutGuideDialog.getDialog().isShowing()) {
            shortcutGuideDialog.dismiss();
            shortcutGuideDialog = null;
        }
        if (containsMenuDialog) {
            if (menuDialog != null && menuDialog.isShowing()) {
                menuDialog.dismiss();
                menuDialog = null;
            }
        }

        if (containsMenuDialog) {
            if (exitConfirmDialog != null && exitConfirmDialog.getDialog() != null && exitConfirmDialog.getDialog().isShowing()) {
                exitConfirmDialog.getDialog().dismissDialog();
                exitConfirmDialog = null;
            }
        }

    }

    /**
     * Dialogs go first, then MainThread.removeAllCallbacks, where the delayed quits and tip timers
     * were posted, then the helpers. A LiveData forever-observer must be removed with
     * removeObserver, or the LiveData keeps holding it.
     */
    public void destroy() {
        dismissAllDialogs();
        MainThread.removeAllCallbacks();
        cancelShortcutTip();
        if (menuHelper != null) {
            menuHelper.detach();
        }
        menuHelper = null;
        if (bannerController != null) {
            bannerController.release();
        }
        bannerController = null;
        if (recommendController != null) {
            recommendController.detachActivity();
        }
        recommendController = null;
        if (quickSwitchData != null && quickSwitchObserver != null) {
            quickSwitchData.removeObserver(quickSwitchObserver);
        }
        quickSwitchData = null;
        quickSwitchObserver = null;
    }

    /**
     * Does not check dialogShowing itself; it refuses only for a dead activity or a shortcut
     * dialog already showing.
     */
    private boolean showShortcutDialog(boolean isExit) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (shortcutGuideDialog != null && shortcutGuideDialog.getDialog() != null && shortcutGuideDialog.getDialog().isShowing()) {
            return false;
        }
        shortcutGuideDialog = new GameShortcutOsDialog(activity, gameName, packageName, this);
        shortcutGuideDialog.setRefreshOnCallback(isExit);
        shortcutGuideDialog.show();
        dialogShowing = true;
        return true;
    }

    public boolean tryQuit(boolean isExit, String appId) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // Reset before the chain; showBoxExitFloat, reached only when isExit is false, may replace
        // it.
        exitResult = "0";
        // Returns false only when the chain does: for a forbidden caller, or for a game-center
        // quit in which no guide shows. It also returns false for a dead activity.
        boolean isShow = showQuitDialogs(isExit, appId);
        if (!isExit) {
            BoxExitFloatReporter.reportNoPlay(activity, packageName, GameRuntime.getInstance().getStartSource(), quitReason, exitResult);
        }
        return isShow;
    }

    /**
     * The first match wins, and each branch stores its code in quitReason. Before any check, a
     * nested box kills the other games.
     */
    public boolean showQuitDialogs(boolean isExit, String appId) {
        if (BoxExitFloatManager.getInstance().isNested()) {
            BoxExitFloatManager.getInstance().killOtherGames(activity, appId);
        }

        // When the home-hanging handler takes the press, quitReason keeps its previous value.
        if (GameHangingHelper.getInstance().handleHomeHanging(activity)) {
            return true;
        }

        // From a casual game, the distribute dialog shows if it is due; otherwise the game quits
        // with the double-press confirm.
        if (GameStartHelper.isCalledFromCasualGame()) {
            quitReason = "0";
            if (distributeHelper.shouldShowDialog()) {
                return true;
            }
            quitGame(isExit, true);
            return true;
        }

        if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
            quitReason = "1";
            quitGame(isExit, true);
            return true;
        }
        if (GameStartHelper.isForbiddenCallingPackage()) {
            quitReason = "2";
            return false;
        }

        // Skipped when the mini game center will be woken on quit anyway.
        if (!GameStartHelper.shouldWakeMiniGameCenter() && showOpenGameCenter(isExit)) {
            quitReason = "10";
            return true;
        }

        if (showAddShortcut(isExit)) {
            quitReason = "11";
            return true;
        }

        // The box exit float is tried only on the isExit false path.
        if (!isExit) {
            if (showBoxExitFloat(isExit)) {
                quitReason = "6";
                return true;
            }
        }

        // Once a guide has shown, later presses that reach this point quit with the double-press
        // confirm: one toasts, and a repeat that ActionThrottle counts within 2 s moves the game
        // back.
        if (guideShown) {
            quitReason = "3";
            quitGame(isExit, true);
            return true;
        }

        if (GameStartHelper.isCalledFromGameCenterFlashScreen()) {
            quitReason = "4";
            return handleGameCenterQuit(isExit, appId);
        }
        // PopoutBlock defaults to 1. With a minigamecard_icon start source and the value 1, only
        // the first-start check runs, with true, and the shortcut guide is skipped; any other case
        // runs the first-start check with false and then the launch-count shortcut guide.
        final int feedFrequency = GameConfig.getInstance().getInt("PopoutBlock", 1);

        final Source source = GameRuntime.getInstance().getStartSource();

        if (source != null && "minigamecard_icon".equals(source.getType()) && 1 == feedFrequency) {
            if (bannerController != null && bannerController.handleFirstStart(isExit, true)) {
                quitReason = "5";
                return true;
            }
        } else {
            if (bannerController != null && bannerController.handleFirstStart(isExit, false)) {
                quitReason = "5";
                return true;
            }

            if (shouldShowShortcutGuide()) {
                quitReason = "5";
                showQuitShortcutDialog(isExit);
                return true;
            }
        }


        if (showRecommend(isExit)) {
            //推荐游戏弹框
            quitReason = "7";
            return true;
        }

        if (distributeHelper.shouldShowDialog()) {
            quitReason = "8";
            return true;
        }

        quitReason = "9";
        quitGame(isExit, true);
        return true;
    }

    /**
     * Needs an exit window config, no dialog up and the manager's consent. Both buttons call
     * exitGame, which quits without the double-press confirm.
     */
    private boolean showOpenGameCenter(final boolean isExit) {
        GameShortcutInfoEntity.ExitWindow exitWindow = GameShortcutManager.getInstance().getExitWindow();
        if (exitWindow == null) {
            return false;
        }
        if (dialogShowing) {
            return false;
        }
        if (!GameShortcutManager.getInstance().shouldShowExitGameCenter()) {
            return false;
        }
        LogUtils.logInfo(TAG, "showOpenGameCenter isExit:" + isExit);
        GameShortcutDialog gameShortcutDialog = new GameShortcutDialog(activity, packageName, exitWindow);
        gameShortcutDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame(isExit);
            }
        });
        gameShortcutDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame(isExit);
            }
        });
        gameShortcutDialog.show();
        dialogShowing = true;
        return true;
    }

    /**
     * Requires at least three minutes since the last resume (a value of 0 while paused fails), no
     * shortcut yet and the manager's consent. Confirm quits and then installs; resetting
     * resumeTime makes the next offer wait another three minutes.
     */
    private boolean showAddShortcut(final boolean isExit) {
        if (quitGameDialog != null && quitGameDialog.getDialog() != null && quitGameDialog.getDialog().isShowing()) {
            LogUtils.logInfo(TAG, "showAddShortcut mGameQuitShortcutDialog isShowing");
            return false;
        }

        if (resumeTime == 0 || System.currentTimeMillis() < resumeTime + 180000) {
            LogUtils.logInfo(TAG, "showAddShortcut mResumeTime not reach");
            return false;
        }

        if (dialogShowing) {
            return false;
        }
        if (ShortcutManager.hasShortcutInstalled(activity, packageName)) {
            return false;
        }
        if (!GameShortcutManager.getInstance().shouldShowExitAddShortcut()) {
            return false;
        }
        LogUtils.logInfo(TAG, "showAddShortcut isExit:" + isExit);
        AddShortcutBuilder builder = new AddShortcutBuilder(activity, packageName, gameName, icon);
        builder.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame(isExit);
                installShortcut();
            }
        });
        builder.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame(isExit);
            }
        });
        builder.show();
        resumeTime = System.currentTimeMillis();
        dialogShowing = true;
        return true;
    }

    /**
     * Returns true whenever content is ready, even if the dialog then refuses and the game quits
     * instead. The game list wins over the banner, using scene 1 and 2.
     */
    private boolean showRecommend(boolean isExit) {
        if (recommendController == null || !recommendController.canShowPopout()) {
            return false;
        }
        if (dialogShowing) {
            return false;
        }
        recommendController.loadTopicName();
        if (recommendController.isGameListReady()) {
            recommendController.setScene(1);
            if (!showExitGuideDialog(isExit)) {
                quitGame(isExit, true);
            }
            return true;
        } else if (recommendController.isBannerReady()) {
            recommendController.setScene(2);
            if (!showRecommendBannerDialog(isExit)) {
                quitGame(isExit, true);
            }
            return true;
        }
        return false;
    }

    /**
     * On the first call only: visible for more than 60 s offers the shortcut dialog, or quits with
     * the confirm if a shortcut exists; a shorter visit shows a ready recommendation list. It
     * returns false when neither shows, and later calls quit with the confirm.
     */
    private boolean handleGameCenterQuit(boolean isExit, String appId) {
        if (residentTipShown) {
            quitGame(isExit, true);
            return true;
        } else {
            residentTipShown = true;
            LogUtils.logInfo(TAG, "RecorderTime is " + GameActivityRecorder.getInstance().getVisibleDuration());
            if (GameActivityRecorder.getInstance().getVisibleDuration() > resumeThresholdMs) {
                // 检测已安装快捷方式
                if (!ShortcutUtils.hasShortcutInstalled(activity, packageName)) {
                    return showShortcutDialog(isExit);
                } else {
                    quitGame(isExit, true);
                    return true;
                }
            } else if (recommendController != null && recommendController.canShowExitGuide()) {
                recommendController.loadTopicName();
                if (recommendController.isGameListReady()) {
                    recommendController.setScene(1);
                    showExitGuideDialog(isExit);
                    return true;
                }
            }
            LogUtils.logInfo(TAG, "Game list not show");
        }
        return false;
    }

    public void exitGame(boolean isExit) {
        quitGame(isExit, false);
    }

    /**
     * isExit finishes the activity and kills at once, skipping the confirm. Otherwise, with
     * shouldTwiceConfirm, a press that ActionThrottle does not count as a repeat within 2 s only
     * toasts and reports 1. A confirmed press finishes when memory is over the limit, else moves
     * the task back, reports 2 and schedules a long-delay kill.
     */
    private void quitGame(boolean isExit, boolean shouldTwiceConfirm) {
        LogUtils.logInfo(TAG, "quitGame isExit:" + isExit + " shouldTwiceConfirm:" + shouldTwiceConfirm);
        if (isExit) {
            wakeUpRpkGameCenterIfNeeded();
            GameFastChangeMenuManager.getInstance().killOtherGames(activity.getClass().getSimpleName());
            activity.finish();
            AutoKillHelper.getInstance().performKill(true);
            return;
        }
        if (shouldTwiceConfirm && !ActionThrottle.isRepeatedIn2s()) {
            ToastUtils.makeToast(activity, activity.getString(R.string.exit_game_toast), Toast.LENGTH_SHORT).show();
            reportQuitResult("1");
            return;
        }
        if (GameRuntimeReportHelper.getInstance().isMemoryOverLimit()) {
            wakeUpRpkGameCenterIfNeeded();
            GameFastChangeMenuManager.getInstance().killOtherGames(activity.getClass().getSimpleName());
            activity.finish();
            AutoKillHelper.getInstance().performKill(true);
            return;
        }
        GameRuntime.getInstance().moveTaskToBack(activity);
        wakeUpRpkGameCenterIfNeeded();
        reportQuitResult("2");
        GameFastChangeMenuManager.getInstance().killOtherGames(activity.getClass().getSimpleName());
        AutoKillHelper.getInstance().scheduleKill(AutoKillHelper.KillDelay.LongDelay);
        // Clearing guideShown makes the next quit after returning go through the guides again.
        guideShown = false;
    }

    /**
     * At most one center is woken. The quick game center is woken when it started the game and is
     * not running. Push or home starts get the mini game center main page, falling back to the
     * quick game center index. Otherwise, if shouldWakeMiniGameCenter, the same pair is tried with
     * the start source type as origin, or placeAd without a source.
     */
    private void wakeUpRpkGameCenterIfNeeded() {
        LogUtils.logInfo(TAG, "wakeUpRpkGameCenterIfNeeded");

        if (GameStartHelper.isCalledFromQuickGameCenter() && !GameStartHelper.isQuickGameCenterRunning()) {
            //wake up quickgame center, and info it that the quit is comed form gameplatform
            GameStartHelper.gotoQuickGameCenter(activity.getApplicationContext(), "", "com.vivo.hybrid", "exit_single_game");
        } else if (GameStartHelper.isCalledFromRpkGameCenterPush() || GameStartHelper.isStartFromHome()) {
            if (!GameStartHelper.gotoMiniGameCenterUri(activity.getApplicationContext(),
                    "main", "com.vivo.hybrid", "push")) {
                //via platformfrom push or home, wake up mini game center main page
                GameStartHelper.gotoQuickGameCenter(activity.getApplicationContext(), "index", "com.vivo.hybrid",
                        "push");
            }
        } else if (GameStartHelper.shouldWakeMiniGameCenter()) {
            LogUtils.logInfo(TAG, "wakeUpRpkGameCenterIfNeeded isQuitWakeMiniGameCenter");
            Source startSource = GameRuntime.getInstance().getStartSource();
            if (!GameStartHelper.gotoMiniGameCenterUri(activity.getApplicationContext(),
                    "main", "com.vivo.hybrid", startSource != null ? startSource.getType() : "placeAd")) {
                GameStartHelper.gotoQuickGameCenter(activity.getApplicationContext(), "index", "com.vivo.hybrid",
                        startSource != null ? startSource.getType() : "placeAd");
            }
        }
    }

    private boolean hasShortcutInstalled() {
        return ShortcutManager.hasShortcutInstalled(activity, packageName);
    }

    /**
     * Example with frequency 2: counts 4, 8 and 16 pass, 2 fails the greater-than check, and 6 and
     * 12 are not powers of two. With frequency 5, 4 fails and 8 passes. A config value of 0 or
     * less falls back to 2.
     */
    private boolean reachOpenFrequency() {
        gameOpenFrequency = GameConfig.getInstance().getInt("gameopenFrequency", GAME_OPEN_FREQUENCY);
        if (gameOpenFrequency <= 0) {
            gameOpenFrequency = GAME_OPEN_FREQUENCY;
        }
        if (gameStartTimes <= gameOpenFrequency) {
            return false;
        }
        if (gameStartTimes < 4) {
            return false;
        }
        return isPowerOfTwo(gameStartTimes);
    }

    /**
     * Halves even values until reaching 2: 8 goes to 4 and then 2, true; 12 goes to 6 and then 3,
     * odd, false; 0 and 1 are below 2, false.
     */
    private boolean isPowerOfTwo(int gameStartTimes) {
        if (gameStartTimes == 2) {
            return true;
        }
        if (gameStartTimes < 2) {
            return false;
        }
        if (gameStartTimes % 2 == 0) {
            return isPowerOfTwo((gameStartTimes / 2));
        }
        return false;
    }

    /**
     * Runs on the executor thread, and the new count is persisted at once.
     */
    private void updateGameStartTimes(boolean isVersionCodeChanged) {
        if (isVersionCodeChanged) {
            gameStartTimes = 1;
        } else {
            gameStartTimes += 1;
        }
        PreferenceUtils.setGameStartTimes(activity, packageName, gameStartTimes);
    }

    private boolean isShortcutForbidden() {
        return ShortcutUtils.isShortcutForbidden(activity, packageName);
    }

    /**
     * The launch-count gate comes first, then shortcuts allowed, none installed and no dialog up.
     */
    private boolean shouldShowShortcutGuide() {
        return reachOpenFrequency() && !isShortcutForbidden() && !hasShortcutInstalled() && !dialogShowing;
    }

    /**
     * Unlike showShortcutDialog, this checks dialogShowing, keeps the dialog up after its callback
     * (autoDismiss false), marks guideShown and reports quit result 0.
     */
    private boolean showQuitShortcutDialog(boolean isExit) {
        if (dialogShowing) {
            return false;
        }

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (quitGameDialog != null && quitGameDialog.getDialog() != null && quitGameDialog.getDialog().isShowing()) {
            return false;
        }
        quitGameDialog = new GameShortcutOsDialog(activity, gameName, packageName, this);
        quitGameDialog.setRefreshOnCallback(isExit);
        quitGameDialog.setAutoDismiss(false);
        quitGameDialog.show();
        // 弹起引导弹框
        guideShown = true;
        reportQuitResult("0");
        dialogShowing = true;
        return true;
    }

    /**
     * Dismisses every dialog, including the menu, before quitting without the confirm.
     */
    public void quitGameDelayed(final boolean isExit, long delay) {
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllDialogs();
                quitGame(isExit, false);
            }
        }, delay);
    }

    /**
     * The game wants a desktop shortcut: the title bar shows the add-shortcut dot.
     */
    @Override
    public void onShortcutNeeded() {
        showShortcutRedDot();
    }

    /**
     * true shows the add-shortcut dot; false hides it.
     */
    @Override
    public void onShortcutStateChanged(boolean addDesktop) {
        if (addDesktop) {
            showShortcutRedDot();
        } else {
            hideShortcutRedDot();
        }
    }

    @Override
    public void showCollectTips() {
        showCollectTipsIfAllowed();
    }

    @Override
    public void setCollected(boolean collected) {
        GameMenuListPresenter.getInstance().setCollected(collected);
    }

    /**
     * The favourites are full: their center opens, where the player can make room.
     */
    @Override
    public void onCollectFull() {
        if (menuHelper != null) {
            menuHelper.openFavorCenter();
        }
    }

    /**
     * A first start outside the game centers: the popout leading to the game center shows; its
     * buttons report the choice, which hands the exit on.
     */
    @Override
    public boolean shouldShowPopout(final boolean needDelay) {
        // Requires a live activity and no exit dialog up. Confirm tries the main-page first-start
        // popup and falls back to the index one before reporting; cancel only reports.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || dialogShowing) {
            return false;
        }
        GameFirstStartDialog firstStartDialog = new GameFirstStartDialog(activity);
        firstStartDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerController != null) {
                    if (!bannerController.hasMainFirstStartPop(activity)) {
                        bannerController.hasIndexFirstStartPop(activity);
                    }
                    bannerController.reportFirstStartClick(needDelay);
                }
            }
        });
        firstStartDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerController != null) {
                    bannerController.reportFirstStartCancel(needDelay);
                }
            }
        });
        firstStartDialog.show();
        dialogShowing = true;
        return true;
    }

    /**
     * A first start from a game center skips the popout: the center's page opens (reason 0 the
     * main page, 1 the index page).
     */
    @Override
    public boolean handleFirstStartResult(int reason, boolean needDelay) {
        if (bannerController != null) {
            bannerController.reportSkipResult(reason, needDelay);
        }
        // Always true, even when there is no controller to report to.
        return true;
    }

    /**
     * A guide is done and hands the exit on: the game quits after the given delay.
     */
    @Override
    public void onTick(boolean isExit, long delay) {
        quitGameDelayed(isExit, delay);
    }

    /**
     * An exit dialog closed: another dialog may show.
     */
    @Override
    public void onFinish() {
        dialogShowing = false;
    }

    /**
     * An exit dialog's cancel or back: the game quits as the key that opened the dialog asked.
     */
    @Override
    public void onRiskState(boolean isExit) {
        dialogShowing = false;
        // Passes false for the confirm, so the quit happens at once: a finish for isExit,
        // otherwise a move to the back.
        quitGame(isExit, false);
    }

    /**
     * exitResult records the outcome: 1 when distributeHelper.isLandExit() is false, 2 when the ad
     * is not loaded, 3 when a box dialog is already up, and 4 when shown. A dead activity returns
     * false without touching it; style 0 picks BoxExitFloatDialog, any other style
     * GameBoxExitFloatDialog.
     */
    public boolean showBoxExitFloat(boolean isExit) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (!distributeHelper.isLandExit()) {
                exitResult = "1";
                return false;
            } else if (!BoxExitFloatManager.getInstance().isLoaded()) {
                exitResult = "2";
                return false;
            } else if (commonDialog != null && commonDialog.getDialog() != null && commonDialog.getDialog().isShowing()) {
                exitResult = "3";
                return false;
            } else {
                exitResult = "4";
                if (BoxExitFloatManager.getInstance().getBoxExitStyle() == 0) {
                    commonDialog = new BoxExitFloatDialog(activity, deviceOrientation, packageName, isExit, this);
                } else {
                    commonDialog = new GameBoxExitFloatDialog(activity, false, packageName, isExit, this);
                }

                // Builder-style dialogs show through the builder, and the others through their
                // dialog.
                if (commonDialog instanceof AbstractGameOsBuilder) {
                    ((AbstractGameOsBuilder) commonDialog).show();
                } else {
                    commonDialog.getDialog().show();
                }
                dialogShowing = true;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The confirm button depends on the caller. From an apk or quick game center it reads play
     * again and only reports; otherwise it reads find out more and opens the banner target.
     */
    public boolean showExitGuideDialog(final boolean isExit) {
        if (dialogShowing) {
            return false;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (exitGuideDialog != null && exitGuideDialog.isShowing()) {
            return false;
        }
        if (recommendController == null) {
            return false;
        }
        exitGuideDialog = new GameQuitRecommendDialog(activity, deviceOrientation, packageName,
                new PresenterAdapter.OnItemClickListener<GameListItemBean>() {
                    @Override
                    public void onItemClick(View view, GameListItemBean data, int position) {
                        if (recommendController != null) {
                            recommendController.onGameItemClick(isExit, data);
                        }
                    }
                });
        if (GameStartHelper.isCalledFromApkGameCenter() || GameStartHelper.isCalledFromQuickGameCenter()) {
            exitGuideDialog.setConfirmText(activity.getString(R.string.play_again));
            exitGuideDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendController != null) {
                        recommendController.reportCloseExitGuide();
                    }
                }
            });
        } else {
            exitGuideDialog.setConfirmText(activity.getString(R.string.find_out_more));
            exitGuideDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendController != null) {
                        recommendController.handleBannerClick(isExit);
                    }
                }
            });

        }
        // These are two setOnCancelListener overloads: the View listener serves the cancel button
        // and finishes the guide, while the DialogInterface listener serves a system cancel and
        // only reports. Back also finishes the guide.
        exitGuideDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendController != null) {
                    recommendController.finishExitGuide(isExit);
                }
            }
        });
        exitGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (recommendController != null) {
                    recommendController.reportExitGuideCancel();
                }
            }
        });

        exitGuideDialog.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (recommendController != null) {
                    recommendController.finishExitGuide(isExit);
                }
            }
        });

        // Without guide data the dialog shows with its defaults. Showing it sets guideShown and
        // dialogShowing.
        ExitGuideBean exitGuideBean = recommendController.getExitGuide();
        if (exitGuideBean != null) {
            exitGuideDialog.setTitle(exitGuideBean.getName());
            exitGuideDialog.setRecommendList(exitGuideBean.getGamelist());
        }
        exitGuideDialog.show();
        recommendController.reportGameListExpose();
        guideShown = true;
        dialogShowing = true;
        return true;
    }

    /**
     * Same flow as the list dialog, but with a banner image. Outside the game centers it is
     * cancelable and a click listener reports a cancel; the message falls back to the
     * game_recommend string when the guide name is empty, and tapping the image acts like find out
     * more.
     */
    public boolean showRecommendBannerDialog(final boolean isExit) {
        if (dialogShowing) {
            return false;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (recommendGuideDialog != null && recommendGuideDialog.isShowing()) {
            return false;
        }
        if (recommendController == null) {
            return false;
        }
        recommendGuideDialog = new BannerDialog(activity, deviceOrientation, packageName);
        if (GameStartHelper.isCalledFromApkGameCenter() || GameStartHelper.isCalledFromQuickGameCenter()) {
            recommendGuideDialog.setConfirmText(activity.getString(R.string.play_again));
            recommendGuideDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendController != null) {
                        recommendController.reportCloseExitGuide();
                    }
                }
            });
        } else {
            recommendGuideDialog.setCancelable(true);
            recommendGuideDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendController != null) {
                        recommendController.reportExitGuideCancel();
                    }
                }
            });

            recommendGuideDialog.setConfirmText(activity.getString(R.string.find_out_more));
            recommendGuideDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendController != null) {
                        recommendController.handleBannerClick(isExit);
                    }
                }
            });

        }
        recommendGuideDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendController != null) {
                    recommendController.finishExitGuide(isExit);
                }
            }
        });

        recommendGuideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (recommendController != null) {
                    recommendController.reportExitGuideCancel();
                }
            }
        });
        recommendGuideDialog.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                if (recommendController != null) {
                    recommendController.finishExitGuide(isExit);
                }
            }
        });

        ExitGuideBean exitGuideBean = recommendController.getExitGuide();
        if (exitGuideBean != null) {
            recommendGuideDialog.setMessage(TextUtils.isEmpty(exitGuideBean.getName()) ? activity.getString(R.string.game_recommend) : exitGuideBean.getName());
            if (exitGuideBean.getBanner() != null) {
                recommendGuideDialog.setImageUrl(exitGuideBean.getBanner().getImage());
            }
        }

        recommendGuideDialog.setImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendController != null) {
                    recommendController.handleBannerClick(isExit);
                }
            }
        });
        recommendGuideDialog.show();
        recommendController.reportGameListExpose();
        guideShown = true;
        dialogShowing = true;
        return true;
    }

    /**
     * Marks guideShown before choosing, so later quits skip the guides even if nothing shows here.
     * Over 60 s visible it offers the shortcut dialog, or quits with the confirm if a shortcut
     * exists; otherwise it shows the recommendation.
     */
    public boolean showShortcutOrRecommend(final boolean isExit) {
        if (dialogShowing) {
            return false;
        }
        guideShown = true;
        if (GameActivityRecorder.getInstance().getVisibleDuration() > resumeThresholdMs) {
            // 检测已安装快捷方式
            if (!ShortcutUtils.hasShortcutInstalled(activity, packageName)) {
                return showShortcutDialog(isExit);
            } else {
                quitGame(isExit, true);
                return true;
            }
        } else {
            return showRecommend(isExit);
        }
    }

    /**
     * The data is deleted on the MMKV worker, and only while bannerController exists. Cancel and
     * back hand the clearMMKV flag to the controller, and the back listener returns false.
     */
    public boolean showDeleteDataDialog(final int type, final boolean clearMMKV) {
        if (dialogShowing) {
            return false;
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        if (exitConfirmDialog != null && exitConfirmDialog.getDialog() != null && exitConfirmDialog.getDialog().isShowing()) {
            return false;
        }
        exitConfirmDialog = new GameDataDeleteDialog(activity);
        exitConfirmDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkerThread.runMMKV(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerController != null) {
                            GameStartHelper.onGameDataCleared();
                            bannerController.deleteData(type, clearMMKV);
                        }
                    }
                });
            }
        });
        exitConfirmDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerController != null) {
                    bannerController.onDeleteCancel(clearMMKV);
                }
            }
        });
        exitConfirmDialog.show().setOnDialogBackPressedListener(new OnDialogBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                if (bannerController != null) {
                    bannerController.onDeleteBackPressed(clearMMKV);
                }
                return false;
            }
        });
        dialogShowing = true;
        GameReportHelper.reportSingle(activity, "00065|068", null, true);
        return true;
    }

    private boolean shouldUseOtherPlatformBar() {
        return GameAppUtils.isMinigameApp(activity);
    }


    /**
     * Forbidden-caller bar: a tap rebuilds the menu every time, and its exit calls quitGame(true,
     * true); because isExit is true the confirm is skipped and the activity finishes. No shortcut,
     * dot or tip views are wired, and the hole-screen padding here has no API check.
     */
    private void setupOtherPlatformBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        titleBarLayout = (RelativeLayout) layoutInflater.inflate(R.layout.game_titlebar_view_otherplatform, null);

        ImageView vivoMenuIcon = titleBarLayout.findViewById(R.id.vivo_menu_view);
        vivoMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                if (menuDialog != null && menuDialog.isShowing()) {
                    menuDialog.dismiss();
                }
                menuDialog = new GameMenuDialog(activity, packageName, gameName, icon, deviceOrientation, menuExpanded);
                menuDialog.setExitListener(new GameMenuDialog.ExitListener() {
                    @Override
                    public void onExit() {
                        quitGame(true, true);
                    }
                });
                menuDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("package", packageName);
                params.put("status", "0");
                params.put("is_red_point", ticketRedDotShown ? "1" : "0");
                GameReportHelper.reportTrace(activity, 1, "001|001|01|068", params, false);

            }
        });

        ImageView muapIcon = titleBarLayout.findViewById(R.id.titlebar_back);
        setupBackButton(muapIcon);

        if (HoleScreenUtils.hasHoleScreen()) {
            titleBarLayout.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.padding16), 0, 0);
        }
        ViewGroup.LayoutParams layoutParamsTitleBar =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(titleBarLayout, layoutParamsTitleBar);
    }

    private void reportQuitResult(String value) {
        Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("o_result", value);
        GameReportHelper.reportSingle(activity, "00059|068", params, false);
    }

    /**
     * Shield apps never get the collect tip; other apps see it for 3 s.
     */
    public void showCollectTipsIfAllowed() {
        if (ShieldAppRealNameManager.getInstance().isShieldApp()) {
            return;
        }
        showCollectTips(3000);
    }

    /**
     * Skipped while the slide bar is attached. rightIcon is set only by initTitleBar, so on the
     * other bars the call throws and the outer catch logs it. The popup dismisses itself after
     * duration ms.
     */
    public void showCollectTips(final int duration) {
        try {
            if (titleBarHelper.isAttached()) {
                return;
            }
            rightIcon.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (GameDialogRegisterManager.getInstance().getTopDialog() != null) {
                                return;
                            }
                            final VTipsPopupWindow tipsPopup = new VTipsPopupWindow(activity,
                                    DisplayUtil.dp2px(activity, 210));
                            tipsPopup.setTipsText(activity.getString(R.string.game_collect_tips));
                            tipsPopup.setArrowGravity(Gravity.TOP | Gravity.RIGHT);
                            tipsPopup.setCloseIconVisible(false);
                            tipsPopup.showAtAnchor(rightIcon, 0, 0);
                            MainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tipsPopup.dismiss();
                                }
                            }, duration);
                        }
                    } catch (Throwable e) {
                        // Ignored exception for tips!!!
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, " showCollectTips error ", e);
        }
    }

    /**
     * Forces the fold icon visible, then shows the tip 2 s later for duration ms unless a dialog
     * is on top. A null icon throws here, and the catch logs it.
     */
    public void showNexFoldTips(final int duration) {
        try {
            if (titleBarHelper.isAttached()) {
                return;
            }
            nexFoldIcon.setVisibility(View.VISIBLE);
            nexFoldIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            if (GameDialogRegisterManager.getInstance().getTopDialog() != null) {
                                return;
                            }
                            final VTipsPopupWindow tipsPopup = new VTipsPopupWindow(activity,
                                    DisplayUtil.dp2px(activity, 210));
                            tipsPopup.setTipsText(activity.getString(R.string.game_nex_fold_tips));
                            tipsPopup.setArrowGravity(Gravity.TOP);
                            tipsPopup.setCloseIconVisible(false);
                            tipsPopup.showAtAnchor(nexFoldIcon, 0, 0);
                            MainThread.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tipsPopup.dismiss();
                                }
                            }, duration);
                        }
                    } catch (Throwable e) {
                        // Ignored exception for tips!!!
                    }
                }
            }, 2000);
        } catch (Exception e) {
            LogUtils.logError(TAG, " showNexFoldTips error ", e);
        }
    }

    /**
     * Built once and reused. Its confirm exits only after the menu has been opened once, since
     * menuHelper is created there; exitGame(true) finishes at once.
     */
    public void showMenuConfirmDialog() {
        if (menuConfirmDialog == null) {
            menuConfirmDialog = new MenuConfirmDialog(activity);
            menuConfirmDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuHelper != null) {
                        exitGame(true);
                    }
                }
            });
        }
        menuConfirmDialog.show();
    }

    /**
     * Keeps the collected state, the menu list and an open menu in step.
     */
    public void onMenuExpandChanged(boolean value) {
        menuExpanded = value;
        GameMenuListPresenter.getInstance().setCollected(value);
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.refreshCollect(value);
        }
    }

    /**
     * When sharing is unsupported a toast shows, with the larger-font wording at font level 6 or
     * more. A failure toasts unless the activity is ending; success and cancel do nothing.
     */
    private void showShareDialog() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (!PlatformManager.isShareSupport()) {
            if (FontSizeUtils.getFontLevel(activity) >= 6) {
                ToastUtils.makeToast(activity, R.string.game_share_not_support_msg_big_font, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtils.makeToast(activity, R.string.game_share_not_support_msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = new GameShareDialog(activity, deviceOrientation);
        shareDialog.setShareListener(new ShareListener() {
            @Override
            public void onShareSuccess(Platform platform) {

            }

            @Override
            public void onShareFailed(Platform platform, String msg) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                ToastUtils.makeToast(activity, R.string.game_share_fail_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShareCancel() {

            }
        });
        shareDialog.show();
        ShareUtils.sendShowDialogDataReport(activity, false);
    }

    /**
     * The first flag picks the event: true for a tap on the shortcut button or on the left icon
     * while the dot is up, false when the button or dot is shown. status is 0 for the resident
     * button and 1 for the red dot; the source fields are added only when a start source exists.
     */
    private void reportShortcutButton(boolean isRedDot, boolean resident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", packageName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("status", resident ? "0" : "1");
        GameReportHelper.reportSingle(activity, isRedDot ? "00581|068" : "00580|068", params, false);
    }

    /**
     * current_mode is 0 for the resident tip and 1 for the normal tip.
     */
    private void reportShortcutTipsShow(boolean isResident) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", packageName);
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        params.put("current_mode", isResident ? "0" : "1");
        GameReportHelper.reportSingle(activity, "00582|068", params, false);
    }

    /**
     * Reports the runtime's app id as the package, rather than packageName.
     */
    public void reportRefreshIconShow() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(activity, "00638|068", params, false);
    }

    public void reportRefreshIconClick() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            params.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            params.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(activity, "00639|068", params, false);
    }

    private void onNexFoldIconShown() {
    }

}
