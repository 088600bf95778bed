package com.torviria.widget.dialog;

import android.content.Context;

/** The dialog builder ({@link p}) under its readable name. */
public class DialogBuilder extends p {

    public DialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
