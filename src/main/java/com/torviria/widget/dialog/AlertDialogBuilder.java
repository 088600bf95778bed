package com.torviria.widget.dialog;

import android.content.Context;

/**
 * The builder under its readable name: builds a {@link VDialog} the way {@link VAlertDialogBuilder} builds its dialog.
 */
public class AlertDialogBuilder extends VAlertDialogBuilder {

    public AlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public VDialog create() {
        VDialog dialog = new VDialog(getContext(), getThemeResId());
        apply(dialog);
        return dialog;
    }

    @Override
    public VAlertDialog show() {
        VDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
