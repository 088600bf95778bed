/*
 * Button type that adds nothing to VButton: each of its four constructors passes its arguments
 * unchanged to the matching superclass constructor.
 */
package com.vivo.hybrid.game.view.os;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.button.VButton;

public class GameOsButton extends VButton {

    public GameOsButton(Context context) {
        super(context);
    }

    public GameOsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameOsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GameOsButton(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }
}
