/*
 * A GradientDrawable that stores border color, width and corner radius as pending values and
 * pushes them into the drawable only when applyTo runs. applyTo also installs the drawable as the
 * view's background. The setters ignore empty colors and non-positive widths or radii, so the
 * previous value stays.
 */
package org.brivirel.webviewapp.component;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import org.brivirel.common.utils.ColorParser;

public class BorderDrawable extends GradientDrawable {

    private int strokeColor;
    private int strokeWidth;
    private float cornerRadius;

    public void setBorderColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            return;
        }
        // A color string that cannot be parsed falls back to 0, the default passed here.
        strokeColor = ColorParser.parseWithDefault(colorStr, 0);
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth > 0) {
            this.strokeWidth = borderWidth;
        }
    }

    public void setBorderRadius(float borderRadius) {
        if (borderRadius > 0) {
            this.cornerRadius = borderRadius;
        }
    }

    public void applyTo(View view) {
        setCornerRadius(cornerRadius);
        setStroke(strokeWidth, strokeColor);
        // The radius and stroke are set before the drawable is installed as the background.
        view.setBackground(this);
    }

    public int getBorderWidth() {
        return strokeWidth;
    }
}
