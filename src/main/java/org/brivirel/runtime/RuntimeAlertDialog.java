package org.brivirel.runtime;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The runtime's alert dialog: setMessageText(message) sets its message, setButtonText(which,
 * textId, listener) one of its buttons.
 */
public class RuntimeAlertDialog extends AlertDialog {

    public RuntimeAlertDialog(Context context) {
        super(context);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    public void setButtonText(int whichButton, int textId, OnClickListener listener) {
        setButton(whichButton, getContext().getText(textId), listener);
    }
}
