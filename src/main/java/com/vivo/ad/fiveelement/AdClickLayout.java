/*
 * Records where each touch is lifted inside this layout and passes those coordinates to the
 * registered widget listener as a plain click when the layout itself is clicked.
 * dispatchTouchEvent stores the release point before normal dispatch, so onClick, which runs after
 * the up event, reads the coordinates of that same gesture.
 */
package com.vivo.ad.fiveelement;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;

/**
 * PackageName : com.vivo.ad.fiveelement
 */
public class AdClickLayout extends LinearLayout implements View.OnClickListener {

    /**
     * When null, clicks on the layout do nothing.
     */
    private WidgetClickListener clickListener;

    // Touch事件的抬起点
    private int upX = 0;
    private int upY = 0;
    /**
     * Screen-absolute release point from getRawX/getRawY; upX and upY hold the same point relative
     * to this layout.
     */
    private int rawUpX = 0;
    private int rawUpY = 0;


    public AdClickLayout(Context context) {
        super(context);
        setOnClickListener(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the release is stored; other events pass straight through, and the cast drops
        // fractions, e.g. 120.7 becomes 120.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            rawUpX = (int) ev.getRawX();
            rawUpY = (int) ev.getRawY();
            upX = (int) ev.getX();
            upY = (int) ev.getY();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onWidgetClick(view, rawUpX, rawUpY, upX, upY, false, AdEventModel.ClickType.CLICK);
        }
    }

    /**
     * 设置点击监听事件
     * @param  clickListener 点击事件
     */
    public void setOnADWidgetClickListener(WidgetClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
