/*
 * Lets the user drag the layout vertically within the screen while still reporting taps. On
 * ACTION_MOVE, dispatchTouchEvent shifts the view by the finger's vertical movement and clamps it
 * to the screen. On ACTION_UP it records the coordinates and marks the gesture as moved when the
 * press lasted over 200 ms, and onClick then reports only gestures that were not marked.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.DisplayUtils2;

public class DraggableAdLayout extends LinearLayout implements View.OnClickListener {
    private float touchStartY;

    public DraggableAdLayout(Context context) {
        super(context);
        this.setOnClickListener(this);
    }

    private long pressTime;
    private WidgetClickListener clickListener;

    private int upLocalX;
    private int upLocalY;
    private int upRawX;
    private int upRawY;

    private boolean moved;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reset at every event, so only the final up decides whether the following click is
        // reported.
        this.moved = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            this.pressTime = System.currentTimeMillis();
            this.touchStartY = event.getY();
        } else {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float y = event.getY();
                // Example: with a screen height of 2000 and a view height of 400, a new top of
                // 1700 is clamped to 1600 and a negative top to 0.
                float dy = y - this.touchStartY;
                float tx = this.getX();
                // getX() is getLeft() plus translationX, so this keeps the horizontal translation
                // unchanged.
                this.setTranslationX(tx - this.getLeft());
                float ty = this.getY();
                ty += dy;
                if(ty < 0) {
                    ty = 0;
                } else if(ty > DisplayUtils2.getScreenHeight() - getHeight()) {
                    ty = DisplayUtils2.getScreenHeight() - getHeight();
                }
                // Converts the clamped absolute top back into a translation relative to the layout
                // position.
                this.setTranslationY(ty - this.getTop());
            } else {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A press held over 200 ms counts as a drag even without movement, while a
                    // quick drag under 200 ms still counts as a tap.
                    if(System.currentTimeMillis() - this.pressTime > 200) {
                        this.moved = true;
                    }

                    this.upRawX = (int)event.getRawX();
                    this.upRawY = (int)event.getRawY();
                    this.upLocalX = (int)event.getX();
                    this.upLocalY = (int)event.getY();
                }

            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        if(this.clickListener != null && !this.moved) {
            // Passes true as the sixth argument, unlike AdClickLayout.
            this.clickListener.onWidgetClick(v, this.upRawX, this.upRawY, this.upLocalX, this.upLocalY, true, AdEventModel.ClickType.CLICK);
        }

    }

    public void setOnADWidgetClickListener(WidgetClickListener listener) {
        this.clickListener = listener;
    }
}
