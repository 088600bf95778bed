/*
 * Builds the in-game settings panel opened from the title-bar menu. Each row is either a switch
 * that reads and writes a stored preference or manager flag, or a tappable row that starts another
 * screen or action. initView hands each row view and a numeric type to setupSettingItem, which
 * hides rows whose gate fails, fills the texts, and keeps each switch, its hint and its starting
 * value. setStateText turns a type and an on/off value into hint text and colour, and caches the
 * value in a per-row state field. Taps reach a row through the switch's change listener or through
 * onClick, which applies the same write. The update row races an asynchronous Hybrid request
 * against a 5-second main-thread timeout, and dismiss reports the cached states and cancels that
 * timeout.
 */
package com.vivo.hybrid.game.main.titlebar.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.activities.pendant.PendantManager;
import com.vivo.hybrid.game.activities.redpacket.RedPacketManager;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.feature.subscribe.GameDebugToolDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.image.ImageScaleOpt;
import com.vivo.hybrid.game.jsruntime.nettip.NetworkMonitorManager;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotificationUtils;
import com.vivo.hybrid.game.jsruntime.permission.notification.NotifySettingsMMKV;
import com.vivo.hybrid.game.main.setting.GameSystemSettingActivity;
import com.vivo.hybrid.game.main.titlebar.GameMenuDialog;
import com.vivo.hybrid.game.main.titlebar.debug.TestAllDialogManager;
import com.vivo.hybrid.game.main.titlebar.slide.SlideTitleBarHelper;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.manager.GameDialogRegisterManager;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.fastchange.GameFastChangeMenuManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameMMKVStore;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.view.os.GameOsScrollView;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;

/**
 * Implements CallbackRunnable.Callback so that the timeout posted in checkUpdateByUser calls back
 * into callback() on this instance.
 */
public class GameMenuSettingDialog extends AbstractGameOsDialog implements View.OnClickListener, CallbackRunnable.Callback {

    private static final String TAG = "GameMenuSettingDialog";
    /**
     * Menu that opened this panel. The back row in onClick shows it again if it is not already
     * showing; may be null.
     */
    private GameMenuDialog parentMenu;
    private RelativeLayout settingBack;
    private View dialogLayout;
    private View redSettingView;
    /**
     * Each switch field stays null unless its row passed its visibility gate in setupSettingItem.
     */
    private VLoadingMoveBoolButton redPacketSwitch;
    private View netMonitorSettingView;
    private VLoadingMoveBoolButton netMonitorSwitch;
    private View fastSwitchSettingView;
    private VLoadingMoveBoolButton fastSwitchSwitch;
    private View checkUpdateSettingView;
    /**
     * Version text and spinner on the right of the update row. onClick swaps them while a check
     * runs, and the request callback or the timeout, whichever comes first, restores them.
     */
    private TextView updateArrowText;
    private ProgressBar updateLoading;
    private View spaceClearSettingView;
    private View notificationSettingView;
    private VLoadingMoveBoolButton notificationSwitch;

    /**
     * One hint view per switch row, passed to setStateText. It stays null when its row was hidden,
     * and setStateText then returns at once.
     */
    private TextView fastSwitchHint;
    private TextView redPacketHint;
    private TextView netMonitorHint;
    private TextView notificationHint;
    private TextView personaliseHint;
    private TextView personaliseAdHint;
    private TextView imageScaleHint;
    private TextView titlebarHint;
    private TextView volumeHint;
    private TextView vibrateHint;
    private TextView pendantHint;

    private View imageScaleSettingView;
    private VLoadingMoveBoolButton imageScaleSwitch;
    private View personaliseSettingView;
    private VLoadingMoveBoolButton personaliseSwitch;
    private View personaliseAdSettingView;
    private VLoadingMoveBoolButton personaliseAdSwitch;
    private View titlebarSettingView;
    private VLoadingMoveBoolButton titlebarSwitch;
    private View testDialogSettingView;
    private View debugToolSettingView;
    private View moreSettingView;

    private VLoadingMoveBoolButton volumeSwitch;
    private VLoadingMoveBoolButton vibrateSwitch;
    private VLoadingMoveBoolButton pendantSwitch;

    /**
     * Shared by the Hybrid reply callback and the timeout callback. It is reset to false at the
     * start of each check and set true by whichever finishes first, so the other does nothing.
     */
    private boolean updateResponded;

    /**
     * Last known value of each switch, as 1 for on and 0 for off, written by setStateText and, for
     * notifications, also by the focus idle handler. -1 means the row was never shown, and
     * reportSettingStates leaves such keys out.
     */
    private int redPacketState = -1;
    private int fastSwitchState = -1;
    private int netMonitorState = -1;
    private int notificationState = -1;
    /**
     * Holds the image-scale switch value (type 7), which is reported under memory_btn.
     */
    private int memoryState = -1;
    private int personaliseState = -1;
    private int personaliseAdState = -1;
    private int titlebarState = -1;
    private int volumeState = -1;
    private int vibrateState = -1;
    private int pendantState = -1;

    /**
     * Counts the rows that setupSettingItem made visible during initView.
     */
    private int visibleItemCount;
    /**
     * Static, so every instance of this dialog shares it. Removing it before posting a new one
     * also cancels a timeout left pending by an earlier tap or an earlier instance.
     */
    private static Runnable updateTimeoutRunnable;

    /**
     * systemName is not kept. packageName goes to the base class, and the rest of this class reads
     * it back as mPkgName.
     */
    public GameMenuSettingDialog(Activity activity, String systemName, String packageName, GameMenuDialog gameMenuDialog) {
        super(activity, packageName);
        this.parentMenu = gameMenuDialog;
        mDialogTag = "adapter_scroll_bar_bottom";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setWindow runs after the base onCreate, so the window attributes it sets are applied
        // last in this call.
        super.onCreate(savedInstanceState);
        setWindow();
    }

