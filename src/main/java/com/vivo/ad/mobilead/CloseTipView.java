package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The button a finished video ad shows in its corner (its action text); a tap is reported with
 * the raw and local coordinates where the touch went down.
 */
public class CloseTipView extends TextView {

    public interface ClickListener {
        void onTrackedClick(View v, int rawX, int rawY, int x, int y);
    }

    private ClickListener clickListener;
    private int downRawX;
    private int downRawY;
    private int downX;
    private int downY;

    public CloseTipView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setBackground(DrawableUtils.createBackground(context, 18f, "#5C81FF", "#4A6AD9"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTrackedClick(v, downRawX, downRawY, downX, downY);
                }
            }
        });
    }

    public void setOnAWClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = (int) event.getRawX();
            downRawY = (int) event.getRawY();
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }
}
