/*
 * Public, mutable holder of the content, styling, click listeners and close button for a sheet
 * dialog, with no validation of any field; gravity and imageGravity start as Gravity.NO_GRAVITY
 * and mainButtonStyle as 0, so unset values carry no gravity.
 */
package com.torviria.widget.sheet;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SheetDialogOptions {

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
     * contentView is paired with customLayoutParams on the next line.
     */
    public View contentView;
    public ViewGroup.LayoutParams customLayoutParams;
    public View titleView;

    //主要按钮点击监听
    public View.OnClickListener mainButtonListener;

    //次要按钮点击监听
    public View.OnClickListener secondaryButtonListener;

    //关闭按钮
    public View closeButtonView;

    public String contentDescription;

}
