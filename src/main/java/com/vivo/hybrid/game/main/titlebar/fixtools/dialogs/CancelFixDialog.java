/*
 * Builds a system-level confirmation, shown while a fix runs, that asks whether to stop it. One
 * params map holding the package name is reported with the open event (2500) and the stop event
 * (2501). Stopping is forwarded to the onConfirmListener set by the caller; FixProgressDialog sets
 * one. The continue button has no listener and only closes the dialog.
 */
package com.vivo.hybrid.game.main.titlebar.fixtools.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VDialog;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;

import java.util.HashMap;

public class CancelFixDialog extends AbstractGameOsBuilder {

    private String packageName;

    public CancelFixDialog(Context context, String packageName) {
        super(context, -1);
        this.packageName = packageName;
        setupDialog();
    }

    private void setupDialog() {
        setTitle(R.string.game_fix_cancel_title);
        setVigourMessageCustom(R.string.game_fix_cancel_content);
        HashMap<String, String> params = new HashMap<>();
        params.put("package", packageName);
        // The lambda captures this same map, so the click report carries the package name put in
        // above.
        setPositiveButton(R.string.game_fix_cancel_cancel, (dialog, which) -> onPositiveClick(params, dialog, which));
        setNegativeButton(R.string.game_fix_cancel_continue, null);
        FixToolsManager.getInstance().reportFixEvent00610(2500, params);
    }

    private void onPositiveClick(HashMap<String, String> params, DialogInterface dialog, int which) {
        if (onConfirmListener != null) {
            // The listener receives this dialog's positive button (DialogInterface index -1) as
            // its view argument.
            onConfirmListener.onClick(getDialog().getButton(-1));
        }
        FixToolsManager.getInstance().reportFixEvent00610(2501, params);
    }

    @Override
    public VAlertDialog show() {
        VAlertDialog show = super.show();
        if (show != null) {
            // Index -2 is the negative button, here labelled continue. It gets a fixed highlight
            // color, and color following is turned off so that this color is kept.
            VButton view = show.getButton(-2);
            if (view != null) {
                int color = mContext.getResources().getColor(com.vivo.hybrid.game.runtime.R.color.text_color_FBC200);
                view.setTextColor(color);
                view.setFollowColor(false);
            }
        }
        return show;
    }

    @Override
    protected boolean forceDialogSystemLevel() {
        return true;
    }

}
