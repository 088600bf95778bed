/*
 * Button that reports clicks to a WidgetClickListener together with the point where the finger
 * lifted. onTouchEvent saves view-local and raw screen coordinates on each ACTION_UP, and onClick
 * forwards the last saved values. Clicks not caused by a touch send zeros or the previous touch.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.vivo.mobilead.model.AdEventModel;

public class AdButton extends Button implements View.OnClickListener {
    private WidgetClickListener clickListener;

    private int touchX = 0;
    private int touchY = 0;
    private int rawTouchX = 0;
    private int rawTouchY = 0;

    public AdButton(Context context) {
        this(context, null);
    }

    public AdButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes true for this flag, as AdTextView does; AdImageView passes false.
            clickListener.onWidgetClick(v, rawTouchX, rawTouchY, touchX, touchY, true, AdEventModel.ClickType.CLICK);
        }
    }

    // 记录手指抬起时的触摸坐标
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
        }
        // Coordinates are saved before delegating, because super.onTouchEvent is what fires the
        // click on ACTION_UP.
        return super.onTouchEvent(event);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        // setTag replaces any tag set earlier on this view.
        setTag(9);
        clickListener = listener;
    }

}
