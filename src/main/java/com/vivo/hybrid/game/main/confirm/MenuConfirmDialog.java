package com.vivo.hybrid.game.main.confirm;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

/**
 * Asks from the game menu whether to leave the game. The caller's onConfirmListener does the
 * exit; cancel only closes the dialog.
 */
public class MenuConfirmDialog extends AbstractGameOsBuilder {

    public MenuConfirmDialog(Context context) {
        super(context);

        setupButtons();
    }

    private void setupButtons() {
        setTitle(R.string.gameui_menu_confirm_title);
        setMessage(R.string.gameui_menu_confirm_message);

        setPositiveButton(R.string.gameui_menu_confirm_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });

        setNegativeButton(R.string.cancel, null);
    }
}
