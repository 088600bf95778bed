/*
 * Static helpers create and set up the widgets a list item can host: a progress bar, a loading
 * switch and a text button. Each setter checks the view's runtime type and silently does nothing
 * when the view is of another type, so callers can pass any View. The two card accessors return
 * color resource ids, not resolved colors.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class ListItemViews {

    /**
     * 获取加载进度条
     */
    protected static ProgressBar newProgressBar(Context context) {
        return new VProgressBar(context);
    }

    /**
     * 获取加载加载开关
     */
    protected static View newLoadingButton(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    /**
     * Only a VLoadingMoveBoolButton is changed; a view from newProgressBar or newStyledButton is
     * left as it is.
     */
    protected static void setFollowSystemColor(View view, boolean enableFollowSystemColor) {
        if (view instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) view).enableFollowSystemColor(enableFollowSystemColor);
        }
    }

    /**
     * 获取样式按钮
     */
    protected static View newStyledButton(Context context) {
        VButton vButton = new VButton(context);
        vButton.setDrawType(1);
        // Size is given in scaled pixels, so 13 follows the user's font scale setting.
        vButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        vButton.setFontWeight(65);
        // The resource color is passed to the theme lookup together with the key string, and
        // whatever the lookup returns becomes the text color.
        vButton.setTextColor(ThemeIconUtils.getColorOverrideForContext(context, "torviria.button.text_color", ColorResUtils.getColor(context, R.color.torviria_button_stroke_color_rom13_0)));
        return vButton;
    }

    protected static void setButtonText(View view, String text) {
        if (view instanceof VButton) {
            ((VButton) view).setText(text);
        }
    }

    protected static void setButtonTextColor(View view, ColorStateList textColor) {
        if (view instanceof VButton) {
            ((VButton) view).setTextColor(textColor);
        }
    }

    /**
     * 获取item卡片默认背景色资源
     */
    public static int getCardDefaultBackgroundRes() {
        // Returns a resource id; callers must resolve it against a Context to get the color.
        return com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_card_default_background;
    }

    /**
     * 获取item点击卡片颜色
     */
    public static int getCardClickBackgroundRes() {
        return com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_card_click_background;
    }
}
