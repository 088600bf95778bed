/*
 * Base alert dialog that applies a common look and accessibility behavior: a default theme, cancel
 * on outside touch, no title bar, a night-aware dim, a TalkBack window title, and bottom or center
 * placement with matching animations. The constructors only pick the theme; subclasses must call
 * intVDialog themselves while creating the dialog.
 */
package com.vivo.hybrid.game.runtime.dialog.os.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.DialogSettings;
import com.vivo.hybrid.game.runtime.R;

public class VBaseDialog extends VAlertDialog {
    protected VBaseDialog(Context paramContext) {
        // Without an explicit style, the GameOsDialog theme is used.
        this(paramContext, R.style.GameOsDialog);
    }

    protected VBaseDialog(Context paramContext, int paramInt) {
        super(paramContext, paramInt);
    }

    protected VBaseDialog(Context paramContext, boolean paramBoolean, DialogInterface.OnCancelListener paramOnCancelListener) {
        super(paramContext,  paramBoolean, paramOnCancelListener);
    }

    /**
     * 统一dialog风格和适老化，若为自定义布局，需在初始化view前执行
     */
    protected void intVDialog() {
        //1、可取消 2、点击弹窗外部区域消失
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();

        // An exception here is ignored, so dim, title and placement are still applied even when
        // the feature request fails.
        try {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }  catch (Exception e) {
        }

        //3、背景黑色透明度
        float dimAmount = ThemeIconUtils.isNightMode(getContext()) ? 0.6f : 0.3f;
        window.setDimAmount(dimAmount);

        //4、无障碍：TalkBack开启时设置窗口默认标题
        if (isTalkBackOpen()) {
            // Looks up the platform's own string resource by name, so the title follows the system
            // language.
            int textId = getContext().getResources().getIdentifier("popup_window_default_title", "string", "android");
            window.setTitle(getContext().getString(textId));
        }

        // Bottom placement applies only on non-pad devices where settings do not ask for
        // centering. Example: a phone on ROM 13 without the special animation gets bottom gravity
        // and keeps the theme's animation.
        if (!ResultCallback.isPad() && !DialogSettings.isShowCentered(getContext())) {
            //底部展示
            window.setGravity(Gravity.BOTTOM);
            //窗口显示和动画效果
            if (DialogSettings.isSpecialAnimation()) {
                window.setWindowAnimations(com.torviria.widget.dialog.R.style.VAnimation_Dialog_Menu_Special);
            } else if (RomVersionUtils.getRomVersion(getContext()) >= 14.0f) {
                window.setWindowAnimations(com.torviria.widget.dialog.R.style.VAnimation_Dialog_Menu_Rom14);
            }
        } else {
            //中心展示
            window.setGravity(Gravity.CENTER);
            //窗口显示和动画效果
            window.setWindowAnimations(com.torviria.widget.dialog.R.style.VAnimation_Dialog_Center);
        }
    }

    /**
     * 判断TalkBack是否打开
     */
    private boolean isTalkBackOpen() {
        // TalkBack counts as open only when accessibility and touch exploration are both enabled;
        // a missing service gives false.
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the title area scrolls when its text is longer than the area. */
    public void setTitleScrollable(boolean scrollable) {
        // Does nothing when the layout has no top scroll view.
        if (getTopScrollView() != null) {
            getTopScrollView().setScrollable(scrollable);
        }
    }
}
