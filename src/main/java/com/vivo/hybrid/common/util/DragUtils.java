/*
 * Lets a view be dragged by touch: after a hold delay, the installed listener shifts the view with
 * View.layout by the finger's movement, keeping it on screen and below the status bar. The
 * listener keeps the press point and time between events, and its return value decides whether the
 * view's own touch handling still sees the gesture.
 */
package com.vivo.hybrid.common.util;

import android.view.MotionEvent;
import android.view.View;

public class DragUtils {
    public static void attachDragListener(View rpkFloatView, long delay) {
        rpkFloatView.setOnTouchListener(new DragTouchListener(delay,
            StatusBarUtils.getStatusBarHeight(rpkFloatView.getContext())));
    }

    private static class DragTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private long downTime;
        private boolean dragging = false;
        private long moveDelay;
        private float boundaryOffset;

        private DragTouchListener(long moveDelay, int deltaY) {
            this.moveDelay = moveDelay;
            // The status-bar height becomes the lowest allowed top edge.
            this.boundaryOffset = deltaY;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    downX = event.getX();
                    // These are view-relative, and the view moves with the finger after each
                    // layout, so each later move measures only the shift since the previous
                    // layout.
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    long timeDiff = System.currentTimeMillis() - downTime;
                    // Moves within moveDelay milliseconds of the press are ignored; e.g. with a
                    // delay of 200, a move at 150 ms does nothing.
                    if (timeDiff >= moveDelay) {
                        float dX = event.getX() - downX;
                        float dY = event.getY() - downY;

                        if (Math.abs(dX) > 0.1 || Math.abs(dY) > 0.1) {
                            dragging = true;

                            // Edges are truncated to int, and the bounds below are strict, so the
                            // view never reaches x = 0 or a top equal to the status-bar height; a
                            // move blocked on both axes leaves the view in place.
                            int left = (int) (v.getLeft() + dX);
                            int right = (int) (v.getRight() + dX);
                            int top = (int) (v.getTop() + dY);
                            int bottom = (int) (v.getBottom() + dY);

                            // Move on both axes if possible, otherwise only along the axis that stays in bounds
                            if (left > 0 && right < DensityUtils.getScreenWidth(v.getContext())
                                && top > boundaryOffset && bottom < DensityUtils.getScreenHeight(v.getContext())) {
                                v.layout(left, top, right, bottom);
                            } else if (left > 0 && right < DensityUtils.getScreenWidth(v.getContext())) {
                                v.layout(left, v.getTop(), right, v.getBottom());
                            } else if (top > boundaryOffset
                                && bottom < DensityUtils.getScreenHeight(v.getContext())) {
                                v.layout(v.getLeft(), top, v.getRight(), bottom);
                            }

                        }
                    }
                    break;
                default:
                    break;
            }

            // A plain tap returns false throughout, so the view's click handling still runs; once
            // dragging starts, the remaining events, including the release, are consumed.
            return dragging;
        }
    }
}
