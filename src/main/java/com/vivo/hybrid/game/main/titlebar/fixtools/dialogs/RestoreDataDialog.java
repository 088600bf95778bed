/*
 * Builds a confirmation for restoring game data from the backup identified by a timestamp. The
 * timestamp is formatted with a pattern from resources and inserted into an HTML message. On
 * confirm it is passed unchanged to invokeDataRestore. Event 2200 is reported when the dialog is
 * built and 2201 on confirm.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RestoreDataDialog extends AbstractGameOsBuilder {

    public RestoreDataDialog(Context context, long timestamp) {
        super(context);
        setupDialog(context, timestamp);
    }

    private void setupDialog(Context context, long timestamp) {
        setTitle(R.string.game_fix_data_restore_title);

        // The date pattern is a string resource. Date takes the timestamp as milliseconds since
        // the epoch, and SimpleDateFormat formats it in the default time zone.
        SimpleDateFormat sd = new SimpleDateFormat(context.getString(R.string.game_fix_data_restore_date_format));
        String date = sd.format(new Date(timestamp));

        Spanned spanned = Html.fromHtml(context.getString(R.string.game_fix_data_restore_content, date));
        setVigourMessageCustom(spanned);

        setPositiveButton(R.string.game_fix_data_restore_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw timestamp, not the formatted date text, selects which backup is
                // restored.
                FixToolsManager.getInstance().invokeDataRestore(timestamp);
                FixToolsManager.getInstance().reportFixEvent00610(2201, null);
            }
        });
        setNegativeButton(R.string.dlg_cancel, null);

        FixToolsManager.getInstance().reportFixEvent00610(2200, null);
    }

}
