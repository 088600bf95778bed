/*
 * Builds the system-style confirmation shown when a payment looks like a repeat of the one just
 * completed. Confirming runs the pay task and sets the reminder's allow flag; the negative button
 * and cancelling both run the cancel task. Each path reports an event type under one shared event
 * id, and type 2021 is sent when the builder is constructed, even before show.
 */
package com.vivo.hybrid.game.feature.service.pay;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.util.HashMap;

public class GamePayRepeatOsDialog extends AbstractGameOsBuilder {

    private Runnable mPayTask;
    private Runnable mCancelTask;

    public GamePayRepeatOsDialog(Context context, Runnable payTask, Runnable cancelTask) {
        super(context);
        mPayTask = payTask;
        mCancelTask = cancelTask;
        initDialogBuilder();
    }

    private void initDialogBuilder() {
        setMessage(R.string.game_pay_repeat_tips);
        // The reminder's allow flag is set after the pay task, so later repeat checks skip this
        // dialog while the flag stays true.
        setPositiveButton(R.string.game_pay_repeat_confirm, (di, i) -> {
            if (mPayTask != null) {
                mPayTask.run();
            }
            GamePayRepeatReminder.getInstance().setHasAllowContinue(true);
            report(String.valueOf(2022));
        });
        setNegativeButton(R.string.game_pay_repeat_cancel, (di, i) -> {
            if (mCancelTask != null) {
                mCancelTask.run();
            }
            report(String.valueOf(2023));
        });
        setOnCancelListener((DialogInterface.OnCancelListener) di -> {
            if (mCancelTask != null) {
                mCancelTask.run();
            }
            report(String.valueOf(2023));
        });
        report(String.valueOf(2021));
    }

    private void report(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        GameReportHelper.reportSingleWithBasic("00489|068", params, false);
    }
}
