/*
 * Shows a game notice that closes itself after a countdown printed on the confirm button. show()
 * starts a one-second Handler loop that lowers finalDismissTime and refreshes the button label
 * until the count reaches zero, and it also registers a lifecycle listener. dismiss() removes that
 * listener, and the dismiss listener set in initView clears pending posts, so the loop stops
 * however the dialog closes. Opening the dialog and confirming it each send a report with the app
 * id.
 */
package com.vivo.hybrid.game.feature.ad.adcontrol.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vivo.c.a.a_2;
import com.vivo.hybrid.game.f.b_2;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

import java.util.HashMap;
import java.util.Map;

public class GameNoticeDialog extends AbstractGameDialog {
    private String TAG = "GameNoticeDialog";
    private final String mGameNotice;
    private TextView mTvConfirm;
    private Handler mHandler = new Handler();
    /**
     * Seconds left before the dialog closes itself. setContent prints this value and the countdown
     * runnable lowers it, both on the handler's thread.
     */
    private int finalDismissTime = 8;
    LifecycleListener mLifeCycle = new LifecycleListener() {
            @Override
        public void onStop () {
            // On stop, the dialog is closed only in offscreen render mode; otherwise it stays up.
            if (GameRuntime.getInstance().isOffscreenRenderMode()) {
                dismiss();
            }

        }
    };

    private Runnable mAutoDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 8: the button reads 8 on open, then 7, 6 and so on down to 1 at
            // one-second steps. The eighth tick brings the count to 0 and dismisses instead of
            // posting again.
            finalDismissTime--;
            if (finalDismissTime == 0) {
                dismiss();
            } else {
                setContent();
                mHandler.postDelayed(mAutoDismissRunnable, 1000);
            }
        }
    };

    public GameNoticeDialog(Activity activity, String gameNotice) {
        super(activity, GameRuntime.getInstance().getAppId(), R.style.GameRealNameDialogStyle);
        mGameNotice = gameNotice;
        setCancelable(false);
    }


    @Override
    protected void onInflate() {
        mView = getLayoutInflater().inflate(R.layout.game_notice_dialog, null);
    }

    @Override
    protected void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView tvContent = (TextView) mView.findViewById(R.id.tv_game_notice_content);
        mTvConfirm = (TextView) mView.findViewById(R.id.tv_notice_confirm);
        TextView title =(TextView) mView.findViewById(R.id.font_75s_title);
        title.setText(R.string.game_notice_header);
        // A null or empty notice leaves the content view with its layout text.
        if (!TextUtils.isEmpty(mGameNotice)) {
            tvContent.setText(mGameNotice);
        }

        // Prints the starting count so the button shows 8 before the first tick arrives.
        setContent();
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Map<String, String> params = new HashMap<String, String>();
                params.put("package", GameRuntime.getInstance().getAppId());
                GameReportHelper.reportSingle(getContext(), "00234|068", params, false);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mHandler != null) {
                    // Passing null removes every pending post, including the next countdown tick,
                    // so the runnable cannot fire after the dialog is gone.
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    private void setContent() {
        try {
            // The current count is the format argument of the string resource. An empty result or
            // an exception leaves the previous label in place.
            String format = getContext().getResources().getString(R.string.game_notice_dismiss, finalDismissTime);
            if (TextUtils.isEmpty(format)) {
                return;
            }
            mTvConfirm.setText(format);
        } catch (Exception e) {
            a_2.e(TAG, "setContent failed", e);
        }
    }


    @Override
    public void show() {
        super.show();
        // The first tick is scheduled one second after the dialog appears, and then each tick
        // schedules the next.
        mHandler.postDelayed(mAutoDismissRunnable, 1000);
        GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", GameRuntime.getInstance().getAppId());
        GameReportHelper.reportSingle(getContext(), "00233|068", params, false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        b_2.a().a("GameNotice");
        // Pairs with the addLifecycleListener call in show().
        GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
    }

}
