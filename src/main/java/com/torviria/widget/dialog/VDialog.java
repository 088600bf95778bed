package com.torviria.widget.dialog;

import android.content.Context;

/**
 * The dialog under its readable name: the same dialog as {@link VAlertDialog}, as AlertDialogBuilder makes it.
 */
public class VDialog extends VAlertDialog {

    public interface OnDialogBackPressedListener extends VAlertDialog.BackPressedListener {
    }

    public VDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
