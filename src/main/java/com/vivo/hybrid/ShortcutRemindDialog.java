package com.vivo.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * The dialog that offers a desktop shortcut when the user leaves an app: the app's icon, a message,
 * add / no buttons and a "no more tips" checkbox, on the checkable alert dialog.
 */
public class ShortcutRemindDialog extends CheckableAlertDialog2 {

    public ShortcutRemindDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        onInit(context);
    }

    /** Called once the dialog's views are made; subclasses place the window. */
    protected void onInit(Context context) {
    }

    public void setRemindMessage(int messageId) {
        setMessage(messageId);
    }

    public void setRemindIcon(Uri iconUri) {
        setIcon(iconUri);
    }

    public void addButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public void setNoMoreTipCheckBox(boolean checked, CharSequence title) {
        showCheckBox(checked, title);
    }

    public boolean isNoMoreTipChecked() {
        return isCheckBoxChecked();
    }
}
