/*
 * Builds a two-button ad-card account dialog from fixed string resources, set up once in the
 * constructor. Each button passes its click on to the matching listener held by the base builder,
 * together with that button's view, and does nothing while that listener is null.
 */
package com.vivo.hybrid.game.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class AdCardAccountOsDialog extends AbstractGameOsBuilder {

    public AdCardAccountOsDialog(Context context) {
        super(context);
        initDialog();
    }

    private void initDialog() {
        setTitle(R.string.ad_card_account_dialog_title);
        setVigourMessageCustom(R.string.ad_card_account_dialog_msg);
        setPositiveButton(R.string.ad_card_account_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmListener != null) {
                            // getDialog() is read when the click happens, so the view passed on is
                            // the button of the dialog actually on screen.
                            onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                        }
                    }
                });

        setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            }
        });
    }
}
