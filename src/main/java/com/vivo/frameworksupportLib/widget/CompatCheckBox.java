/*
 * A CheckBox whose three constructors all end in one styling step that applies the button drawable
 * and text color DialogMetrics supplies for the given context.
 */
package com.vivo.frameworksupportLib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.vivo.frameworksupportLib.a.a.DialogMetrics;

public class CompatCheckBox extends CheckBox {
    public CompatCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public CompatCheckBox(Context context, AttributeSet attributeSet, int defStyleRes) {
        super(context, attributeSet, defStyleRes);
        init(context);
    }

    public CompatCheckBox(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        int buttonImg = DialogMetrics.getInstance(context).getCheckBoxButtonDrawable();
        // A zero resource id means nothing is configured, so the button drawable from the theme or
        // XML attributes stays.
        if (buttonImg != 0) {
            this.setButtonDrawable(buttonImg);
        }

        int textColor = DialogMetrics.getInstance(context).getCheckBoxTextColor();
        // The value is used as a color resource id and resolved through the context's resources;
        // zero leaves the inherited text color unchanged.
        if (textColor != 0) {
            this.setTextColor(context.getResources().getColor(textColor));
        }
    }
}
