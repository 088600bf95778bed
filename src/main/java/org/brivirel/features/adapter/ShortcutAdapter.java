/*
 * Adds usage statistics and a remember-rejection checkbox to the base shortcut feature. Install,
 * update and rejection first run the parent logic, then record a statistics event tagged api. The
 * prompt dialog's negative button stores the rejection time when the box is checked, then calls
 * onRejected, which reads the app name from the request.
 */
package org.brivirel.features.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.brivirel.Statistics;
import org.brivirel.bridge.Request2;
import org.brivirel.features.Shortcut;
import org.brivirel.runtime.CheckableAlertDialog;
import org.brivirel.shortcut.ShortcutChecker;
import org.brivirel.shortcut.ShortcutRecords;

public class ShortcutAdapter extends Shortcut {
    @Override
    protected boolean isShortcutEnabled(Context context, String pkg) {
        // Shortcuts are enabled for any package that ShortcutChecker.isRestricted does not flag.
        return !ShortcutChecker.isRestricted(pkg);
    }

    @Override
    protected void installShortcut(Request2 request, Activity activity, String name, String pkg, String path, Uri iconUri, Drawable icon) {
        super.installShortcut(request, activity, name, pkg, path, iconUri, icon);
        Statistics.getInstance().recordShortcutInstall(name, "api");
    }

    @Override
    protected Dialog createPromptDialog(final Request2 request, Context context, final String name,
            String pkg, String path, Uri iconUri, Drawable icon) {
        // Depends on the parent returning a CheckableAlertDialog; any other dialog type makes this
        // cast throw.
        final CheckableAlertDialog dialog = (CheckableAlertDialog)
                super.createPromptDialog(request, context, name, pkg, path, iconUri, icon);
        // The checkbox starts unchecked.
        dialog.setCheckBox(false, org.brivirel.platform.R.string.dlg_shortcut_silent);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                org.brivirel.features.R.string.features_dlg_shortcut_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // When the box is checked, the current time is saved as the rejection time under
                // the shortcut name, before onRejected runs.
                boolean selected = dialog.isChecked();
                if (selected) {
                    ShortcutRecords.saveRejectTime(name, System.currentTimeMillis());
                }
                // Calling through the outer instance makes this class's onRejected, with its
                // statistics recording, run.
                ShortcutAdapter.this.onRejected(request, selected);
            }
        });
        return dialog;
    }

    @Override
    protected void updateShortcut(Request2 request, Context context, String name, String pkg, Uri iconUri) {
        super.updateShortcut(request, context, name, pkg, iconUri);
        Statistics.getInstance().recordShortcutUpdate(name, "api");
    }

    @Override
    protected void onRejected(Request2 request, boolean checkedSilently) {
        super.onRejected(request, checkedSilently);
        // The statistics name is the app name from the request's context, not the shortcut name
        // shown in the dialog.
        String name = request.getApplicationContext().getName();
        Statistics.getInstance().recordShortcutReject(name, checkedSilently, "api");
    }
}
