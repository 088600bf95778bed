package com.torviria.widget.blank;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.torviria.widget.button.VButton;

/**
 * A VBlankView operation button: an outlined VButton for the centre buttons (type 2 phone, 4 pad),
 * a filled one for the bottom button (type 3).
 */
public class BlankButton {
    public static final int TYPE_CENTER = 2;
    public static final int TYPE_BOTTOM = 3;
    public static final int TYPE_CENTER_PAD = 4;

    private final VButton button;
    private final int type;

    private BlankButton(Context context, int type) {
        this.type = type;
        button = new VButton(context);
        button.setDrawType(type == TYPE_BOTTOM ? VButton.DRAW_TYPE_FILL : VButton.DRAW_TYPE_STROKE);
    }

    public static BlankButton create(Context context, int type) {
        return new BlankButton(context, type);
    }

    public View getView() {
        return button;
    }

    /**
     * color 0 keeps the theme's accent colour; followColor keeps following it, otherwise the given
     * colour is drawn (filled buttons with white text).
     */
    public void setStyle(int color, int corner, boolean followColor) {
        button.setFollowColor(followColor);
        if (color != 0 && !followColor) {
            button.setStrokeColor(color);
            button.setFillColor(color);
            button.setTextColor(type == TYPE_BOTTOM ? Color.WHITE : color);
        }
        button.setFillet(corner);
    }

    public void setText(CharSequence text) {
        button.setText(text);
    }

    public void setMinHeight(int minHeight) {
        button.setMinHeight(minHeight);
    }

    public void setMinWidth(int minWidth) {
        button.setMinimumWidth(minWidth);
    }

    public void setMaxWidth(int maxWidth) {
        button.setMaxWidth(maxWidth);
    }

    public void setLayoutMode(int layoutMode) {
        button.setLayoutMode(layoutMode);
    }
}
