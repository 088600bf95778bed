/*
 * Shows a permission prompt with a message, accept and reject buttons and an optional remind
 * checkbox, and records whether the user has answered. Each button passes its click to the
 * builder's confirm or cancel listener and then sets dismissed. dismiss() sets dismissed as well.
 * Callers read isDismissed() for that flag and, through Checkable, isChecked() for the checkbox.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.torviria.widget.selection.VCheckBox;
import com.vivo.hybrid.game.jsruntime.permission.Checkable;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class AuthorityRequestDialog extends AbstractGameOsBuilder implements Checkable {
    private final String message;
    private final boolean showRemind;
    /**
     * Becomes true once either button is tapped or dismiss() runs, and nothing in this class
     * resets it.
     */
    private boolean dismissed;

    public AuthorityRequestDialog(Context context, String message, boolean showRemind) {
        super(context);
        this.message = message;
        this.showRemind = showRemind;
        initDialog();
    }

    private void initDialog() {
        // Along with setCanceledOnTouchOutside(false) and setCancelable(false) in show(), this
        // stops outside taps and back presses from closing the prompt, so the flag only follows a
        // button or dismiss().
        mIsOutsideDismiss = false;
        setTitle(R.string.authority_request);
        setVigourMessageFirst(this.message);
        // The checkbox text is only set when the caller asks for the remind option.
        if (showRemind) {
            setVigourCheckBoxMessage(R.string.vdlg_permission_remind);
        }
        setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
                dismissed = true;
            }
        });
        setNegativeButton(R.string.dialog_reject, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
                dismissed = true;
            }
        });
    }

    @Override
    public com.torviria.widget.dialog.VAlertDialog show() {
        com.torviria.widget.dialog.VAlertDialog dialog = super.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            View view = getVigourCheckBox();
            // The checkbox is recolored only when show() produced a dialog and the checkbox view
            // is a VCheckBox.
            if (view instanceof VCheckBox) {
                ((VCheckBox) view).setCheckBackgroundColor(getContext().getResources().getColor(R.color.text_color_FBC200));
            }
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        super.dismiss();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public boolean isChecked() {
        View view = getVigourCheckBox();
        // A missing checkbox, or one that is not a VCheckBox, reads as unchecked.
        if (view instanceof VCheckBox) {
            return ((VCheckBox) view).isChecked();
        }
        return false;
    }
}
