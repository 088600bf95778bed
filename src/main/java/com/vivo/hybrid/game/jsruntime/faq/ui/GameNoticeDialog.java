/*
 * Shows a notice pop-up over a game activity and turns the notice data into one of seven dialog
 * variants, each with its own title, buttons and action. The constructor picks the variant once,
 * from popType and the notice. initView reads the views created in onInflate and sets them up for
 * that variant. onClick sends button presses to handleButtonAction and to the report methods. show
 * and dismiss add and remove a runtime lifecycle listener. dialogType, popType, pushSwitchOn and
 * the push checkbox are shared by the view setup, the click handling and every analytics report.
 */
package com.vivo.hybrid.game.jsruntime.faq.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.HybridContext;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.dialog.GameNotificationPermissionDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.apps.GameAppManager;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.model.GameItem;
import com.vivo.hybrid.game.runtime.provider.Launcher;
import com.vivo.hybrid.game.runtime.realname.RealNameManager;
import com.vivo.hybrid.game.utils.AppUtils;
import com.vivo.hybrid.game.utils.CommonHelper;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.ProcessUtils2;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;
import com.vivo.hybrid.game.view.os.GameOsCheckBox;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameNoticeDialog extends AbstractGameOsDialog implements View.OnClickListener {
    private String logTag = "GameNoticeDialog";

    private static final int TYPE_NOTICE_ONLY = 0;           //公告
    private static final int TYPE_UPDATE_VERSION = 1;        //新版本
    private static final int TYPE_ADD_HOMESCREEN = 2;        //添加首页
    private static final int TYPE_REAL_NAME = 3;             //实名认证
    private static final int TYPE_AD_PRIVILEGE = 4;          //广优特权
    private static final int TYPE_QUICK_GAME_CENTER = 5;     //快游戏入口
    /**
     * Chosen only when popType is "2". Its confirm button launches pkgName with the "gameFixFAQ"
     * source.
     */
    private static final int TYPE_ENTER_QUICK_GAME_CENTER = 6;

    private TextView titleView;
    private TextView contentView;
    private RelativeLayout checkLayout;
    private GameOsCheckBox pushCheckBox;

    private LinearLayout otherGamesLayout;
    private RecyclerView otherGamesList;

    private GameOsButton closeButton;
    private LinearLayout buttonLayout;
    private GameOsButton confirmButton;
    private GameOsButton cancelButton;
    private GameNoticeBean.GameNotice notice;
    private ArrayList<GameNoticeBean.QuickGame> quickGames;
    private int dialogType;
    /**
     * Bound to the main looper. dismiss clears every callback and message still queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String pkgName;
    /**
     * Set to true in initView only for notice-only dialogs whose popType is not "1".
     */
    private boolean finishOnDismiss;
    private String popType;
    private String appName;
    private String fromSource;
    /**
     * True only when the push checkbox row is shown. The report methods send it as
     * is_push_btn_exsit.
     */
    private boolean pushSwitchOn;
    private QuickGameAdapter otherGamesAdapter;
    private LinearLayout dialogLayout;
    /**
     * Gap in dp placed to the right of every game card except the last one.
     */
    private int itemSpacing = 8;

    /**
     * notice must not be null, because resolveDialogType reads its fields straight away. The
     * dialog type is fixed here and never worked out again.
     */
    public GameNoticeDialog(Activity activity, GameNoticeBean.GameNotice notice, ArrayList<GameNoticeBean.QuickGame> quickGames, String popType, String fromSource, String pkgName) {
        super(activity, pkgName);
        mDialogTag = logTag;
        this.notice = notice;
        this.quickGames = quickGames;
        this.popType = popType;
        this.fromSource = fromSource;
        this.pkgName = pkgName;
        resolveDialogType(activity);
    }

    /**
     * For popType "2", the lv1Name checks come first. An engine upgrade is chosen only when
     * engineUrl is set and engineVersion is higher than the platform's version code. Example:
     * engineVersion "1200" against pkgVersionCode 1100 gives 1200 > 1100, so the type is
     * TYPE_UPDATE_VERSION. For any other popType, notice.type 1 gives the quick game center
     * layout, then the same upgrade test applies, and otherwise the dialog is a plain notice.
     */
    private void resolveDialogType(Activity activity) {
        if ("2".equals(popType)) {
            // The installed game's own name is preferred. The notice's lv1Name is the fallback
            // when no GameItem exists for pkgName.
            GameItem gameItem = GameAppManager.getInstance().getGameItem(pkgName);
            if (gameItem != null) {
                appName = gameItem.getAppName();
            } else {
                appName = notice.lv1Name;
            }
            if (notice.lv1Name.contains("")) {
                dialogType = TYPE_REAL_NAME;
            } else if (notice.lv1Name.contains("")) {
                dialogType = TYPE_AD_PRIVILEGE;
            } else if (notice.lv1Name.contains("")) {
                dialogType = TYPE_ENTER_QUICK_GAME_CENTER;
            } else if (!TextUtils.isEmpty(notice.engineUrl) && isEngineVersionOver(activity)) {// 游戏mini版升级
                dialogType = TYPE_UPDATE_VERSION;
            } else {
                dialogType = TYPE_ADD_HOMESCREEN;
            }
        } else { // 其他
            // appName stays null when the runtime has no AppInfo.
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            if (appInfo != null) {
                appName = appInfo.getName();
            }
            if (notice.type == 1) { //快游戏入口
                dialogType = TYPE_QUICK_GAME_CENTER;
            } else if (!TextUtils.isEmpty(notice.engineUrl) && isEngineVersionOver(activity)) { // 游戏mini版升级
                dialogType = TYPE_UPDATE_VERSION;
            } else {
                dialogType = TYPE_NOTICE_ONLY;
            }
        }
    }

    /**
     * Returns true only when engineVersion is strictly greater, so equal versions give false. A
     * non-numeric engineVersion or a failing platform-info lookup is caught and logged, and also
     * gives false, so the dialog falls back to a non-upgrade type.
     */
    private boolean isEngineVersionOver(Activity activity) {
        try {
            int pkgVersionCode = HybridContext.getHybridPlatformInfo(activity).getPkgVersionCode();
            if (!TextUtils.isEmpty(notice.engineVersion) && Integer.parseInt(notice.engineVersion) > pkgVersionCode) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.logError(logTag,"isEngineVersionOver failed",e);
        }
        return false;
    }

    @Override
    protected void onInflate() {
        if (GameRuntime.getInstance().isLand()) {
            mView = this.getLayoutInflater().inflate(R.layout.game_notice_dialog_land, null);
        } else {
            mView = this.getLayoutInflater().inflate(R.layout.game_notice_dialog, null);
        }
    }

    @Override
    protected void initView() {
        // With no notice text, the dialog closes at once and every view field stays null.
        if (notice == null || TextUtils.isEmpty(notice.gameNotice)) {
            dismiss();
            return;
        }
        // Taps outside the dialog do nothing, and onBackPressed is empty, so only the dialog's
        // buttons can close it.
        setCanceledOnTouchOutside(false);

        dialogLayout = (LinearLayout) mView.findViewById(R.id.dialog_layout);

        titleView = (TextView) mView.findViewById(R.id.font_75s_title);
        contentView = (TextView) mView.findViewById(R.id.tv_game_notice_content);
        checkLayout = (RelativeLayout) mView.findViewById(R.id.notice_check_ly);
        pushCheckBox = (GameOsCheckBox) mView.findViewById(R.id.notice_checkbox);

        otherGamesLayout = (LinearLayout) mView.findViewById(R.id.notice_other_games_ly);
        otherGamesList = (RecyclerView) mView.findViewById(R.id.notice_other_game_recyclerview);

        closeButton = (GameOsButton) mView.findViewById(R.id.tv_notice_confirm);
        buttonLayout = (LinearLayout) mView.findViewById(R.id.notice_btn_ly);
        confirmButton = (GameOsButton) mView.findViewById(R.id.notice_btn_confirm);
        cancelButton = (GameOsButton) mView.findViewById(R.id.notice_btn_cancel);

        View scrollView = mView.findViewById(R.id.dl_scrollview);
        // Only on vivo pads in landscape, the scroll area gets a fixed height taken from the
        // dp_154 dimension.
        if (scrollView != null && GameScreenUtils.isVivoPad() && GameRuntime.getInstance().isLand()) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.dp_154);
            scrollView.setLayoutParams(layoutParams);
        }

        contentView.setText(notice.gameNotice);
        // The push opt-in row appears only when notice.pushSwitch is 1 and popType is not "2".
        if (notice.pushSwitch == 1 && !"2".equals(popType)) {
            checkLayout.setVisibility(View.VISIBLE);
            checkLayout.setOnClickListener(this);
            pushSwitchOn = true;
        } else {
            checkLayout.setVisibility(View.GONE);
            pushSwitchOn = false;
        }
        // Notice-only and quick-game-center dialogs show a single close button. All other types
        // show the confirm/cancel pair.
        if (dialogType == TYPE_NOTICE_ONLY || dialogType == TYPE_QUICK_GAME_CENTER) {
            if (dialogType == TYPE_QUICK_GAME_CENTER) { //快游戏入口
                closeButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                if (ListUtils.isEmpty(quickGames)) {
                    otherGamesLayout.setVisibility(View.GONE);
                } else {
                    otherGamesLayout.setVisibility(View.VISIBLE);
                    // Each tap is reported first. A different game finishes this activity, and the
                    // adapter then starts switching to the tapped game. Tapping the current game
                    // only shows a toast.
                    otherGamesAdapter = new QuickGameAdapter(quickGames, new QuickGameAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(String pkgName) {
                            reportItemClick(pkgName);
                            if (!TextUtils.equals(pkgName, GameNoticeDialog.this.pkgName)) {
                                mActivity.finish();
                            } else {
                                ToastUtils.makeToast(mActivity, R.string.game_notice_same_pkg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Top, bottom and left offsets are all zero. Every card except the last gets
                    // itemSpacing dp on its right. Example: with three games, positions 0 and 1
                    // get an 8 dp gap and position 2 gets none.
                    otherGamesList.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // The cast holds because a horizontal LinearLayoutManager is set just
                            // below. Item offsets are only asked for during layout, which happens
                            // after both the adapter and the manager are set.
                            LinearLayoutManager layoutMgr = (LinearLayoutManager) parent.getLayoutManager();
                            outRect.top = 0;
                            outRect.bottom = 0;
                            int position = parent.getChildAdapterPosition(view);
                            if (position == layoutMgr.getItemCount() - 1) {
                                outRect.left = DisplayUtil.dp2px(parent.getContext(),0);
                                outRect.right = DisplayUtil.dp2px(parent.getContext(),0);
                            } else {
                                outRect.left = DisplayUtil.dp2px(parent.getContext(),0);
                                outRect.right =DisplayUtil.dp2px(parent.getContext(),itemSpacing);
                            }
                        }
                    });
                    otherGamesList.setAdapter(otherGamesAdapter);
                    otherGamesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                }

                closeButton.setText(mActivity.getResources().getString(R.string.game_notice_close));
                closeButton.setOnClickListener(this);
            } else { //公告
                closeButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                otherGamesLayout.setVisibility(View.GONE);

                closeButton.setOnClickListener(this);
                // Notices with popType "1" leave finishOnDismiss false.
                if (!"1".equals(popType)) {
                    finishOnDismiss = true;
                }
            }
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            otherGamesLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            if (dialogType == TYPE_UPDATE_VERSION) {
                // The app-name title is set only for popType "2". Otherwise the layout's default
                // title text stays.
                if ("2".equals(popType)) {
                    titleView.setText(mActivity.getString(R.string.game_notice_faq_title, appName));
                    cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_faq_cancel));
                } else {
                    cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_cancel));
                }
                confirmButton.setText(mActivity.getResources().getString(R.string.game_notice_dl_new_version));
            } else if (dialogType == TYPE_ADD_HOMESCREEN) {
                titleView.setText(mActivity.getString(R.string.game_notice_faq_title, appName));
                cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_faq_cancel));
                confirmButton.setText(mActivity.getResources().getString(R.string.game_notice_home));
            } else if (dialogType == TYPE_REAL_NAME) {
                titleView.setText(R.string.game_notice_faq_realname_title);
                cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_faq_cancel));
                confirmButton.setText(mActivity.getResources().getString(R.string.game_notice_realname));
            } else if (dialogType == TYPE_AD_PRIVILEGE) {
                titleView.setText(R.string.game_notice_faq_ad_title);
                confirmButton.setText(mActivity.getResources().getString(R.string.game_notice_ad_prilege));
                cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_faq_cancel));
            }else if (dialogType == TYPE_ENTER_QUICK_GAME_CENTER){
                titleView.setText(R.string.game_fix_begin_title);
                confirmButton.setText(mActivity.getResources().getString(R.string.game_fix_self_service));
                cancelButton.setText(mActivity.getResources().getString(R.string.game_notice_btn_faq_cancel));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch runs inside this try, so any failure is logged and never thrown to the view
        // system.
        try {
            // The dialog is dismissed before reporting. The quick game center variant reports an
            // empty click part and also finishes the activity.
            if (v == closeButton) {
                dismiss();
                if (dialogType == TYPE_QUICK_GAME_CENTER) {
                    reportItemClick("");
                    mActivity.finish();
                } else {
                    reportConfirmClick();
                }
            } else if (v == checkLayout) {
                // The box toggles before the permission check. When notifications are off, a toast
                // and the permission dialog appear, and onWindowFocusChanged unchecks the box
                // later if the permission is still off.
                pushCheckBox.setChecked(!pushCheckBox.isChecked());
                boolean canShowNotification = NotificationUtils.isAllNotificationEnable(mActivity, pkgName, "push");
                LogUtils.logInfo(logTag,"can " + pkgName + " show notification: " + canShowNotification);
                if (!canShowNotification) {
                    ToastUtils.makeToast(mActivity, R.string.game_notice_push_permission, Toast.LENGTH_SHORT).show();
                    LogUtils.logWarning(logTag,"notice permission not enable. shield by user.");
                    GameNotificationPermissionDialog dialog = new GameNotificationPermissionDialog(mActivity, pkgName, appName);
                    dialog.show();
                }
            } else if (v == confirmButton) {
                // The upgrade type reports from inside handleButtonAction. The other
                // confirm-button types only occur with popType "2" and are reported here as a
                // confirm.
                handleButtonAction();
                if ("2".equals(popType) && dialogType != TYPE_UPDATE_VERSION) {
                    reportDownloadClick(true);
                }
            } else if (v == cancelButton) {
                dismiss();
                if ("2".equals(popType) && dialogType != TYPE_UPDATE_VERSION) {
                    reportDownloadClick(false);
                } else {
                    reportCloseClick(false, false);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(logTag,"onClick failed",e);
        }
    }

    /**
     * Runs the confirm action for the current dialogType. Every branch dismisses the dialog, and
     * all but the upgrade branch also finish the activity.
     */
    private void handleButtonAction() {
        if (dialogType == TYPE_UPDATE_VERSION) { // 更新新版本
            // The URL must start with "http" and end with ".apk", or a failure toast is shown. The
            // local file name comes from engineVersion, for example "1200" gives "1200.apk".
            if (!TextUtils.isEmpty(notice.engineUrl) && notice.engineUrl.startsWith("http") && notice.engineUrl.endsWith(".apk")) {
                String name = notice.engineVersion + ".apk";
                File apk = AppUtils.getApkFile(mActivity, name);
                // If the APK is already on disk, it is installed and the method returns early.
                // This path skips the popType "2" finish below.
                if (apk.exists()) {
                    AppUtils.installApk(getContext(), apk.getAbsolutePath());
                    dismiss();
                    reportCloseClick(true, true);
                    return;
                } else {
                    reportCloseClick(true, false);
                    ToastUtils.makeToast(mActivity, R.string.game_notice_dl_toast, Toast.LENGTH_SHORT).show();
                    // Asks the hybrid platform to download the APK through a "gameAppDownload"
                    // request. The callback only logs the response.
                    Request request = new Request("gameAppDownload");
                    request.addParam("engineUrl", notice.engineUrl);
                    request.addParam("filename", name);
                    request.addParam("appId", pkgName);
                    request.addParam("noticeId", String.valueOf(notice.id));
                    Hybrid.execute(mActivity, request, new Hybrid.Callback() {
                        @Override
                        public void callback(int responseCode, String responseMessage) {
                            LogUtils.logInfo(logTag,"gameAppDownload responseCode: responseJson:" + responseMessage);
                        }
                    });
                }
            } else {
                ToastUtils.makeToast(mActivity, R.string.features_game_deeplinkjump_fail, Toast.LENGTH_SHORT).show();
            }
            // Runs after a download request or a rejected URL. Only popType "2" closes the game
            // activity.
            if ("2".equals(popType)) {
                mActivity.finish();
            }
            dismiss();
        } else if (dialogType == TYPE_ADD_HOMESCREEN) {
            // Tries the mini game center URI first and falls back to the quick game center entry.
            // Then the dialog and activity close and the game's process is killed.
            if(!GameStartHelper.gotoMiniGameCenterUri((Context) mActivity, "main", "com.vivo.hybrid","notice_type")){
                GameStartHelper.gotoQuickGameCenter(mActivity, "index", "com.vivo.hybrid", "notice_type");
            }
            dismiss();
            mActivity.finish();
            killId();
        } else if (dialogType == TYPE_REAL_NAME) {
            RealNameManager.getInstance().handleRealnameH5(mActivity, pkgName);
            dismiss();
            mActivity.finish();
        } else if (dialogType == TYPE_AD_PRIVILEGE) {
            // Opens the game center's main page on the welfare tab, with source package
            // com.vivo.hybrid and source type ad_privilege_tip. If that fails, the store detail
            // page for the game center opens and a different toast is shown.
            String gameCenterUrl = String.format("vmini://vivo.com/%s?sourcePkg=%s&sourceType=%s", "main", "com.vivo.hybrid","ad_privilege_tip")
                    + String.format("&selectTab=%s&isBackMainFromTab=false", "welfare");
            if(!GameStartHelper.gotoApkGameCenterUri(mActivity, gameCenterUrl)){
                GameStartHelper.gotoAppStoreDetail(mActivity,"com.vivo.minigamecenter");
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_2, Toast.LENGTH_SHORT).show();
            }else{
                ToastUtils.makeToast(mActivity, R.string.game_menu_ad_toast_1, Toast.LENGTH_SHORT).show();
            }
            dismiss();
            mActivity.finish();
        }else if (dialogType == TYPE_ENTER_QUICK_GAME_CENTER) {
            CommonHelper.launchGame(mActivity,pkgName,"gameFixFAQ");
            dismiss();
            mActivity.finish();
        }
    }

    /**
     * Finds the launcher slot for pkgName and builds the process name from the host package plus
     * ":Game" and the slot id, so slot 2 gives "<host package>:Game2". The task and process are
     * killed only when that process is in the running map. A slot id of -1 means nothing is done.
     * Any failure is logged.
     */
    private void killId() {
        try {
            Launcher.LauncherInfo info = Launcher.select(mActivity,pkgName);
            Map<String,Integer> map = ProcessUtils.getAppProcesses(mActivity);
            if (map == null || map.isEmpty()) {
                return ;
            }

            if (info.id != -1) {
                String processName = mActivity.getPackageName() + ":Game"+info.id;
                Integer pid = map.get(processName);
                if (pid != null) {
                    ProcessUtils2.killTaskAndFinishGame(mActivity, info.id);
                    ProcessUtils2.killProcess(pid);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(logTag,"kill id failed",e);
        }
    }

    /**
     * When the runtime stops, the dialog closes only in offscreen render mode.
     */
    LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onStop() {
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                dismiss();
            }
        }
    };

    /**
     * The listener is registered after the window is shown, and dismiss removes it. A show event
     * is reported each time the dialog is shown.
     */
    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().addLifecycleListener(lifecycleListener);
        reportDialogShow();
    }

    @Override
    public void dismiss() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object) null);
        }

        super.dismiss();

        GameRuntime.getInstance().removeLifecycleListener(lifecycleListener);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (pushCheckBox != null && pushCheckBox.isChecked()) {
                if (!NotificationUtils.isAllNotificationEnable(mActivity, pkgName, "push")) {
                    pushCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Every event sends the package, the install source when one is known, and the notice id. The
     * extras depend on dialogType: the push-row flag for notice-only and quick-center dialogs,
     * pop_type for upgrades, and lv1Name as pop_name for the other popType "2" types.
     */
    private void reportDialogShow() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkgName);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("", String.valueOf(notice.id));
        String eventId = "";
        switch (dialogType) {
            case TYPE_NOTICE_ONLY:
                params.put("is_push_btn_exsit", pushSwitchOn ? "" : "0");
                params.put("pop_type", popType);
                break;
            case TYPE_UPDATE_VERSION:
                eventId = "";
                params.put("pop_type", popType);
                break;
            case TYPE_ADD_HOMESCREEN:
            case TYPE_REAL_NAME:
            case TYPE_AD_PRIVILEGE:
            case TYPE_ENTER_QUICK_GAME_CENTER:
                eventId = "";
                params.put("pop_name", notice.lv1Name);
                break;
            case TYPE_QUICK_GAME_CENTER:
                eventId = "";
                params.put("is_push_btn_exsit", pushSwitchOn ? "" : "0");
                break;
        }
        GameReportHelper.reportSingle(mActivity, eventId, params, false);
    }

    /**
     * Sent when the close button is pressed on dialogs other than the quick game center.
     * btn_status is "1" when the push box is checked.
     */
    private void reportConfirmClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkgName);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", popType);
        params.put("", String.valueOf(notice.id));
        params.put("btn_status", pushCheckBox.isChecked() ? "1" : "0");
        params.put("is_push_btn_exsit", pushSwitchOn ? "1" : "0");
        String eventId = "";
        GameReportHelper.reportSingle(mActivity, eventId, params, false);
    }

    /**
     * hasJump is true only from the upgrade confirm path. jump_type is "1" when an existing APK is
     * installed and "0" when a download is requested. It is left out for plain cancels.
     */
    private void reportCloseClick(boolean hasJump, boolean updateEngine) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkgName);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", popType);
        params.put("", String.valueOf(notice.id));
        if (hasJump) {
            params.put("jump_type", updateEngine ? "1" : "0");
        }
        params.put("btn_name", hasJump ? "" : "1");
        String eventId = "";
        GameReportHelper.reportSingle(mActivity, eventId, params, false);
    }

    /**
     * Used for popType "2" dialogs other than the upgrade type. btn_name is "0" for confirm and
     * "1" for cancel.
     */
    private void reportDownloadClick(boolean isConfirm) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkgName);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("", String.valueOf(notice.id));
        params.put("pop_name", notice.lv1Name);
        params.put("btn_name", isConfirm ? "0" : "1");
        String eventId = "";
        GameReportHelper.reportSingle(mActivity, eventId, params, false);
    }

    /**
     * click_part_name holds the tapped game's package, or an empty string when the quick-center
     * close button is pressed.
     */
    private void reportItemClick(String pkg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package", pkgName);
        Source source = GameDistributionManager.getInstance().getInstallSource(pkgName);
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("", String.valueOf(notice.id));
        params.put("btn_status", pushCheckBox.isChecked() ? "1" : "0");
        params.put("is_push_btn_exsit", pushSwitchOn ? "1" : "0");
        params.put("click_part_name", pkg);
        String eventId = "";
        GameReportHelper.reportSingle(mActivity, eventId, params, false);
    }
}