    @Override
    protected void setWindow() {
        // An outside tap cancels the dialog, and Dialog.cancel ends in dismiss(). The state report
        // therefore still runs, but parentMenu is not reopened.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            AbstractHybridFeature.setWindowAsSystemLevel(window);

            // Pad devices, and fold devices in pad mode, get a centred window that wraps its
            // content. show() later gives the inner layout a fixed size in the pad case.
            if (GameScreenUtils.isVivoPad() || GameScreenUtils.isFoldDevicePadMode(mActivity)) {
                // Re-reads the attributes through getWindow(); the null check on window above
                // covers these calls.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                getWindow().setAttributes(lp);
            } else {
                // On phones only landscape changes the window: content width, full height, docked
                // to the right edge with a right-side animation. Portrait keeps the attributes the
                // base class set.
                if (mIsLand) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.RIGHT;
                    getWindow().setAttributes(lp);
                    getWindow().setWindowAnimations(R.style.GameRightDialogAnimationStyle);
                }
            }
        }
    }

    @Override
    protected void onInflate() {
        // The layout follows mIsLand. If a variant lacks one of the row ids looked up in initView,
        // setupSettingItem only returns early for that row.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_menu_setting_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_menu_setting_dialog, null);
        }
    }

    @Override
    protected void initView() {
        // This lookup goes through the dialog window's findViewById, while the rows below are
        // searched in mView.
        dialogLayout = findViewById(R.id.dialog_layout);
        settingBack = mView.findViewById(R.id.setting_back);
        redSettingView = mView.findViewById(R.id.red_setting);
        netMonitorSettingView = mView.findViewById(R.id.net_monitor_setting);
        fastSwitchSettingView = mView.findViewById(R.id.fast_switch_game_setting);
        checkUpdateSettingView = mView.findViewById(R.id.check_hybrid_update_setting);
        spaceClearSettingView = mView.findViewById(R.id.space_clear_setting);
        notificationSettingView = mView.findViewById(R.id.notification_setting);
        imageScaleSettingView = mView.findViewById(R.id.image_scale_setting);
        personaliseSettingView = mView.findViewById(R.id.personalise_setting);
        testDialogSettingView = mView.findViewById(R.id.test_dialog_setting);
        debugToolSettingView = mView.findViewById(R.id.debug_tool_setting);
        personaliseAdSettingView = mView.findViewById(R.id.personalise_ad_setting);
        moreSettingView = mView.findViewById(R.id.more_setting);
        titlebarSettingView = mView.findViewById(R.id.titlebar_setting);

        // The second argument is the row type that both setupSettingItem and setStateText switch
        // on. The third is true only for action rows (types 4, 5, 9, 11, 16), whose setting_click
        // area is made tappable and routed to onClick.
        setupSettingItem(redSettingView, 1, false);
        setupSettingItem(netMonitorSettingView, 2, false);
        setupSettingItem(fastSwitchSettingView, 3, false);
        setupSettingItem(checkUpdateSettingView, 4, true);
        setupSettingItem(spaceClearSettingView, 5, true);
        setupSettingItem(notificationSettingView, 6, false);
        setupSettingItem(imageScaleSettingView, 7, false);
        setupSettingItem(personaliseSettingView, 8, false);
        setupSettingItem(testDialogSettingView, 9, true);
        setupSettingItem(personaliseAdSettingView, 10, false);
        setupSettingItem(moreSettingView, 11, true);
        setupSettingItem(titlebarSettingView, 12, false);

        // Type 16 is set up before 13 to 15. Each row's position is fixed by the layout, so this
        // order only changes when visibleItemCount grows.
        setupSettingItem(debugToolSettingView, 16, true);

        // These three rows are not kept in fields; onClick tells them apart again by their ids.
        setupSettingItem(mView.findViewById(R.id.volume_setting), 13, false);
        setupSettingItem(mView.findViewById(R.id.vibrate_setting), 14, false);
        setupSettingItem(mView.findViewById(R.id.close_pendant_setting), 15, false);

        GameOsScrollView dlScrollView = mView.findViewById(R.id.dl_scrollview);
        // On a pad in landscape the scroll area is fixed to the dp_320 dimension, so the list
        // scrolls inside the fixed-size panel that show() sets.
        if (null != dlScrollView && GameScreenUtils.isVivoPad() && GameRuntime.getInstance().isLand()) {
            ViewGroup.LayoutParams layoutParams = dlScrollView.getLayoutParams();
            layoutParams.height = (int) (mActivity.getResources().getDimension(R.dimen.dp_320));
            dlScrollView.setLayoutParams(layoutParams);
        }

        // Only the back row is wired here; the action rows were wired inside setupSettingItem.
        settingBack.setOnClickListener(this);
    }

    /**
     * Fills one row by type. A gated row is set to GONE when its gate fails and returns without
     * touching its switch, which leaves the switch field and hint null. A visible switch row reads
     * its current value, sets title, hint and checked state, and attaches a change listener that
     * writes the new value and refreshes the hint.
     */
    private void setupSettingItem(View settingView, int type, boolean needState) {
        try {
            if (settingView == null) {
                return;
            }
            // Every row layout is expected to hold setting_hint and setting_text. A row lacking
            // them throws in a later call, and the catch below logs it.
            TextView hintText = settingView.findViewById(R.id.setting_hint);
            TextView settingText = settingView.findViewById(R.id.setting_text);

            if (needState) {
                // onClick identifies the row by this view's parent id, so setting_click must sit
                // directly under the row root.
                settingView.findViewById(R.id.setting_click).setOnClickListener(this);
                settingView.findViewById(R.id.setting_click).setClickable(true);
                settingView.findViewById(R.id.setting_click).setBackground(new com.torviria.widget.vclickdrawable.ClickSelectorDrawable(mActivity));
            }

            // On pads both texts are capped at 160 dp, converted to pixels for this screen, so
            // long titles wrap instead of growing the row.
            if(GameScreenUtils.isVivoPad()) {
                hintText.setMaxWidth(DisplayUtil.dp2px(mActivity, 160));
                settingText.setMaxWidth(DisplayUtil.dp2px(mActivity, 160));
            }

            switch (type) {
                case 1:
                    // The red-packet row is shown only when TitlebarSettingHelper allows it.
                    if (!TitlebarSettingHelper.shouldShowRedPacketSwitch()) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    redPacketHint = hintText;
                    // The starting value is whether the red-packet widget is currently shown, not
                    // a stored preference.
                    final boolean isPacketOpen = RedPacketManager.getInstance().shouldShowWidget();

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("RED_PACKET_SET_VISIBLE"));
                    setStateText(redPacketHint, type, isPacketOpen);

                    redPacketSwitch = settingView.findViewById(R.id.setting_switch);
                    redPacketSwitch.setCallbackType(1);
                    redPacketSwitch.setChecked(isPacketOpen);
                    redPacketSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            // Reads isChecked() instead of the checked argument. The same write is
                            // repeated in onClick, so tapping the switch and tapping the row end
                            // the same way.
                            RedPacketManager.getInstance().setVisible(redPacketSwitch.isChecked());
                            setStateText(redPacketHint, 1, redPacketSwitch.isChecked());
                        }
                    });
                    // Counted only once the row has fully passed its gate.
                    visibleItemCount++;
                    break;
                case 2:
                    if (!TitlebarSettingHelper.shouldShowNetMonitorSwitch()) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    netMonitorHint = hintText;
                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("NET_MONITOR_SET_ENABLE"));

                    netMonitorSwitch = settingView.findViewById(R.id.setting_switch);
                    // Defaults to enabled when the key was never written. The listener applies
                    // changes through NetworkMonitorManager and does not write this key itself.
                    final boolean isMonitorEnable = MMKVUtils.getDefaultMMKV().getBoolean("NET_MONITOR_SET_ENABLE", true);

                    setStateText(netMonitorHint, type, isMonitorEnable);
                    netMonitorSwitch.setCallbackType(1);
                    netMonitorSwitch.setChecked(isMonitorEnable);
                    netMonitorSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            NetworkMonitorManager.getInstance().setMonitorEnabled(netMonitorSwitch.isChecked());
                            setStateText(netMonitorHint, 2, netMonitorSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 3:
                    if (!TitlebarSettingHelper.shouldShowFastSwitch(mActivity)) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    fastSwitchHint = hintText;
                    // Defaults to visible when the key was never written; changes go through
                    // GameFastChangeMenuManager together with the package and activity.
                    final boolean isFastSwitchOpen = MMKVUtils.getDefaultMMKV().getBoolean("FAST_SWITCH_GAME_SET_VISIBLE", true);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("FAST_SWITCH_GAME_SET_VISIBLE"));
                    setStateText(fastSwitchHint, type, isFastSwitchOpen);

                    fastSwitchSwitch = settingView.findViewById(R.id.setting_switch);
                    fastSwitchSwitch.setCallbackType(1);
                    fastSwitchSwitch.setChecked(isFastSwitchOpen);
                    fastSwitchSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            GameFastChangeMenuManager.getInstance().setFastSwitchGameVisible(fastSwitchSwitch.isChecked(), mPkgName, mActivity);
                            setStateText(fastSwitchHint, 3, fastSwitchSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 4:
                    // The update row has no gate and no switch. Its right side shows the
                    // platform's current version name, formatted into
                    // game_setting_check_update_current.
                    settingView.setVisibility(View.VISIBLE);
                    settingText.setText(R.string.game_setting_check_update);
                    hintText.setText(R.string.game_setting_check_update_hint);

                    updateArrowText = settingView.findViewById(R.id.setting_arrow_text);
                    String quickName = Hybrid.getHybridPlatformInfo(mActivity).getPkgVersionName();
                    updateArrowText.setText(String.format(mActivity.getResources().getString(R.string.game_setting_check_update_current), quickName));

                    // Spinner shown in place of the version text while a check runs.
                    updateLoading = settingView.findViewById(R.id.setting_arrow_loading);
                    visibleItemCount++;

                    // At font level 5 or above, or on a pad, the version text is narrowed to 40
                    // dp.
                    if (FontSizeUtils.getFontLevel(mActivity) >= 5 || GameScreenUtils.isVivoPad()) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) updateArrowText.getLayoutParams();
                        params.width = DensityUtils.dp2px(mActivity, 40f);
                        updateArrowText.setLayoutParams(params);
                    }
                    break;
                case 5:
                    settingView.setVisibility(View.VISIBLE);
                    settingText.setText(R.string.game_setting_space_clear_jump);
                    hintText.setText(R.string.game_setting_space_clear_jump_hint);
                    visibleItemCount++;
                    break;
                case 6:
                    // The notification row depends only on
                    // TitlebarSettingHelper.isNotificationEnabled.
                    if (!TitlebarSettingHelper.isNotificationEnabled()) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    notificationHint = hintText;
                    // Whether push notifications are enabled for this package;
                    // onWindowFocusChanged reads the same value again later.
                    final boolean isNotificationOpen = NotificationUtils.isNotificationEnable(mActivity, mPkgName, "push");

                    settingText.setText(R.string.accept_notification);
                    setStateText(notificationHint, type, isNotificationOpen);

                    notificationSwitch = settingView.findViewById(R.id.setting_switch);
                    notificationSwitch.setCallbackType(1);
                    notificationSwitch.setChecked(isNotificationOpen);
                    notificationSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            // When the switch is on, or the system setting already allows
                            // notifications, the stored per-package flag is set to the opposite of
                            // the switch and then the switch is flipped. Otherwise, with the
                            // switch off and the system setting off, the flag is stored as open,
                            // the system notification page for this package is opened and the
                            // panel closes.
                            if (notificationSwitch.isChecked() || NotificationUtils.isSystemSettingsChecked(mActivity)) {
                                updateNotifySetting(!notificationSwitch.isChecked());
                                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                                setStateText(notificationHint, 6, notificationSwitch.isChecked());
                            } else {
                                updateNotifySetting(true);
                                NotificationUtils.intentToSysNotificationActivity(mActivity, mPkgName);
                                GameMenuSettingDialog.this.dismiss();
                            }
                        }
                    });
                    visibleItemCount++;
                    break;
                case 7:
                    // Hidden only when the switch gate and the native image optimisation are both
                    // absent; either one is enough to show the row.
                    if (!TitlebarSettingHelper.shouldShowImageScaleSwitch(mActivity) && !ImageScaleOpt.getInstance().hasNativeImageOpt()) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    imageScaleHint = hintText;
                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("IMAGE_SCALE_OPT_SET_ENABLE"));

                    imageScaleSwitch = settingView.findViewById(R.id.setting_switch);
                    // Defaults to on when the key was never written; changes go through
                    // ImageScaleOpt.setScaleOpenByUser.
                    final boolean isImageScaleOn = MMKVUtils.getDefaultMMKV().getBoolean("IMAGE_SCALE_OPT_SET_ENABLE", true);

                    setStateText(imageScaleHint, type, isImageScaleOn);
                    imageScaleSwitch.setCallbackType(1);
                    imageScaleSwitch.setChecked(isImageScaleOn);
                    imageScaleSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            ImageScaleOpt.getInstance().setScaleOpenByUser(imageScaleSwitch.isChecked());
                            setStateText(imageScaleHint, 7, imageScaleSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 8:
                    // The boolean result of initPersonaliseSwitch is the row's visibility gate.
                    if (!TitlebarSettingHelper.initPersonaliseSwitch(mActivity)) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }

                    settingView.setVisibility(View.VISIBLE);
                    personaliseHint = hintText;
                    // Read from the default MMKV store with a default of on, and written back to
                    // the same key by the listener.
                    final boolean isPersonaliseOpen = MMKVUtils.getDefaultMMKV().getBoolean("KEY_PERSONALISE_SET_ENABLE", true);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("KEY_PERSONALISE_SET_ENABLE"));
                    setStateText(personaliseHint, type, isPersonaliseOpen);

                    personaliseSwitch = settingView.findViewById(R.id.setting_switch);
                    personaliseSwitch.setCallbackType(1);
                    personaliseSwitch.setChecked(isPersonaliseOpen);
                    personaliseSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            MMKVUtils.getDefaultMMKV().putBoolean("KEY_PERSONALISE_SET_ENABLE", personaliseSwitch.isChecked());
                            setStateText(personaliseHint, 8, personaliseSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 9:
                    // Shown only while DebugManager reports all-game debug. It gets no state text
                    // or listener and acts only through onClick.
                    if (!DebugManager.getInstance().getIsAllGameDebug()) {
                        settingView.setVisibility(View.GONE);
                    } else {
                        settingView.setVisibility(View.VISIBLE);
                        settingText.setText(R.string.game_setting_test_dialog_jump);
                        hintText.setText(R.string.game_setting_test_dialog_jump);
                        visibleItemCount++;
                    }
                    break;
                case 10:
                    // The gate takes the package, unlike the personalise gate above.
                    if(!TitlebarSettingHelper.initPersonaliseAdSwitch(mActivity, mPkgName)){
                        settingView.setVisibility(View.GONE);
                        break;
                    }

                    settingView.setVisibility(View.VISIBLE);
                    personaliseAdHint = hintText;
                    // This value lives in the per-package platform store, so each game keeps its
                    // own choice; the default is on.
                    final boolean isPersonaliseAdOpen = GameMMKVStore.getPlatformMMKVByContext(mActivity, mPkgName).getBoolean("key_personalise_ad_set_enable", true);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("key_personalise_ad_set_enable"));
                    setStateText(personaliseAdHint, type, isPersonaliseAdOpen);

                    personaliseAdSwitch = settingView.findViewById(R.id.setting_switch);
                    personaliseAdSwitch.setCallbackType(1);
                    personaliseAdSwitch.setChecked(isPersonaliseAdOpen);
                    personaliseAdSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            GameMMKVStore.getPlatformMMKVByContext(mActivity, mPkgName).putBoolean("key_personalise_ad_set_enable", personaliseAdSwitch.isChecked());
                            setStateText(personaliseAdHint, 10, personaliseAdSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 11:
                    // An action row with no gate: always visible and always counted.
                    settingView.setVisibility(View.VISIBLE);
                    settingText.setText(R.string.game_more_setting_jump);
                    hintText.setText(R.string.game_more_setting_jump_hint);
                    visibleItemCount++;
                    // Only this row hides its gray_last_line divider.
                    settingView.findViewById(R.id.gray_last_line).setVisibility(View.GONE);
                    break;
                case 12:
                    settingView.setVisibility(View.VISIBLE);
                    titlebarHint = hintText;
                    ImageView titlebarView = settingView.findViewById(R.id.setting_title_view);
                    // Only the title-bar row shows a preview image beside its title.
                    titlebarView.setVisibility(View.VISIBLE);
                    titlebarView.setImageResource(R.drawable.game_titlebar_view);
                    // The starting value comes from SlideTitleBarHelper. Changes are written both
                    // to the per-package store and to the helper.
                    final boolean isTitlebarOn = SlideTitleBarHelper.getInstance(mActivity).isTitleBarEnabled();

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("key_titlebar_set"));
                    setStateText(titlebarHint, type, isTitlebarOn);

                    titlebarSwitch = settingView.findViewById(R.id.setting_switch);
                    titlebarSwitch.setCallbackType(1);
                    titlebarSwitch.setChecked(isTitlebarOn);
                    titlebarSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            GameMMKVStore.getPlatformMMKVByContext(mActivity, mPkgName).putBoolean("key_titlebar_set", titlebarSwitch.isChecked());
                            // The helper is updated right after the store write, so the title bar
                            // changes while the panel is still open.
                            SlideTitleBarHelper.getInstance(mActivity).setTitleBarEnabled(titlebarSwitch.isChecked());
                            setStateText(titlebarHint, 12, titlebarSwitch.isChecked());
                            Map<String, String> properties = new HashMap<>();
                            properties.put("package", mPkgName);
                            Source source = GameRuntime.getInstance().getStartSource();
                            if (source != null) {
                                properties.put("source_pkg", source.getPackageName());
                                properties.put("source_type", source.getType());
                            }
                            // The reported status is the inverse of the switch: checked sends "0",
                            // unchecked sends "1".
                            properties.put("status", titlebarSwitch.isChecked() ? "0" : "1");
                            GameReportHelper.reportSingle(mActivity, "00389|068", properties, false);
                        }
                    });
                    visibleItemCount++;
                    break;
                case 13:
                    settingView.setVisibility(View.VISIBLE);
                    volumeHint = hintText;
                    final boolean isVolumeSet = MMKVUtils.getDefaultMMKV().getBoolean("key_volume_set", true);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("key_volume_set"));
                    setStateText(volumeHint, type, isVolumeSet);

                    // Defaults to on when key_volume_set was never written.
                    volumeSwitch = settingView.findViewById(R.id.setting_switch);
                    volumeSwitch.setCallbackType(1);
                    volumeSwitch.setChecked(isVolumeSet);
                    volumeSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            MMKVUtils.getDefaultMMKV().putBoolean("key_volume_set", volumeSwitch.isChecked());
                            setStateText(volumeHint, 13, volumeSwitch.isChecked());
                            // The preference is stored before this is queued. nativeOnSwitchMute
                            // takes no argument and runs on the JS thread.
                            GameRuntime.getInstance().runOnJsThread(() -> {
                                Cocos2dxRenderer.nativeOnSwitchMute();
                            });
                        }
                    });
                    visibleItemCount++;
                    break;
                case 14:
                    settingView.setVisibility(View.VISIBLE);
                    vibrateHint = hintText;
                    // Defaults to on. Only the preference is written; nothing else is notified
                    // here.
                    final boolean vibrateSet = MMKVUtils.getDefaultMMKV().getBoolean("key_vibrate_set", true);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("key_vibrate_set"));
                    setStateText(vibrateHint, type, vibrateSet);

                    vibrateSwitch = settingView.findViewById(R.id.setting_switch);
                    vibrateSwitch.setCallbackType(1);
                    vibrateSwitch.setChecked(vibrateSet);
                    vibrateSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            MMKVUtils.getDefaultMMKV().putBoolean("key_vibrate_set", vibrateSwitch.isChecked());
                            setStateText(vibrateHint, 14, vibrateSwitch.isChecked());
                        }
                    });
                    visibleItemCount++;
                    break;
                case 15:
                    // The pendant row is shown only when TitlebarSettingHelper allows it.
                    if (!TitlebarSettingHelper.shouldShowPendantSwitch()) {
                        settingView.setVisibility(View.GONE);
                        break;
                    }
                    settingView.setVisibility(View.VISIBLE);
                    pendantHint = hintText;
                    // Defaults to false, unlike the other switches here, which all default to
                    // true.
                    final boolean showPendant = MMKVUtils.getDefaultMMKV().getBoolean("GAME_PENDANT_SET_VISIBLE", false);

                    settingText.setText(TitlebarSettingHelper.getSwitchTitleRes("GAME_PENDANT_SET_VISIBLE"));
                    setStateText(pendantHint, type, showPendant);

                    pendantSwitch = settingView.findViewById(R.id.setting_switch);
                    pendantSwitch.setChecked(showPendant);
                    pendantSwitch.setCallbackType(1);
                    pendantSwitch.setCompatCheckedChangedListener(new VLoadingMoveBoolButton.CompatCheckedChangedListener() {
                        @Override
                        public void onCheckedChanged(VLoadingMoveBoolButton vLoadingMoveBoolButton, boolean checked) {
                            MMKVUtils.getDefaultMMKV().putBoolean("GAME_PENDANT_SET_VISIBLE", pendantSwitch.isChecked());
                            setStateText(pendantHint, 15, pendantSwitch.isChecked());
                            // The checked value is passed to PendantManager.setHidden after the
                            // preference is stored.
                            PendantManager.getInstance().setHidden(pendantSwitch.isChecked());
                        }
                    });

                    visibleItemCount++;
                    break;
                case 16:
                    // Same debug gate as the test-dialog row, so the two rows always appear
                    // together.
                    if (!DebugManager.getInstance().getIsAllGameDebug()) {
                        settingView.setVisibility(View.GONE);
                    } else {
                        settingView.setVisibility(View.VISIBLE);
                        settingText.setText("Debug工具");
                        hintText.setText("Debug工具");
                        visibleItemCount++;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Logged and not rethrown, so one failing row does not stop initView from setting up
            // the rows after it.
            LogUtils.logError(TAG, "setSettingText failed!", e);
        }
    }

    /**
     * Maps a row type and an on/off value to hint text, caches the value as 1 or 0 in the matching
     * state field, then colours the hint. Types with no case (4, 5, 9, 11, 16) keep their text but
     * are still coloured. A null hint skips everything, including the state field, which then
     * stays -1.
     */
    private void setStateText(TextView setHint, int type, boolean isOpen) {
        if (setHint == null) {
            return;
        }

        switch (type) {
            case 1:
                redPacketState = isOpen ? 1 : 0;
                // getSwitchHintRes picks the hint for the key and value. The keys match those used
                // for titles in setupSettingItem.
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("RED_PACKET_SET_VISIBLE", isOpen));
                break;
            case 2:
                netMonitorState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("NET_MONITOR_SET_ENABLE", isOpen));
                break;
            case 3:
                fastSwitchState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("FAST_SWITCH_GAME_SET_VISIBLE", isOpen));
                break;
            case 6:
                notificationState = isOpen ? 1 : 0;
                // The notification hint uses two fixed strings instead of the key-based lookup.
                if (isOpen) {
                    setHint.setText(R.string.game_noti_desc_below_ard9);
                } else {
                    setHint.setText(R.string.game_noti_desc_close);
                }
                break;
            case 7:
                memoryState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("IMAGE_SCALE_OPT_SET_ENABLE", isOpen));
                break;
            case 8:
                personaliseState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("KEY_PERSONALISE_SET_ENABLE", isOpen));
                break;
            case 10:
                personaliseAdState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("key_personalise_ad_set_enable", isOpen));
                break;
            case 12:
                titlebarState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("key_titlebar_set", isOpen));
                break;
            case 13:
                volumeState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("key_volume_set", isOpen));
                break;
            case 14:
                vibrateState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("key_vibrate_set", isOpen));
                break;
            case 15:
                pendantState = isOpen ? 1 : 0;
                setHint.setText(TitlebarSettingHelper.getSwitchHintRes("GAME_PENDANT_SET_VISIBLE", isOpen));
                break;
            default:
                break;
        }

        // Open values always get the open colour. Closed values get the closed colour except for
        // types 12 and 15, which keep their current colour. For example, turning the title bar off
        // after it was on leaves the open colour in place.
        if (isOpen) {
            setHint.setTextColor(mActivity.getResources().getColor(R.color.text_color_FFBFBFBF));
        } else if (type != 12 && type != 15) {
            setHint.setTextColor(mActivity.getResources().getColor(R.color.text_color_FFF55353));
        }
    }

    @Override
    public void show() {
        // Pad sizing is applied after super.show(), giving a fixed dp_304 × dp_356 panel centred
        // in its parent.
        super.show();
        if (GameScreenUtils.isVivoPad() && null != dialogLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.dp_304), (int) mActivity.getResources().getDimension(R.dimen.dp_356));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            dialogLayout.setLayoutParams(params);
        }
        // Registered on each show and unregistered in dismiss, so the two calls stay paired.
        GameDialogRegisterManager.getInstance().registerDialog(this);
        Map<String, String> properties = new HashMap<>();
        properties.put("package", mPkgName);
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            properties.put("source_pkg", source.getPackageName());
            properties.put("source_type", source.getType());
        }
        // Exposure report with the package. Source fields are added only when the runtime has a
        // start source.
        GameReportHelper.reportSingle(mActivity, "00387|068", properties, false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus. Each time, the activity is first checked to be
        // neither finishing nor destroyed before work is queued.
        super.onWindowFocusChanged(hasFocus);
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            // The idle handler runs once the main queue is empty, and returning false removes it
            // after one run. It re-reads the notification permission, for example after the user
            // comes back from system settings.
            mActivity.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    // Updates the switch and notificationState but not the hint text. A hidden
                    // notification row leaves this a no-op.
                    if (notificationSwitch != null) {
                        notificationSwitch.setChecked(NotificationUtils.isNotificationEnable(mActivity, mPkgName, "push"));
                        notificationState = notificationSwitch.isChecked() ? 1 : 0;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Any failure, including a switch field that was left null, is logged and the click is
        // dropped.
        try {
            LogUtils.logWarning(TAG, "onClick");
            // The back row closes this panel and brings the parent menu back if it is not already
            // showing.
            if (v.getId() == R.id.setting_back) {
                dismiss();
                if (parentMenu != null && !parentMenu.isShowing()) {
                    parentMenu.show();
                }
                return;
            }

            // Rows are told apart by the id of the clicked view's parent, so a click on a row's
            // setting_click area matches that row's id.
            int viewId = ((ViewGroup) v.getParent()).getId();
            if (viewId == R.id.red_setting) {
                // Each switch row repeats exactly what its change listener does: flip the switch,
                // apply the new value, refresh the hint.
                redPacketSwitch.setChecked(!redPacketSwitch.isChecked());
                RedPacketManager.getInstance().setVisible(redPacketSwitch.isChecked());
                setStateText(redPacketHint, 1, redPacketSwitch.isChecked());
            } else if (viewId == R.id.net_monitor_setting) {
                netMonitorSwitch.setChecked(!netMonitorSwitch.isChecked());
                NetworkMonitorManager.getInstance().setMonitorEnabled(netMonitorSwitch.isChecked());
                setStateText(netMonitorHint, 2, netMonitorSwitch.isChecked());
            } else if (viewId == R.id.fast_switch_game_setting) {
                fastSwitchSwitch.setChecked(!fastSwitchSwitch.isChecked());
                GameFastChangeMenuManager.getInstance().setFastSwitchGameVisible(fastSwitchSwitch.isChecked(), mPkgName, mActivity);
                setStateText(fastSwitchHint, 3, fastSwitchSwitch.isChecked());
            } else if (viewId == R.id.check_hybrid_update_setting) {
                // The version text is hidden and the spinner shown until a reply or the timeout
                // restores them.
                updateArrowText.setVisibility(View.INVISIBLE);
                updateLoading.setVisibility(View.VISIBLE);
                checkUpdateByUser();
            } else if (viewId == R.id.space_clear_setting) {
                openSpaceClear();
            } else if (viewId == R.id.notification_setting) {
                // Same two-way rule as the notification listener in setupSettingItem.
                if (notificationSwitch.isChecked() || NotificationUtils.isSystemSettingsChecked(mActivity)) {
                    updateNotifySetting(!notificationSwitch.isChecked());
                    notificationSwitch.setChecked(!notificationSwitch.isChecked());
                    setStateText(notificationHint, 6, notificationSwitch.isChecked());
                } else {
                    updateNotifySetting(true);
                    NotificationUtils.intentToSysNotificationActivity(mActivity, mPkgName);
                    GameMenuSettingDialog.this.dismiss();
                }
            } else if (viewId == R.id.image_scale_setting) {
                imageScaleSwitch.setChecked(!imageScaleSwitch.isChecked());
                ImageScaleOpt.getInstance().setScaleOpenByUser(imageScaleSwitch.isChecked());
                setStateText(imageScaleHint, 7, imageScaleSwitch.isChecked());
            } else if (viewId == R.id.personalise_setting) {
                personaliseSwitch.setChecked(!personaliseSwitch.isChecked());
                MMKVUtils.getDefaultMMKV().putBoolean("KEY_PERSONALISE_SET_ENABLE", personaliseSwitch.isChecked());
                setStateText(personaliseHint, 8, personaliseSwitch.isChecked());
            } else if (viewId == R.id.titlebar_setting) {
                // Same steps and report as the title-bar listener, including the inverted status
                // value.
                titlebarSwitch.setChecked(!titlebarSwitch.isChecked());
                GameMMKVStore.getPlatformMMKVByContext(mActivity, mPkgName).putBoolean("key_titlebar_set", titlebarSwitch.isChecked());
                SlideTitleBarHelper.getInstance(mActivity).setTitleBarEnabled(titlebarSwitch.isChecked());
                setStateText(titlebarHint, 12, titlebarSwitch.isChecked());
                Map<String, String> properties = new HashMap<>();
                properties.put("package", mPkgName);
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    properties.put("source_pkg", source.getPackageName());
                    properties.put("source_type", source.getType());
                }
                properties.put("status", titlebarSwitch.isChecked() ? "0" : "1");
                GameReportHelper.reportSingle(mActivity, "00389|068", properties, false);
            } else if (viewId == R.id.test_dialog_setting) {
                openTestDialog();
            } else if (viewId == R.id.debug_tool_setting) {
                // Opens the debug tool dialog on top of this panel without closing it, unlike the
                // test-dialog row.
                new GameDebugToolDialog(getContext()).show();
            } else if (viewId == R.id.personalise_ad_setting) {
                personaliseAdSwitch.setChecked(!personaliseAdSwitch.isChecked());
                GameMMKVStore.getPlatformMMKVByContext(mActivity, mPkgName).putBoolean("key_personalise_ad_set_enable", personaliseAdSwitch.isChecked());
                setStateText(personaliseAdHint, 10, personaliseAdSwitch.isChecked());
            } else if (viewId == R.id.more_setting) {
                openMoreSettings();
            }else if (viewId == R.id.volume_setting) {
                // The preference is stored before the native mute toggle is queued on the JS
                // thread, as in the volume listener.
                volumeSwitch.setChecked(!volumeSwitch.isChecked());
                MMKVUtils.getDefaultMMKV().putBoolean("key_volume_set", volumeSwitch.isChecked());
                setStateText(volumeHint, 13, volumeSwitch.isChecked());
                GameRuntime.getInstance().runOnJsThread(() -> {
                    Cocos2dxRenderer.nativeOnSwitchMute();
                });
            } else if (viewId == R.id.vibrate_setting) {
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                MMKVUtils.getDefaultMMKV().putBoolean("key_vibrate_set", vibrateSwitch.isChecked());
                setStateText(vibrateHint, 14, vibrateSwitch.isChecked());
            } else if (viewId == R.id.close_pendant_setting) {
                pendantSwitch.setChecked(!pendantSwitch.isChecked());
                MMKVUtils.getDefaultMMKV().putBoolean("GAME_PENDANT_SET_VISIBLE", pendantSwitch.isChecked());
                setStateText(pendantHint, 15, pendantSwitch.isChecked());
                PendantManager.getInstance().setHidden(pendantSwitch.isChecked());
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "onClick Exception", e);
        }
    }

    /**
     * Stores game_notify_all_allow as 1 or 0 for this package through NotifySettingsMMKV.
     */
    private void updateNotifySetting(boolean isOpen) {
        Map<String, Integer> params = new HashMap<>();
        params.put("game_notify_all_allow", isOpen ? 1 : 0);
        NotifySettingsMMKV.updateStettingByPkg(mActivity, mPkgName, params, true);
    }

    /**
     * Sends a checkUpgrade request marked as user-started with source menu_setting, then arms a
     * 5000 ms timeout. The first of the Hybrid reply and the timeout restores the row and reports.
     * For example, a reply at 2 s restores the row and reports the result; the timeout at 5 s then
     * finds updateResponded true and does nothing.
     */
    private void checkUpdateByUser() {
        updateResponded = false;

        Request request = new Request("checkUpgrade");
        request.addParam("byUser", true);
        request.addParam("updateSource", "menu_setting");
        Hybrid.execute(mActivity, request, new Hybrid.Callback() {
            @Override
            public void callback(int code, String data) {
                // Skips when the update row's views were never found or a result was already
                // handled.
                if (updateArrowText != null && updateLoading != null && !updateResponded) {
                    try {
                        LogUtils.logWarning(TAG, "onCheckUpdateByUser:" + data);
                        updateResponded = true;

                        updateArrowText.setVisibility(View.VISIBLE);
                        updateLoading.setVisibility(View.INVISIBLE);

                        // An empty reply counts as a failed check and is reported with no update
                        // flag or version.
                        if (TextUtils.isEmpty(data)) {
                            reportCheckUpdateResult(false, false, "");
                            return;
                        }

                        // needUpdate and versionCode are optional; if missing, the check is
                        // reported as a success with no update and an empty version. Malformed
                        // JSON throws and is logged, with the row already restored and nothing
                        // reported.
                        JSONObject jsonObject = new JSONObject(data);
                        boolean updateFlag = jsonObject.optBoolean("needUpdate", false);
                        String versionCode = jsonObject.optString("versionCode", "");
                        reportCheckUpdateResult(true, updateFlag, versionCode);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "onCheckUpdateByUser failed!", e);
                    }
                }
            }
        });

        // Fallback if the update check does not answer in time
        MainThread.removeCallbacks(updateTimeoutRunnable);
        // A new CallbackRunnable aimed at this instance; when it fires it calls callback().
        updateTimeoutRunnable = new CallbackRunnable(this);
        // Five seconds from now, on the main thread, unless dismiss or a later check removes it
        // first.
        MainThread.postDelayed(updateTimeoutRunnable, 5000);
    }

    /**
     * Timeout path. If no reply has been handled yet, it restores the row, shows the check-failed
     * toast and reports a failure. A reply arriving after this is ignored because updateResponded
     * is then true.
     */
    @Override
    public void callback() {
        if (updateArrowText != null && updateLoading != null && !updateResponded) {
            updateResponded = true;
            updateArrowText.setVisibility(View.VISIBLE);
            updateLoading.setVisibility(View.INVISIBLE);
            ToastUtils.makeToast(mActivity, mActivity.getResources().getString(R.string.game_setting_check_update_fail), Toast.LENGTH_SHORT).show();

            reportCheckUpdateResult(false, false, "");
        }
    }

    /**
     * Starts the system space-manager screen by explicit action and target package, with
     * extra_back_function 0. The report is sent only after startActivity returns. If no activity
     * handles the intent, startActivity throws and the jump-failed toast is shown instead. The
     * panel stays open either way.
     */
    private void openSpaceClear() {
        try {
            Intent intent = new Intent("com.iqoo.secure.action.SPACE_MANAGER");
            intent.setPackage("com.iqoo.secure");
            intent.putExtra("extra_back_function", 0);
            mActivity.startActivity(intent);

            Map<String, String> properties = new HashMap<>();
            properties.put("package", mPkgName);
            GameReportHelper.reportSingle(mActivity, "00218|068", properties, false);
        } catch (Exception e) {
            ToastUtils.makeToast(mActivity, mActivity.getResources().getString(R.string.features_game_deeplinkjump_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the next dialog from the test sequence, then closes this panel.
     */
    private void openTestDialog() {
        TestAllDialogManager.getInstance().showNextDialog();
        dismiss();
    }

    /**
     * Opens the in-app system settings screen with the package, the app name (empty when no
     * AppInfo is loaded) and sourceFrom 3. The panel is dismissed only if the start succeeds; on
     * failure a toast shows and the panel stays open.
     */
    private void openMoreSettings() {
        try {
            AppInfo appInfo = GameRuntime.getInstance().getAppInfo();
            Intent intent = new Intent(mActivity, GameSystemSettingActivity.class).putExtra("pkg",mPkgName)
                    .putExtra("pkgName", (appInfo != null) ?  appInfo.getName() : "").putExtra("sourceFrom",3);
            mActivity.startActivity(intent);
            dismiss();
        } catch (Exception e) {
            ToastUtils.makeToast(mActivity, mActivity.getResources().getString(R.string.features_game_deeplinkjump_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports an update-check outcome. is_updated and version_updated are added only on success,
     * so a failure carries just the package and is_success 0.
     */
    private void reportCheckUpdateResult(boolean success, boolean isUpdate, String updateVersion) {
        Map<String, String> properties = new HashMap<>();
        properties.put("package", mPkgName);
        properties.put("is_success", success ? "1" : "0");
        if (success) {
            properties.put("is_updated", isUpdate ? "1" : "0");
            properties.put("version_updated", updateVersion);
        }
        GameReportHelper.reportSingle(mActivity, "00217|068", properties, false);
    }

    /**
     * Sends the cached switch values when the panel closes, leaving out keys whose state is still
     * -1. For example, with only the volume and vibrate rows shown, volume on and vibrate off, the
     * map holds package, volume_btn 1 and vibrate_btn 0.
     */
    private void reportSettingStates() {
        Map<String, String> properties = new HashMap<>();
        properties.put("package", mPkgName);
        if (redPacketState >= 0) properties.put("red_btn", String.valueOf(redPacketState));
        if (fastSwitchState >= 0) properties.put("fast_btn", String.valueOf(fastSwitchState));
        if (netMonitorState >= 0) properties.put("net_btn", String.valueOf(netMonitorState));
        if (notificationState >= 0) properties.put("push_btn", String.valueOf(notificationState));
        if (memoryState >= 0) properties.put("memory_btn", String.valueOf(memoryState));
        if (personaliseState >= 0) properties.put("personalise_btn", String.valueOf(personaliseState));
        if (personaliseAdState >= 0) properties.put("personalise_ad_btn", String.valueOf(personaliseAdState));
        if (titlebarState >= 0) properties.put("titlebar_btn", String.valueOf(titlebarState));
        if (volumeState >= 0) properties.put("volume_btn", String.valueOf(volumeState));
        if (vibrateState >= 0) properties.put("vibrate_btn", String.valueOf(vibrateState));
        GameReportHelper.reportSingle(mActivity, "00219|068", properties, false);
    }

    /**
     * Back closes the panel through dismiss but, unlike the back row, does not reopen the parent
     * menu.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * The back key, outside taps, the back row and the action rows all end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with registerDialog in show().
        GameDialogRegisterManager.getInstance().unRegisterDialog(this);
        reportSettingStates();
        // Removing the static timeout stops the update-failed toast and its report from firing
        // after the panel has closed.
        MainThread.removeCallbacks(updateTimeoutRunnable);
    }

    @Override
    public boolean handleOnStop() {
        return true;
    }
}
