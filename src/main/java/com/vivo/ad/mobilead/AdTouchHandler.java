/*
 * Turns raw touch events on an ad view into position reports and, on release, a widget action for
 * the listener. Each down stores the start point. Every down, move and up passes the screen
 * position to the click handler. An up whose travel from the down point reaches the handler's move
 * threshold may fire the listener's onWidgetAction.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.model.AdContent;
import com.vivo.ad.model.AdItem2;

public class AdTouchHandler implements View.OnTouchListener {
    private Context context;
    private AdContent content;
    private AdClickHandler clickHandler;
    /**
     * Screen coordinates of the last ACTION_DOWN. The up branch measures travel from here, so they
     * stay 0 if no down was seen.
     */
    private float downX = 0f;
    private float downY = 0f;
    private AdTouchListener touchListener;

    public void setTouchListener(AdTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public AdTouchHandler(Context context, AdItem2 adItem, AdClickHandler adClickHandler) {
        this.context = context;
        this.clickHandler = adClickHandler;

        if (adItem != null) {
            this.content = adItem.getAdContent();
        }
    }

    public AdTouchHandler(Context context, AdContent content, AdClickHandler adClickHandler) {
        this.context = context;
        this.clickHandler = adClickHandler;
        this.content = content;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without a context, click handler or ad content, every event is consumed and nothing is
        // reported.
        if (context == null) {
            return true;
        }

        if (clickHandler == null) {
            return true;
        }

        if (content == null) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            clickHandler.onTouchDown();
            clickHandler.onTouchPosition(new Pair<Float, Float>(downX, downY));
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            clickHandler.onTouchPosition(new Pair<Float, Float>(currentX, currentY));

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            clickHandler.onTouchPosition(new Pair<Float, Float>(currentX, currentY));
            // Straight-line travel in raw pixels. For example, a down at (100, 100) and an up at
            // (103, 104) give sqrt(9 + 16) = 5.
            double distance = Math.sqrt(Math.pow(currentX - downX, 2) + Math.pow(currentY - downY, 2));
            if (distance >= clickHandler.getMoveThreshold()) {
                // Content with clicks disabled swallows the release without any action.
                if (!content.isClickEnabled()) {
                    return true;
                }

                double value = clickHandler.getClickValue(content);
                if (clickHandler.isValidClickValue(value)) {
                    // Interact types 1, 2, 9 and 10 report click type 1, and any other type
                    // reports -1.
                    int clickType = -1;
                    if (content.getInteractType() == 1
                            || content.getInteractType() == 2
                            || content.getInteractType() == 9
                            || content.getInteractType() == 10) {
                        clickType = 1;
                    }

                    // Passes both the screen (raw) and the view-local coordinates, truncated to
                    // int.
                    touchListener.onWidgetAction(clickType, value,
                            view,
                            (int)event.getRawX(), (int)event.getRawY(),
                            (int)event.getX(), (int)event.getY());


                }
            }
        }

        // Every path returns true, so this listener consumes all touch events on the view.
        return true;
    }
}
