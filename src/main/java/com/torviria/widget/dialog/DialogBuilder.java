package com.torviria.widget.dialog;

import android.content.Context;

/** The dialog builder ({@link VAlertDialogBuilder}) under its readable name. */
public class DialogBuilder extends VAlertDialogBuilder {

    public DialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
