/*
 * Keeps all behavior of VFastScrollView: each of the four constructors, from context alone up to
 * style attribute plus style resource, calls the matching superclass constructor unchanged.
 */
package com.vivo.hybrid.game.view.os;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.scrollbar.VFastScrollView;

public class GameOsScrollView extends VFastScrollView {

    public GameOsScrollView(Context context) {
        super(context);
    }

    public GameOsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameOsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameOsScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
