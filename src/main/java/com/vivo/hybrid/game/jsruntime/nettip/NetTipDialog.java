/*
 * Shows a full-width dialog pinned to the top of the screen that tells the player about a network
 * problem, with its wording and confirm action chosen by the NetworkStatus type. initView fills
 * the text, wires the cancel view and confirm button, and posts hideRunnable on mView so the
 * dialog closes after ten seconds. dismissTip is the shared exit: it closes the dialog and removes
 * that pending runnable. show and both click handlers report the status fields. initView and
 * postAutoDismiss use mView without a null check, so onInflate must have filled it first.
 */
package com.vivo.hybrid.game.jsruntime.nettip;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.shape.ColorTintUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.logging.LogUtils;

public class NetTipDialog extends AbstractGameCommonDialog {

    private TextView tipText;
    private LinearLayout cancelView;
    private Button confirmButton;
    /**
     * One shared instance, so dismissTip can remove exactly the callback that postAutoDismiss
     * posted.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTip();
        }
    };
    /**
     * May be null; each read checks for null first. A null status keeps the layout's own text, and
     * confirm then only dismisses.
     */
    private NetworkStatus tipInfo;

    public NetTipDialog(Activity activity, AppInfo appInfo, NetworkStatus tipInfo) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);
        this.tipInfo = tipInfo;
    }

    @Override
    protected void setWindow() {
        setCanceledOnTouchOutside(false);
        final Window window = getWindow();
        if (window != null) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // layoutInDisplayCutoutMode exists only from API 28. Short-edges mode lets the
            // top-anchored window extend into a cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(params);
            window.setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    protected void onInflate() {
        this.mView = getLayoutInflater().inflate(R.layout.game_net_tip_dialog, null);
    }

    @Override
    public void show() {
        super.show();

        if (tipInfo != null) {
            GameRuntimeReportHelper.reportNetMonitorDialogShow(mActivity, tipInfo.getType(), tipInfo.getRetryCount(), tipInfo.getSpeed(), tipInfo.getDomain(), tipInfo.getErrorCode());
        }
        // Runs after super.show(), once the dialog window is on screen.
        hideSystemUI(getWindow());
    }

    @Override
    protected void initView() {
        tipText = (TextView) mView.findViewById(R.id.net_tip_text);
        cancelView = (LinearLayout) mView.findViewById(R.id.net_tip_cancel);

        confirmButton = (Button) mView.findViewById(R.id.net_tip_confirm);
        FontSizeUtils.limitFontSize(this.mActivity, confirmButton, 5);
        ColorTintUtils.applyTint(confirmButton, 2);
        showNetTipStyle();

        // Cancel always closes the dialog first. Only the switch-game style records the cancel
        // with the monitor manager. The click is reported with both trailing values 0, unlike the
        // confirm path.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTip();
                if (tipInfo != null && tipInfo.getType() == NetTipStyleUtils.NET_TIP_STYLE_SWITCH_GAME) {
                    NetworkMonitorManager.getInstance().recordCancel(false);
                }
                if (tipInfo != null) {
                    GameRuntimeReportHelper.reportNetMonitorDialogClick(mActivity, tipInfo.getType(), tipInfo.getRetryCount(),
                            tipInfo.getSpeed(), tipInfo.getDomain(), tipInfo.getErrorCode(), 0, 0);
                }
            }
        });

        // The action runs before dismissTip, while the dialog is still up; dismissTip then also
        // cancels the ten-second timer.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
                dismissTip();
            }
        });
        // Auto-hide the tip after ten seconds
        postAutoDismiss(10000L);
        // Overrides the WRAP_CONTENT height chosen in setWindow, so the window fills both
        // directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void showNetTipStyle() {
        try {
            if (tipInfo == null) {
                return;
            }
            LogUtils.logInfo("GameNetworkMonitor_TipDialog", "showNetTipStyle getNetTipStyle: " + tipInfo.getType());
            // Type 0, which resolveTipStyle sets when the tip is switched off, and any other
            // unlisted value match no case and leave the inflated text as is. Exceptions are
            // printed and swallowed, so initView still wires the buttons.
            switch (tipInfo.getType()) {
                case NetTipStyleUtils.NET_TIP_STYLE_USER_NET:
                    tipText.setText(R.string.net_tip_text_goto_net_set);
                    confirmButton.setText(R.string.net_tip_goto_net_set);
                    break;
                case NetTipStyleUtils.NET_TIP_STYLE_GOTO_NO_NET:
                    tipText.setText(R.string.net_tip_text_goto_no_net_game);
                    confirmButton.setText(R.string.net_tip_goto_no_net_game);
                    break;
                case NetTipStyleUtils.NET_TIP_STYLE_NO_BUTTON:
                    showConfirmStyle(R.string.net_tip_text_confirm);
                    break;
                case NetTipStyleUtils.NET_TIP_STYLE_SWITCH_GAME:
                    tipText.setText(R.string.net_tip_text_game_exception);
                    confirmButton.setText(R.string.net_tip_switch_game);
                    break;
                case NetTipStyleUtils.NET_TIP_STYLE_SWITCH_GAME_2:
                    showConfirmStyle(R.string.net_tip_text_game_exception);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmStyle(int tipId) {
        tipText.setText(tipId);
        confirmButton.setText(R.string.net_tip_confirm);
    }

    /**
     * Style 1 opens Wi-Fi settings and gives code 1. Style 2 takes whatever gotoNoNetArea returns
     * (2, 3, or -1). Styles 3 and 5 give 4, style 4 gives 5, and other types keep 0. Example:
     * style 2 opening the fallback page reports (1, 3), while style 5 reports (0, 4).
     */
    private void onConfirmClick() {
        if (tipInfo == null) {
            return;
        }
        int btnClick = 0;
        switch (tipInfo.getType()) {
            case NetTipStyleUtils.NET_TIP_STYLE_USER_NET:
                NetTipStyleUtils.openWifiSettings(mActivity);
                btnClick = 1;
                break;
            case NetTipStyleUtils.NET_TIP_STYLE_GOTO_NO_NET:
                btnClick = NetTipStyleUtils.gotoNoNetArea(mActivity);
                break;
            case NetTipStyleUtils.NET_TIP_STYLE_NO_BUTTON:
            case NetTipStyleUtils.NET_TIP_STYLE_SWITCH_GAME_2:
                btnClick = 4;
                break;
            case NetTipStyleUtils.NET_TIP_STYLE_SWITCH_GAME:
                NetTipStyleUtils.showJumpFailToast(mActivity);
                btnClick = 5;
                break;
        }

        if (tipInfo != null) {
            // A plain confirm (4) is reported as 0, any other action as 1
            GameRuntimeReportHelper.reportNetMonitorDialogClick(mActivity, tipInfo.getType(), tipInfo.getRetryCount(),
                    tipInfo.getSpeed(), tipInfo.getDomain(), tipInfo.getErrorCode(),
                    ((btnClick == 4) ? btnClick-4 : 1), btnClick);
        }
    }

    public void dismissTip() {
        // With a null, finishing or destroyed activity nothing happens at all, including removal
        // of the pending auto-hide.
        if (isActivityInvalid()) {
            return;
        }
        if (this.isShowing()) {
            this.dismiss();
        }
        // A button dismissal leaves no timer behind. The isShowing check makes a later second call
        // harmless.
        if (mView != null) {
            mView.removeCallbacks(this.hideRunnable);
        }
    }

    /**
     * Each call posts the same runnable again; one removeCallbacks clears every pending copy.
     */
    public void postAutoDismiss(long delayMillis) {
        mView.postDelayed(this.hideRunnable, delayMillis);
    }

    private boolean isActivityInvalid() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
