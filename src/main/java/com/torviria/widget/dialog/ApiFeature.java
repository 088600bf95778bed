package com.torviria.widget.dialog;

import android.view.View;

/** A dialog of the library that takes a content view after it is built ({@link o} is one). */
public interface ApiFeature {
    void setView(View view);
}
