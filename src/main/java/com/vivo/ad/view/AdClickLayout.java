/*
 * Reports its own clicks to a WidgetClickListener together with the coordinates of the touch that
 * ended the gesture. dispatchTouchEvent records the ACTION_UP position before normal click
 * handling runs, so onClick, which fires after the up, reads that same touch.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.mobilead.model.AdEventModel;

public class AdClickLayout extends LinearLayout implements View.OnClickListener {
    private int upLocalX;
    private int upLocalY;
    private WidgetClickListener clickListener;
    private int upRawX;
    private int upRawY;

    public AdClickLayout(Context context) {
        super(context);
        upLocalX=0;
        upLocalY=0;
        upRawX=0;
        upRawY=0;
        setOnClickListener(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super dispatches the event, so the values are in place when the click
        // fires; raw screen and local view coordinates are truncated to int.
        if(ev.getAction() == MotionEvent.ACTION_UP){
            upRawX = (int)ev.getRawX();
            upRawY = (int)ev.getRawY();
            upLocalX = (int)ev.getX();
            upLocalY = (int)ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            // Passes false as the sixth argument, unlike DraggableAdLayout, which passes true.
            clickListener.onWidgetClick(v, upRawX,upRawY, upLocalX, upLocalY,false, AdEventModel.ClickType.CLICK);
        }
    }

    public void setOnADWidgetClickListener(WidgetClickListener l) {
        this.clickListener = l;
    }
}
