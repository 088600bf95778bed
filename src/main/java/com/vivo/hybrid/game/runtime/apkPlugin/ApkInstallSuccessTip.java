/*
 * Shows a short-lived top-of-screen dialog announcing an installed game, with its icon, a
 * shortened name and a play button. show displays it, reports the impression and registers a
 * lifecycle listener; initView schedules auto-dismissal after DISMISS_DELAY_TIME. Closing goes
 * through dismissDlg, which cancels the pending auto-dismiss, and dismiss, which unregisters the
 * listener. Tapping play builds a deep link whose form depends on a version read through
 * GameStartHelper, starts it and reports the click.
 */
package com.vivo.hybrid.game.runtime.apkPlugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.font.FontHelper;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

public class ApkInstallSuccessTip extends AbstractGameCommonDialog {
    private static final String TAG = "ApkInstallSuccessTip";
    private LinearLayout mPlayBtn;
    private RelativeLayout mDialogView;
    private ApkInstallSuccessEntity mApkInstallSuccessEntity;
    private ApkInstallSuccessReceiver.UserDismissCallback mUserDismissCallback;
    private int mLastDownY;
    private int mLastY;
    private boolean mIsSlideUp;

    /**
     * Auto-dismiss delay in milliseconds; the receiver also waits this plus 1000 ms before showing
     * a queued tip.
     */
    public static final long DISMISS_DELAY_TIME = 5000;

