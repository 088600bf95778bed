package org.brivirel.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import org.brivirel.runtime.R;

/**
 * Builds the dialog that shows a debug app's error: the app's name in the title, the error's
 * message (or the exception's stack trace) as text.
 */
public class ErrorDialogBuilder {
    private final Context context;
    private String appName;
    private String message;

    public ErrorDialogBuilder(Context context) {
        this.context = context;
    }

    public ErrorDialogBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public ErrorDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDialogBuilder setException(Exception exception) {
        this.message = exception == null ? null : Log.getStackTraceString(exception);
        return this;
    }

    public Dialog show() {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dlg_page_error_title, appName))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }
}
