package org.brivirel.runtime;

import android.app.AlertDialog;
import android.content.Context;

/** The runtime's alert dialog: a(message) sets its message, a(which, textId, listener) one of its buttons. */
public class RuntimeAlertDialog extends AlertDialog {

    public RuntimeAlertDialog(Context context) {
        super(context);
    }

    public void a(CharSequence message) {
        setMessage(message);
    }

    public void a(int whichButton, int textId, OnClickListener listener) {
        setButton(whichButton, getContext().getText(textId), listener);
    }
}