    public ApkInstallSuccessTip(Activity activity, ApkInstallSuccessEntity apkInstallSuccessEntity) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameTopDialogAlphaStyle);
        mApkInstallSuccessEntity = apkInstallSuccessEntity;
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.apk_install_success_tip, null);
    }

    @Override
    protected void setWindow() {
        // Outside touches do not close it and onBackPressed is empty, so it closes through the
        // play button, auto-dismiss, the lifecycle listener or the dismiss methods.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Full screen width but only as tall as its content, pinned to the top centre.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Short-edge cutout mode exists only from Android P on; with it the window may extend
            // into the cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.GameTopDialogAlphaStyle);
            AbstractHybridFeature.setWindowAsSystemLevel(dialogWindow);
        }
    }

    @Override
    public void show() {
        LogUtils.logInfo(TAG, "show");
        // Without an entity nothing is shown, reported or registered.
        if (mApkInstallSuccessEntity == null) {
            return;
        }
        super.show();
        reportShow(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource());
        // Registered after showing so the tip closes when the game stops; dismiss removes it
        // again.
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        if(mView == null){
            return;
        }
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isDestroyed()){
                    return;
                }
            }
        }, 500);
        hideSystemUI(getWindow());
    }


    @Override
    protected void initView() {
        mDialogView = (RelativeLayout) mView.findViewById(R.id.top_tips_bg_layout);
        // Posts to mView, so the view must already be inflated when initView runs.
        dismissDelay(DISMISS_DELAY_TIME);
        SimpleDraweeView gameIcon = mView.findViewById(R.id.apk_success_icon);
        TextView gameName = mView.findViewById(R.id.apk_success_name);
        TextView playMsg = mView.findViewById(R.id.apk_success_tip);
        TextView timerDay = mView.findViewById(R.id.apk_success_play_msg);
        mPlayBtn = mView.findViewById(R.id.apk_success_play);

        String displayName = mApkInstallSuccessEntity.gameName;
        // Names over nine characters keep their first eight plus an ellipsis: ABCDEFGHIJ (ten)
        // becomes ABCDEFGH…, nine characters in all; a nine-character name is shown as is.
        if(displayName.length() > 9){
            displayName = displayName.substring(0, 8) + "…";
        }
        gameName.setText("《" + displayName + "》");
        gameIcon.setImageURI(mApkInstallSuccessEntity.gameIcon);
        FontSizeUtils.limitFontSize(mActivity, timerDay, 6);
        FontHelper.applyTypeface(playMsg, 50);

        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the game first, then closes the tip; dismissDlg also cancels the
                // pending auto-dismiss.
                handleClickEvent();
                dismissDlg();
            }
        });
        PressEffectUtils.setPressEffect(mPlayBtn, 2);
    }


    LifecycleListener mLifeCycle = new LifecycleListener() {
        @Override
        public void onStop() {
            super.onStop();
            try {
                // With the activity going away the dialog is left alone and only the listener is
                // removed, so it is not called again.
                if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    GameRuntime.getInstance().removeLifecycleListener(this);
                    return;
                }
                dismiss();
            } catch (Exception e) {
                LogUtils.logError("AbstractGameQuitDialog", "close first start dialog error", e);
            }
        }
    };

    /**
     * Posted by dismissDelay and removed by dismissDlg, so a manual close cancels the timer.
     */
    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissDlg();
        }
    };

    public void dismissDlg() {
        // Skips everything while the host activity is finishing or gone, including removing the
        // auto-dismiss task.
        if(isDestroyed()){
            return;
        }
        if (mView != null) {
            mView.removeCallbacks(mAutoDismissTask);
        }
        // Avoids dismissing a closed dialog, e.g. when the lifecycle listener closed it through
        // dismiss, which leaves the timer posted, and the timer fires later.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Overriding dismiss means any call to it, from dismissDlg or the lifecycle listener, also
        // unregisters the listener.
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

    public void setUserDismissCallback(ApkInstallSuccessReceiver.UserDismissCallback userDismissCallback) {
        // The stored callback lets the receiver count user dismissals across successive tips.
        mUserDismissCallback = userDismissCallback;
    }

    public void dismissDelay(long delay) {
        // mView must be non-null; the runnable runs on the view's message queue after delay
        // milliseconds.
        mView.postDelayed(mAutoDismissTask, delay);
    }

    @Override
    public void onBackPressed() {
    }

    private boolean isDestroyed() {
        // True when there is no host activity or it is finishing or destroyed; mActivity is
        // inherited from the base dialog.
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    private void slideUpDismiss() {
        if (mUserDismissCallback != null) {
            mUserDismissCallback.onUserDismiss();
        }
        dismissDlg();
    }

    private boolean isOutOfBounds(MotionEvent event) {
        final int[] location = new int[2];
        mDialogView.getLocationOnScreen(location);
        return event.getX() < location[0]
                || event.getX() > location[0] + mDialogView.getWidth()
                || event.getY() >= location[1] + mDialogView.getHeight();
    }

    public void handleClickEvent() {
        LogUtils.logInfo(TAG, "handleClickEvent");
        try {
            String jumpUrl;
            // At or above 1980 the link carries only the encoded package plus this app's package
            // as source; below it, a loading-page link carries all four entity fields.
            int version = GameStartHelper.getApkMiniGameVersion(mActivity);
            if (version >= 1980) {  // newer versions can launch the game directly
                jumpUrl = String.format("vminiapf://com.vivo.minigamecenter/launchGame?pkgName=%s&sourcePkg=%s", Uri.encode(mApkInstallSuccessEntity.pkgName), "com.vivo.hybrid");
            } else {
                // Each value is URI-encoded so names or icon URLs containing &, = or spaces do not
                // break the query string.
                jumpUrl = String.format("apf://vivo.com/gameloading?pkgName=%s&gameName=%s&gameIcon=%s&gameVersionCode=%s",
                        Uri.encode(mApkInstallSuccessEntity.pkgName), Uri.encode(mApkInstallSuccessEntity.gameName),
                        Uri.encode(mApkInstallSuccessEntity.gameIcon), Uri.encode(mApkInstallSuccessEntity.gameVersionCode));
            }

            // If building or starting the link throws, the exception is logged and the click is
            // not reported, since reporting comes after.
            GameStartHelper.startServerLink(mActivity, jumpUrl, "deeplink");
            reportClick(mActivity, GameRuntime.getInstance().getAppId(), GameRuntime.getInstance().getStartSource());

        } catch (Exception e) {
            LogUtils.logError(TAG, "handleClickEvent failed", e);
        }
    }

    /**
     * Sends the host app id, the start source's package and type when a source exists, and the
     * installed game's package; reportShow sends the same fields under a different event id.
     */
    public void reportClick(Context context, String appId, Source source) {
        HashMap<String, String> param = new HashMap<>();
        param.put("package", appId);
        if (source != null) {
            param.put("source_pkg", source.getPackageName());
            param.put("source_type", source.getType());
        }
        param.put("load_package", mApkInstallSuccessEntity.pkgName);
        GameReportHelper.reportSingle(context, "00378|068", param, false);
    }

    public void reportShow(Context context, String appId, Source source) {
        HashMap<String, String> param = new HashMap<>();
        param.put("package", appId);
        if (source != null) {
            param.put("source_pkg", source.getPackageName());
            param.put("source_type", source.getType());
        }
        param.put("load_package", mApkInstallSuccessEntity.pkgName);
        GameReportHelper.reportSingle(context, "00377|068", param, false);
    }
}
