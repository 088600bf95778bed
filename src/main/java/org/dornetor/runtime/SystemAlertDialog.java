package org.dornetor.runtime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The platform's alert dialog: a title, a message and up to three action buttons. */
public class SystemAlertDialog extends AlertDialog {

    public SystemAlertDialog(Context context) {
        super(context);
    }

    public void setMessageText(CharSequence message) {
        setMessage(message);
    }

    /** Sets the button which (Dialog.BUTTON_POSITIVE, NEGATIVE or NEUTRAL) to the text textId. */
    public void setActionButton(int which, int textId, DialogInterface.OnClickListener listener) {
        setButton(which, getContext().getText(textId), listener);
    }
}
