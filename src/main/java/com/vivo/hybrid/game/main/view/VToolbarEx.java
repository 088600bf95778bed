/*
 * Passes a background to the base toolbar only when it is non-null, so a null background request
 * leaves the current background in place.
 */
package com.vivo.hybrid.game.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torviria.widget.toolbar.VToolbar;

/**
 * Toolbar that ignores null backgrounds.
 */
public class VToolbarEx extends VToolbar {
    public VToolbarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VToolbarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VToolbarEx(Context context) {
        super(context);
    }

    @Override
    public void setBackground(Drawable background) {
        if (background == null) {
            return;
        }
        super.setBackground(background);
    }
}
