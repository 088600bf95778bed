/*
 * Shows a full-width tip at the top of a system-level window that offers to enter
 * picture-in-picture, and closes it by button or after ten seconds. initView wires the buttons and
 * starts a timer that runs dismissTip through the view's message queue. The confirm button
 * dismisses first and then asks GameHangingHelper to enter picture-in-picture with the current
 * orientation, package and keepHanging flag. show logs a show event and each button logs a click
 * event, both with the app id and the optional start source.
 */
package com.vivo.hybrid.game.main.titlebar.hanging;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;

import java.util.HashMap;
import java.util.Map;

public class GameReplaceTipDialog extends AbstractGameCommonDialog {

    private TextView replaceTipText;
    private View cancelButton;
    private TextView confirmButton;
    /**
     * Passed unchanged to enterPictureInPicture when the user confirms.
     */
    private boolean keepHanging;

    /**
     * A single instance is kept so dismissTip can remove the exact callback that postDismiss
     * posted.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTip();
        }
    };

    public GameReplaceTipDialog(Activity activity, String pkgName, boolean keepHanging) {
        super(activity, pkgName, R.style.GameTopDialogAlphaStyle);
        this.keepHanging = keepHanging;
    }

    @Override
    protected void setWindow() {
        // Touches outside the window do not close the tip.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT; the height is then set to WRAP_CONTENT through the attributes
            // below, and top-center gravity pins the tip to the top edge.
            getWindow().setLayout(-1, -1);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // layoutInDisplayCutoutMode only exists from API 28. The short-edges mode
            // lets the tip draw into a cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(layoutParams);
            window.setWindowAnimations(com.vivo.hybrid.game.runtime.R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(window);
        }
    }

    @Override
    protected void initView() {
        replaceTipText = (TextView)mView.findViewById(R.id.game_replace_tip_text);
        cancelButton = mView.findViewById(R.id.game_replace_tip_cancel);
        confirmButton = (TextView)mView.findViewById(R.id.game_replace_tip_confirm);
        FontSizeUtils.limitFontSize(mActivity, confirmButton, 6);
        PressEffectUtils.setPressEffect(confirmButton, 2);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing also removes the pending auto-dismiss callback.
                dismissTip();
                reportButtonClick(mActivity, true);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissTip();
                // The tip is dismissed before entering picture-in-picture, and the click is
                // reported only after this call returns.
                GameHangingHelper.getInstance().enterPictureInPicture(mActivity, GameRuntime.getInstance().isLand(), mPkgName, keepHanging);
                reportButtonClick(mActivity, false);
            }
        });

        // 10000 ms: if no button is pressed within ten seconds, the tip closes itself; mView must
        // already be inflated here, since postDismiss uses it.
        postDismiss(10000);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(com.vivo.hybrid.game.runtime.R.layout.game_replace_hanging_tip_dialog, null);
    }

    @Override
    public void show() {
        reportShowEvent(mActivity);
        super.show();
        // System UI is hidden after super.show so that it applies to the window once it is
        // displayed.
        hideSystemUI(getWindow());
    }

    private void reportShowEvent(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());

        Source source = GameRuntime.getInstance().getStartSource();
        if(source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }

        GameReportHelper.reportSingle(context, "00650|068", params, false);
    }

    private void reportButtonClick(Context context, boolean cancel) {
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        // btn_name is "0" for cancel and "1" for confirm.
        params.put("btn_name", cancel ? "0" : "1");

        Source source = GameRuntime.getInstance().getStartSource();
        if(source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }

        GameReportHelper.reportSingle(context, "00651|068", params, false);
    }

    public void dismissTip() {
        // When the activity is null, finishing or destroyed, nothing is dismissed and the pending
        // callback is left in place.
        if(isActivityGone()) {
            return;
        }

        if(isShowing()) {
            dismiss();
        }

        if(mView != null) {
            // After a button press, removing the callback stops the timer from firing later; when
            // the timer itself has fired, this is a no-op.
            mView.removeCallbacks(dismissRunnable);
        }
    }

    public void postDismiss(long delay) {
        // Each call posts another run of the same runnable; removeCallbacks in dismissTip clears
        // all of them.
        mView.postDelayed(dismissRunnable, delay);
    }

    private boolean isActivityGone() {
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }
}
