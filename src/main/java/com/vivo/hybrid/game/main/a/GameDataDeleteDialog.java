/*
 * Builds a delete-confirmation dialog whose confirm button forwards to the base builder's
 * onConfirmListener, if one is set. Each button, and the display of the dialog, sends its own
 * analytics event. show tints the confirm button only after the base dialog is created, because
 * the button exists only once super.show has returned a dialog.
 */
package com.vivo.hybrid.game.main.a;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class GameDataDeleteDialog extends AbstractGameOsBuilder {

    public GameDataDeleteDialog(Context context) {
        super(context);

        setupButtons();
    }

    private void setupButtons() {
        mIsOutsideDismiss = false;

        setTitle(R.string.collect_dialog_title);
        setMessage(R.string.collect_dialog_msg);

        setPositiveButton(R.string.collect_dialog_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    // The listener receives the dialog's positive button as its view; the event
                    // below is reported whether or not a listener is set.
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
                GameReportHelper.reportSingle(getContext(), "00076|068", null, false);
            }
        });

        setNegativeButton(R.string.collect_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GameReportHelper.reportSingle(getContext(), "00077|068", null, false);
            }
        });
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        // Both null checks are needed because super.show may return no dialog and the button may
        // be absent; the display event is still reported in either case.
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getContext().getResources().getColor(com.vivo.hybrid.game.runtime.R.color.text_color_FBC200));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(getContext().getResources().getColor(com.vivo.hybrid.game.runtime.R.color.text_color_FBC200));
        }
        GameReportHelper.reportSingle(getContext(), "00075|068", null, false);
        return dialog;
    }
}
