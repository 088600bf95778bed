/*
 * Builds the anti-addiction notice: the message is a localized header with the game title
 * appended, parsed as HTML. The positive button forwards its click to onConfirmListener. The
 * negative button opens real-name management and reports a click event. show() captures the
 * positive button in knowButton, which the countdown depends on: restartCountdown, then
 * scheduleCountdown, then countdownTask runs once a second, and finishCountdown ends it. Until
 * show() has run, the countdown does nothing. show() also sets the runtime's real-name-shown flag
 * and reports an exposure event, and dismiss() clears the flag.
 */
package com.vivo.hybrid.game.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;

import java.util.HashMap;
import java.util.Map;

public class IndulgeGameDialog extends AbstractGameOsBuilder {

    /**
     * Positive button of the shown dialog; null until show() returns a dialog, and every countdown
     * step checks it first.
     */
    private VButton knowButton;

    public IndulgeGameDialog(Context context, String gameTitle) {
        super(context);
        initRealName();
        setupDialog(gameTitle);
    }

    private void setupDialog(String gameTitle) {
        mIsOutsideDismiss = false;
        setTitle(R.string.indulg_game_mode);

        // The title is concatenated after the resource text and the whole string goes through
        // Html.fromHtml, so markup in either part is rendered.
        setVigourMessageCustom(Html.fromHtml(getContext().getResources().getString(R.string.indulg_game_message).concat(gameTitle)));
        setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    // Passes the dialog's positive button as the clicked view rather than the
                    // DialogInterface.
                    onConfirmListener.onClick(getDialog().getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });

        setNegativeButton(R.string.realname_manage_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickRealnameManageBtn();
                // Click event "00385|068"; source_pkg and source_type are added only when the
                // runtime has a start source.
                Map<String, String> params = new HashMap<>();
                params.put("package", GameRuntime.getInstance().getAppId());
                Source source = GameRuntime.getInstance().getStartSource();
                if (source != null) {
                    params.put("source_pkg", source.getPackageName());
                    params.put("source_type", source.getType());
                }
                params.put("pop_type", "0");//弹窗类型
                params.put("btn_name", "1");//点击按钮名称 1 实名认证管理
                GameReportHelper.reportSingle(getContext(), "00385|068", params, false);
            }
        });
        if (!countdownEnabled) {
            finishCountdown();
        }
    }

    /**
     * When false, restartCountdown and scheduleCountdown return at once, so the button keeps its
     * plain label.
     */
    private boolean countdownEnabled = true;

    public void setCountdownEnabled(boolean enabled) {
        countdownEnabled = enabled;
    }

    /**
     * Seconds still to show; restartCountdown resets it to 5.
     */
    private int countdown = 5;

    /**
     * Each run labels the button with the current value, decrements it and reposts itself. After a
     * restart the run at about 1 s shows 5, the next runs show 4, 3, 2 and 1, and the run at about
     * 6 s finds 0 and calls finishCountdown.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (knowButton == null) return;
            if (countdown > 0) {
                knowButton.setText(getContext().getResources().getString(R.string.i_know_count, "" + countdown));
                countdown--;
                scheduleCountdown();
            } else {
                finishCountdown();
            }
        }
    };

    /**
     * Call after show(); otherwise knowButton is null and nothing is posted. Removing pending
     * callbacks first keeps a second call from running two chains that would tick twice as fast.
     */
    public void restartCountdown() {
        if (!countdownEnabled) return;
        countdown = 5;
        if (knowButton != null) {
            knowButton.removeCallbacks(countdownTask);
            knowButton.setEnabled(false);
            knowButton.setText(getContext().getResources().getString(R.string.i_know_count, countdown + ""));
        }
        scheduleCountdown();
    }

    /**
     * Restores the plain label and re-enables the button; with no captured button it does nothing.
     */
    private void finishCountdown() {
        if (knowButton != null) {
            knowButton.setText(getContext().getResources().getString(R.string.i_know));
            knowButton.setEnabled(true);
        }
    }

    private void scheduleCountdown() {
        if (!countdownEnabled) return;
        if (knowButton != null) {
            // View.postDelayed runs the task on the button's UI thread one second later.
            knowButton.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 关闭实名弹窗
        GameRuntime.getInstance().setRealnameShow(false);
    }

    @Override
    public VAlertDialog show() {
        // super.show() must come first so the positive button exists to be captured.
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            knowButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }
        // 显示实名弹窗
        GameRuntime.getInstance().setRealnameShow(true);
        Map<String, String> params = new HashMap<>();
        params.put("package", GameRuntime.getInstance().getAppId());
        Source source = GameRuntime.getInstance().getStartSource();
        if (source != null) {
            params.put("source_pkg", source.getPackageName());
            params.put("source_type", source.getType());
        }
        params.put("pop_type", "0");//弹窗类型
        // Exposure event "00384|068" with pop_type "0", the same value the click report uses.
        GameReportHelper.reportSingle(getContext(), "00384|068", params, false);

        TextView textView = getCustomMessageTextView();
        if (textView != null) {
            // The message view is fetched after super.show() and left-aligned only if present.
            textView.setGravity(Gravity.LEFT);
        }
        return dialog;
    }
}
