/*
 * Asks the user to upgrade the SDK plugin, showing a message with upgrade and cancel buttons. Each
 * button forwards the clicked button view to onConfirmListener or onCancelListener when set.
 * show() makes the dialog ignore outside touches and cancellation, tints the positive button's
 * text and stroke, and routes back presses to onBackPressedListener.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class SdkPluginUpdateDialog extends AbstractGameOsBuilder {

    public SdkPluginUpdateDialog(Context context) {
        super(context);
        initDialog();
    }

    private void initDialog() {
        // Outside touches do not dismiss it; show() also disables cancelling on the shown dialog.
        mIsOutsideDismiss = false;

        setMessage(R.string.should_update_sdkplugin_version);
        setPositiveButton(R.string.pay_goto_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, a tap does nothing here.
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });
        setNegativeButton(R.string.pay_upgrade_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            }
        });
    }


    @Override
    public VAlertDialog show() {
        VAlertDialog dialog = super.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // Tinting is skipped when the dialog has no positive button.
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(R.color.text_color_FBC200));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setStrokeColor(getContext().getResources().getColor(R.color.text_color_FBC200));
            }
            dialog.setOnDialogBackPressedListener(new VAlertDialog.BackPressedListener() {
                @Override
                public boolean onBackPressed() {
                    if (onBackPressedListener != null) {
                        onBackPressedListener.onBackPressed();
                    }
                    // Returns false whether or not a listener is set.
                    return false;
                }
            });
        }
        return dialog;
    }
}
