/*
 * Adds no behavior to VEditText; its three constructors pass their arguments straight to the
 * matching superclass constructors.
 */
package com.vivo.hybrid.game.view.os;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.edittext.VEditText;

/**
 * 输入法文本框封装
 */
public class GameOsEdittext extends VEditText {

    public GameOsEdittext(Context context) {
        super(context);
    }

    public GameOsEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameOsEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
