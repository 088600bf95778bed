/*
 * Image view that reports clicks to a WidgetClickListener together with the point where the finger
 * lifted. onTouchEvent saves raw and view-local coordinates on each ACTION_UP, and onClick
 * forwards the last saved values. A click not caused by a touch sends zeros or the previous touch.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vivo.mobilead.model.AdEventModel;

public class AdImageView extends ImageView implements View.OnClickListener {
    private WidgetClickListener clickListener;
    private int touchX = 0;
    private int touchY = 0;
    private int rawTouchX = 0;
    private int rawTouchY = 0;

    public AdImageView(Context context) {
        this(context, null);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Passes false for this flag, while AdButton and AdTextView pass true.
            clickListener.onWidgetClick(v, rawTouchX, rawTouchY, touchX, touchY, false, AdEventModel.ClickType.CLICK);
        }
    }

    // 记录手指抬起时的触摸坐标
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }

        // Coordinates must be saved before this call, since super.onTouchEvent fires the click on
        // ACTION_UP.
        return super.onTouchEvent(event);
    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        clickListener = listener;
    }
}
