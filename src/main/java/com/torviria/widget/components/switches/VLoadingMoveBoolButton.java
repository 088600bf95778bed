package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VLoadingMoveBoolButton extends View {
    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
