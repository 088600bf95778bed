/*
 * Shows a full-screen notice for when real-name time is up, which closes on a tap anywhere, on
 * back, or five seconds after dismissDelay is called. All these paths go through dismissDlg. It
 * dismisses only while the owning activity is alive and the dialog, reached through a weak
 * self-reference, is still showing.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.app.Application;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.hybrid.game.card.GameCardHookActivity;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameCommonDialog;
import com.vivo.hybrid.game.runtime.realname.shieldapp.ShieldAppRealNameManager;
import com.vivo.hybrid.game.utils.font.FontHelper;

import java.lang.ref.WeakReference;

public class RealnameTimeUpDialog extends AbstractGameCommonDialog {
    private static final String TAG = "RealnameTimeUpDialog";
    private Activity mActivity;
    /**
     * Weak reference to this dialog, read by dismissDlg before it dismisses.
     */
    private WeakReference<RealnameTimeUpDialog> mDialogRef;
    private String mOrientation;
    private String mPkgName;

    /**
     * Delay in milliseconds before the automatic dismiss, so 5000 gives five seconds.
     */
    private static final long REMAIN_INTERVAL = 5000;
    private static final String DEVICE_ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Posted on mView by dismissDelay and run on the UI thread when the delay ends.
     */
    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissDlg();
        }
    };

    public RealnameTimeUpDialog(Activity activity, String orientation, String pkgName) {
        super(activity, pkgName, R.style.GameTopDialogAlphaStyle);
        mActivity = activity;
        mOrientation = orientation;
        mPkgName = pkgName;
        mDialogRef = new WeakReference<RealnameTimeUpDialog>(this);
    }

    /**
     * True only when the runtime's activity is a GameCardHookActivity whose host context is an
     * Application; a null activity or any other type gives false.
     */
    public static boolean isHostContextApplication() {
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity != null && activity instanceof GameCardHookActivity) {
            return ((GameCardHookActivity) activity).getHostContext() instanceof Application;
        }
        return false;
    }

    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_realname_time_up_dialog, null);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that the window it changes is already attached.
        hideSystemUI(getWindow());
    }

    @Override
    protected void initView() {
        TextView statementTitle = (TextView) mView.findViewById(R.id.tv_realname_time_up_header);
        TextView statement = (TextView) mView.findViewById(R.id.tv_realname_time_up_statement);

        if (statementTitle != null){
            statementTitle.setText(headerText);
        }

        if (statement != null && !TextUtils.isEmpty(statementText)) {
            statement.setText(Html.fromHtml(statementText));
        }
        FontHelper.applyTypeface(statement, 40);


        // Tapping anywhere on the root view closes the dialog through the same guarded path.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDlg();
            }
        });
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void dismissDlg() {
        // Avoids dismissing against an activity that is finishing or destroyed.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            RealnameTimeUpDialog exitDlg = mDialogRef == null ? null : mDialogRef.get();
            if (exitDlg != null && exitDlg.isShowing()) {
                exitDlg.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        dismissDlg();
    }

    /**
     * Does nothing before inflation. If called twice, two tasks are posted, and the second finds
     * the dialog no longer showing and does nothing.
     */
    public void dismissDelay() {
        if (mView != null) {
            mView.postDelayed(mAutoDismissTask, REMAIN_INTERVAL);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Passes true, unlike the registration dialog, which passes false.
            ShieldAppRealNameManager.getInstance().showShieldAppTipDialog(true);
        }
    }
}
