/*
 * A two-button prompt shown for fold-screen adaptation. Its buttons forward to the builder's
 * onConfirmListener and onCancelListener, passing the dialog's matching button view, and then
 * report which button was pressed. show() reports an exposure event before displaying. Both events
 * carry the app id and, when present, the start source package and type.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.util.HashMap;
import java.util.Map;

public class GameFoldAdapterDialog extends AbstractGameOsBuilder {

    public GameFoldAdapterDialog(Context context) {
        super(context);
        initButtons();
    }

    private void initButtons() {
        setTitle(R.string.game_fold_adapter_tip);
        setVigourMessageCustom(R.string.game_fold_adapter_content);
        setPositiveButton(R.string.game_fold_adapter_button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is given the positive button view taken from the live dialog rather
                // than the DialogInterface, and it is skipped when none is set.
                if(onConfirmListener != null){
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
                // Button indices are 0 for positive and 1 for negative; this report goes out even
                // when no listener is set.
                reportButtonClick(0);
            }
        });
        setNegativeButton(R.string.game_fold_adapter_button2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onCancelListener != null){
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
                reportButtonClick(1);

            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        // The exposure is reported before super.show(), so it is sent even if showing then throws.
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
        GameReportHelper.reportSingle(mContext, "00643|068", values, false);
    }

    /**
     * The int is sent as the btn_name string, for example "1" for the negative button.
     */
    public void reportButtonClick(int  type) {
        Map<String, String> values = new HashMap<>();
        values.put("package", GameRuntime.getInstance().getAppId());
        if (GameRuntime.getInstance().getStartSource() != null) {
            values.put("source_pkg", GameRuntime.getInstance().getStartSource().getPackageName());
            values.put("source_type", GameRuntime.getInstance().getStartSource().getType());
        }
        values.put("btn_name", String.valueOf(type));
        GameReportHelper.reportSingle(mContext, "00644|068", values, false);
    }

}
