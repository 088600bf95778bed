/*
 * A three-button prompt offered when a fold-screen change calls for a refresh. The positive and
 * neutral buttons both forward to the caller's click listener, which tells them apart by its which
 * argument. Only the positive button also stores a persistent "game_fold_refresh_not_tip" flag in
 * MMKV. The negative button only reports. show() reports an exposure first, and each click reports
 * its index 0, 1 or 2.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.util.HashMap;
import java.util.Map;

public class GameFoldRefreshDialog extends AbstractGameOsBuilder {

    /**
     * May be null, in which case the positive and neutral buttons only report and store their
     * flag.
     */
    private DialogInterface.OnClickListener clickListener;

    public GameFoldRefreshDialog(Context context, DialogInterface.OnClickListener clickListener) {
        super(context, -7);
        initButtons();
        // Assigning after initButtons() still works, because the button listeners read this field
        // only when they are clicked.
        this.clickListener = clickListener;
    }

    private void initButtons() {
        setTitle(R.string.game_fold_refresh_tip);
        setVigourMessageCustom(R.string.game_fold_refresh_content);
        setPositiveButton(R.string.game_fold_refresh_btn1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is written before the callback runs, so it is stored even if the
                // callback throws.
                MMKVUtils.getInstance().putBoolean("game_fold_refresh_not_tip", true);
                if(clickListener != null){
                    clickListener.onClick(dialog, which);
                }
                reportButtonClick(0);
            }
        });

        // Forwards the same as the positive button but leaves the stored flag untouched.
        setNeutralButton(R.string.game_fold_refresh_btn2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(clickListener != null){
                    clickListener.onClick(dialog, which);
                }
                reportButtonClick(1);
            }
        });

        // The caller's listener is not told about this button; it only records index 2.
        setNegativeButton(R.string.game_fold_refresh_btn3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportButtonClick(2);
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        // Reporting comes first, so the exposure is counted even if super.show() fails.
        reportShow();
        return super.show();
    }

    public void reportShow() {
        Map<String, String> values = new HashMap<>();
        values.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            values.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            values.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        GameReportHelper.reportSingle(mContext, "00640|068", values, false);
    }

    public void reportButtonClick(int  type) {
        Map<String, String> values = new HashMap<>();
        values.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            values.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            values.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        // The index becomes the btn_name string, for example 2 becomes "2" for the negative
        // button.
        values.put("btn_name", String.valueOf(type));
        GameReportHelper.reportSingle(mContext, "00642|068", values, false);
    }

}
