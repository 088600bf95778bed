package com.torviria.widget.dialog;

import android.view.View;

/** A dialog of the library that takes a content view after it is built ({@link VAlertDialog} is one). */
public interface ApiFeature {
    void setView(View view);
}
