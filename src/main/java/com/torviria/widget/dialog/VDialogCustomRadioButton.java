/*
 * A dialog radio button that, when the global theme is active, looks up a named color resource and
 * keeps it as its text color. Both real constructors capture the starting uiMode and apply that
 * color if the lookup finds it. The stored resource id is reapplied after setTextAppearance and
 * after a night-mode switch, so it overrides the colors those calls set.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.torviria.core.shape.NightModeUtils;
import com.torviria.widget.selection.VRadioButton;

/**
 * 描述：dialog单选按钮文字颜色属性设置
 */

public class VDialogCustomRadioButton extends VRadioButton {

    /**
     * Compared against each new configuration so the color reset only happens on an actual mode
     * change.
     */
    private int uiMode = 0;
    /**
     * Zero means no override; every apply step skips it then.
     */
    private int textColorResId = 0;

    public VDialogCustomRadioButton(Context context) {
        this(context, null);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDialogCustomRadioButton(Context context, int styleResId) {
        super(context, styleResId);
        uiMode = context.getResources().getConfiguration().uiMode;
        if (DialogConfig.isApplyGlobalTheme(context)) {
            textColorResId = NightModeUtils.getIdentifier(context, "dialog_text_color", "color", "vivo");
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int styleId) {
        this(context, attrs, styleId, 0);
    }

    public VDialogCustomRadioButton(Context context, AttributeSet attrs, int styleId, int themeId) {
        super(context, attrs, styleId, themeId);
        uiMode = context.getResources().getConfiguration().uiMode;
        if (DialogConfig.isApplyGlobalTheme(context)) {
            textColorResId = NightModeUtils.getIdentifier(context, "dialog_text_color", "color", "vivo");
            if (textColorResId != 0) {
                setTextColor(context.getResources().getColor(textColorResId));
            }
        }
    }

    /**
     * Only stores the id; the color takes effect at the next setTextAppearance or uiMode change.
     */
    public void setTextColorResId(int textColorResId) {
        this.textColorResId = textColorResId;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (textColorResId != 0) {
            setTextColor(context.getResources().getColor(textColorResId));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DialogConfig.isSupportNightMode()) {
            int currentUiMode = newConfig.uiMode;
            if (uiMode != currentUiMode) {
                uiMode = currentUiMode;
                // The reset must run before the override below, otherwise the reset colors would
                // replace the theme text color.
                resetDefaultColor(getContext(), true, true, true);
                if (textColorResId != 0) {
                    setTextColor(getResources().getColor(textColorResId));
                }
            }
        }
    }

}
