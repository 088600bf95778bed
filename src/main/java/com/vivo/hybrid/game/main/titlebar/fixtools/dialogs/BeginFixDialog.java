/*
 * Builds a confirmation dialog that starts a fix. It reports event 2400 as soon as it is
 * constructed. The positive button asks FixToolsManager to back up and clear, then reports 2401.
 * Cancel has no listener, so it only closes the dialog.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

public class BeginFixDialog extends AbstractGameOsBuilder {

    public BeginFixDialog(Context context) {
        super(context);
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        setTitle(R.string.game_fix_begin_title);

        // The message resource is parsed as HTML, so markup in the string renders as styled text
        // instead of raw tags.
        Spanned spanned = Html.fromHtml(context.getString(R.string.game_fix_begin_content));
        setVigourMessageCustom(spanned);

        setPositiveButton(R.string.game_fix_begin_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FixToolsManager.getInstance().handleBackupAndClear();
                FixToolsManager.getInstance().reportFixEvent00610(2401, null);
            }
        });
        setNegativeButton(R.string.dlg_cancel, null);

        FixToolsManager.getInstance().reportFixEvent00610(2400, null);
    }

}
