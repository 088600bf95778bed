package com.vivo.hybrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A finger tap as a user gives it: a touch sent to the view's window at the view's centre (not
 * performClick), so that the view lying on top there is the one that takes it.
 */
public final class Finger {

    private Finger() {
    }

    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A tap at (x, y) of the view, as a key drawn there (not a view of its own) takes it. */
    public static void tap(View view, float atX, float atY) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown with an area: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + atX;
        float y = at[1] + atY;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent lift = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(press);
        window.dispatchTouchEvent(lift);
        press.recycle();
        lift.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
