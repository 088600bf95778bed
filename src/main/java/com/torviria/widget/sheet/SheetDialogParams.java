/*
 * Public, unvalidated holder of dialog settings that mirrors SheetDialogOptions, but its button
 * listeners are HybridMessage values rather than View.OnClickListener, and it adds cancelable
 * (false by default), buttonCount (1 by default) and heightOverride.
 */
package com.torviria.widget.sheet;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 参数传递类
 **/
public class SheetDialogParams {

    /** * 标题 */
    public CharSequence title;
    public CharSequence description;
    public Drawable image;
    public Drawable icon;
    public int titleStyle;
    public int gravity = Gravity.NO_GRAVITY;
    public int mainButtonStyle = 0;
    public int imageGravity = Gravity.NO_GRAVITY;
    public Drawable mainButtonIcon;
    /**
     * customView is paired with customLayoutParams, which is declared further down.
     */
    public View customView;

    //对话框是否可以终止
    public boolean cancelable = false;

    //主要按钮点击监听
    public HybridMessage mainButtonListener;

    //次要按钮点击监听
    public HybridMessage secondaryButtonListener;

    //按钮个数
    public int buttonCount = 1;

    //关闭按钮
    public View closeButtonView;

    public String contentDescription;

    /** * 自定义view 布局参数 */
    public ViewGroup.LayoutParams customLayoutParams;

    /**
     * Starts at -1; the shown code never changes or reads it.
     */
    public int heightOverride = -1;

}
