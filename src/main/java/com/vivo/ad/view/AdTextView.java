/*
 * Text view that reports clicks to a WidgetClickListener together with the point where the finger
 * lifted. onTouchEvent saves view-local and raw screen coordinates on each ACTION_UP, and onClick
 * forwards the last saved values. A click not caused by a touch sends zeros or the previous touch.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.mobilead.model.AdEventModel;

public class AdTextView extends TextView implements View.OnClickListener {
    private WidgetClickListener clickListener;
    private int touchX = 0;
    private int touchY = 0;
    private int rawTouchX = 0;
    private int rawTouchY = 0;

    public AdTextView(Context context) {
        this(context, null);
    }

    public AdTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes true for this flag, like AdButton; AdImageView passes false.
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
        // Coordinates are saved first because super.onTouchEvent is what fires the click on
        // ACTION_UP.
        return super.onTouchEvent(event);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        clickListener = listener;
    }

}
