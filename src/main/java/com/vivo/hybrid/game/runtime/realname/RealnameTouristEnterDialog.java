/*
 * Shows the tourist-mode entry notice, with a confirm button wired to the base class listener and
 * a button for real-name management. show marks real-name UI as visible in GameRuntime and reports
 * an exposure event, and dismiss clears that mark. The management button runs the base class
 * handler and then reports a click event. The dialog closes on back, on an outside touch, or five
 * seconds after dismissDelay, always while the owning activity is still alive.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RealnameTouristEnterDialog extends AbstractGameOsDialog {
    private static final String TAG = "RealnameTouristEnterDialog";
    /**
     * Weak self-reference created at field initialisation, checked by dismissDlg before
     * dismissing.
     */
    private WeakReference<RealnameTouristEnterDialog> mDialogRef = new WeakReference<RealnameTouristEnterDialog>(this);
    /**
     * Kept as a field because the click handler set up in initView refers to it.
     */
    private Button mRealnameManageBtn;

    /**
     * Delay in milliseconds for dismissDelay, five seconds.
     */
    private static final long REMAIN_INTERVAL = 5000;

    private Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissDlg();
        }
    };

    public RealnameTouristEnterDialog(Activity activity, String title) {
        super(activity, GameRuntime.getInstance().getAppId());
        mDialogTag = TAG;
        initRealName();
    }

    @Override
    protected void onInflate() {
        // mIsLand picks the landscape layout; the portrait layout is used otherwise.
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_tourist_enter_dialog_landscape, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_tourist_enter_dialog, null);
        }
    }

    @Override
    protected void initView() {
        TextView statementTitle = (TextView) mView.findViewById(R.id.font_75s_title);
        TextView statementSubTitle = (TextView) mView.findViewById(R.id.tv_realname_tourist_enter_header);
        TextView statement = (TextView) mView.findViewById(R.id.tv_realname_tourist_enter_statement);
        Button confirmBtn = (Button) mView.findViewById(R.id.btn_realname_tourist_enter_goto);
        mRealnameManageBtn = (Button) mView.findViewById(R.id.btn_realname_indulg_manage);

        if (statementTitle != null){
            statementTitle.setText(titleText);
        }

        if (statementSubTitle != null && !TextUtils.isEmpty(headerText)) {
            // Unlike the registration dialog, the header here is parsed as HTML.
            statementSubTitle.setText(Html.fromHtml(headerText));
        }

        if (statement != null && !TextUtils.isEmpty(statementText)) {
            statement.setText(Html.fromHtml(statementText));
        }

        if (confirmBtn != null) {
            confirmBtn.setText(confirmText);
            // Uses the listener stored through the base class setter, so it must be set before
            // initView runs.
            confirmBtn.setOnClickListener(onConfirmListener);
        }
        mRealnameManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class action runs first; the report below is skipped when the activity
                // is finishing or destroyed.
                clickRealnameManageBtn();
                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    // 实名管理按钮点击埋点
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("package", GameRuntime.getInstance().getAppId());
                    Source source = GameRuntime.getInstance().getStartSource();
                    // Source fields are added only when a start source is known, so the event may
                    // carry just package, pop_type and btn_name.
                    if (source != null) {
                        params.put("source_pkg", source.getPackageName());
                        params.put("source_type", source.getType());
                    }
                    params.put("pop_type", "2");
                    params.put("btn_name", "1");
                    // Event id, params map and a false flag are passed as they stand to
                    // GameReportHelper.
                    GameReportHelper.reportSingle(mActivity, "00385|068", params, false);
                }
            }
        });
        // Outside touches cancel the dialog, and cancel is routed into dismiss so the runtime flag
        // is cleared as well.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    private void dismissDlg() {
        // Does nothing when there is no live activity, so this path can leave the dialog showing
        // after its activity ends.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        RealnameTouristEnterDialog exitDlg = mDialogRef == null ? null : mDialogRef.get();
        if (exitDlg != null && exitDlg.isShowing()) {
            exitDlg.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        dismissDlg();
    }

    /**
     * Only works after inflation; each call posts another task, and later runs find the dialog
     * already gone.
     */
    public void dismissDelay() {
        if (mView != null) {
            mView.postDelayed(mAutoDismissTask, REMAIN_INTERVAL);
        }
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the runtime learns that no real-name dialog is
        // showing.
        super.dismiss();
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
        // The exposure event is only reported while the activity is alive; the runtime flag above
        // is set either way.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            // 弹窗曝光埋点
            Map<String, String> params = new HashMap<String, String>();

            params.put("package", GameRuntime.getInstance().getAppId());
            Source source = GameRuntime.getInstance().getStartSource();
            if (source != null) {
                params.put("source_pkg", source.getPackageName());
                params.put("source_type", source.getType());
            }
            params.put("pop_type", "2");
            GameReportHelper.reportSingle(mActivity, "00384|068", params, false);
        }
    }
}
