/*
 * Builds a first-start prompt with an icon, title and description whose two buttons only forward
 * to the base builder's confirm and cancel listeners, passing the matching dialog button as the
 * view. A tap does nothing when the matching listener is unset, and no analytics events are sent
 * from here.
 */
package com.vivo.hybrid.game.main.a;

import android.content.Context;
import android.content.DialogInterface;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class GameFirstStartDialog extends AbstractGameOsBuilder {

    public GameFirstStartDialog(Context context) {
        super(context);

        setupButtons();
    }

    private void setupButtons() {
        setIcon(R.drawable.mini_ic_launcher);

        setTitle(R.string.dlg_first_start_gc_title_name);

        setVigourDescriptionMessage(R.string.dlg_first_start_gc_message_name);

        setPositiveButton(R.string.features_game_dlg_gc_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onConfirmListener != null) {
                    // getDialog is called only at click time, when the dialog and its button
                    // already exist.
                    onConfirmListener.onClick(getDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            }
        });

        setNegativeButton(R.string.features_game_dlg_gcard_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(getDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
                }
            }
        });
    }
}
