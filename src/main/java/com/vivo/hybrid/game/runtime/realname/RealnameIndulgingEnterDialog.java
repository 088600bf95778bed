/*
 * Shows the real-name and play-time notice, whose confirm button can wait behind a countdown, and
 * reports both its showing and clicks on its manage button. The title, header and statement come
 * from base-class fields, while the outline must be set through setOutlineText before the view is
 * built. startCountDown posts mCountRun on the dialog view once a second, relabelling the button
 * until the count runs out and then enabling it. show and dismiss keep the runtime's
 * real-name-showing flag in step.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.minigame.AbstractGameDialog;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

public class RealnameIndulgingEnterDialog extends AbstractGameDialog {
    private static final String TAG = "RealnameEnterDialog";
    /**
     * Tick length in milliseconds and the first number shown. With 5, the label reads 5 at the
     * start and again at the first tick, then 4, 3, 2 and 1. The button is enabled at the sixth
     * tick, about six seconds after startCountDown.
     */
    private static final long COUNT_INTERVAL = 1000;
    private static final int COUNT_START = 5;

    private String mOutlineText;
    /**
     * Remaining count. startCountDown resets it, and each tick decrements it once.
     */
    private int mTime = COUNT_START;
    private Button mConfirmBtn;
    private Button mRealnameManageBtn;
    /**
     * When false, initView enables the button at once, and startCountDown and countDown do
     * nothing.
     */
    private boolean mNeedCount = true;
    private Activity mActivity;

    public RealnameIndulgingEnterDialog(Activity activity, String pkg) {
        // The third argument is the runtime's app id. initRealName runs right after the base
        // constructor.
        super(activity, pkg, GameRuntime.getInstance().getAppId());
        mActivity = activity;
        initRealName();
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_realname_indulging_enter_dialog_landscape, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_realname_indulging_enter_dialog, null);
        }
    }

    @Override
    protected void initView() {
        final TextView titleTv = mView.findViewById(R.id.font_75s_title);
        TextView headerTv = mView.findViewById(R.id.tv_realname_indulg_enter_header);
        TextView outlineTv = mView.findViewById(R.id.tv_realname_indulg_enter_outline);
        TextView statementTv = mView.findViewById(R.id.tv_realname_indulg_enter_statement);
        mConfirmBtn = mView.findViewById(R.id.btn_realname_indulg_enter_goto);
        mRealnameManageBtn = mView.findViewById(R.id.btn_realname_indulg_manage);
        // Each view is filled only if the inflated layout contains it. The header, outline and
        // statement are rendered as HTML.
        if (titleTv != null) {
            titleTv.setText(title);
        }

        if (headerTv != null && !z.a(header)) {
            headerTv.setText(Html.fromHtml(header));
        }

        if (outlineTv != null && !z.a(mOutlineText)) {
            outlineTv.setText(Html.fromHtml(mOutlineText));
        }

        if (statementTv != null && !z.a(statementText)) {
            statementTv.setText(Html.fromHtml(statementText));
        }

        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(onConfirmListener);
            // Without a countdown the button must be enabled here, because mCountRun is never
            // posted.
            if (!mNeedCount) {
                enableConfirmBtn();
            }
        }

        // This button is used without a null check, so both layouts need to contain it.
        mRealnameManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the base handler runs, a click report with pop_type 0 and btn_name 1 is
                // sent, but not when the activity is finishing or destroyed.
                clickRealnameManageBtn();
                if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    Map<String, String> reportMap = new HashMap<>();
                    reportMap.put("package", GameRuntime.getInstance().getAppId());
                    Source source = GameRuntime.getInstance().getStartSource();
                    if (source != null) {
                        reportMap.put("source_pkg", source.getPackageName());
                        reportMap.put("source_type", source.getType());
                    }
                    reportMap.put("pop_type", "0");
                    reportMap.put("btn_name", "1");
                    GameReportHelper.reportSingle(mActivity,
                            "00385|068", reportMap, false);
                }
            }
        });
    }

    /**
     * initView reads this once, so it has to be set before the view is built.
     */
    public void setOutlineText(String text) {
        mOutlineText = text;
    }

    public void setNeedCount(boolean enable) {
        mNeedCount = enable;
    }

    /**
     * Ends the chain silently when the activity is gone or no button was found. While mTime is
     * positive it shows the number, decrements it and posts the next tick. At zero it enables the
     * button and posts nothing more.
     */
    private Runnable mCountRun = new Runnable() {
        @Override
        public void run() {
            if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed() || mConfirmBtn == null) {
                return;
            }

            if (mTime > 0) {
                String countStr = mActivity.getResources().getString(R.string.i_know_count, mTime + "");
                mConfirmBtn.setText(countStr);
                mTime--;
                countDown();
            } else {
                enableConfirmBtn();
            }
        }
    };

    /**
     * The first label is set at once, so the number appears before the first one-second tick.
     * Nothing is scheduled while mView is still null.
     */
    public void startCountDown() {
        if (!mNeedCount) {
            return;
        }
        mTime = COUNT_START;
        if (mConfirmBtn != null) {
            String countStr = mActivity.getResources().getString(R.string.i_know_count, mTime + "");
            mConfirmBtn.setText(countStr);
        }
        countDown();
    }

    private void countDown() {
        if (!mNeedCount) {
            return;
        }
        if (mView != null) {
            mView.postDelayed(mCountRun, COUNT_INTERVAL);
        }
    }

    /**
     * Expects mConfirmBtn to be set; initView and mCountRun each check it before calling.
     */
    private void enableConfirmBtn() {
        String knownStr = mActivity.getResources().getString(R.string.i_know);
        mConfirmBtn.setText(knownStr);
        mConfirmBtn.setEnabled(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the runtime flag that show() sets.
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public void show() {
        super.show();
        GameRuntime.getInstance().setRealnameShow(true);
        // Reports the showing with pop_type 0, but not when the activity is finishing or
        // destroyed.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("package", GameRuntime.getInstance().getAppId());
            Source source = GameRuntime.getInstance().getStartSource();
            if (source != null) {
                reportMap.put("source_pkg", source.getPackageName());
                reportMap.put("source_type", source.getType());
            }
            reportMap.put("pop_type", "0");
            GameReportHelper.reportSingle(mActivity,
                    "00384|068", reportMap, false);
        }
    }
}
