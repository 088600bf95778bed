package com.torviria.core.shape;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of clickable views: while pressed, a view of effect type 2 shrinks a little and
 * one of any other type dims; it springs back on release. The touch is not consumed, so click
 * listeners still run.
 */
public class PressEffectUtils {

    public static final int EFFECT_DIM = 1;
    public static final int EFFECT_SCALE = 2;

    private static final float PRESSED_SCALE = 0.92f;
    private static final float PRESSED_ALPHA = 0.6f;
    private static final long DURATION = 150;

    @SuppressLint("ClickableViewAccessibility")
    public static void setPressEffect(View view, final int effectType) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (effectType == EFFECT_SCALE) {
                            v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                        } else {
                            v.animate().alpha(PRESSED_ALPHA).setDuration(DURATION).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION).start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
