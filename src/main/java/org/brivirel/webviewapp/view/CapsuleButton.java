/*
 * Implements a two-part title bar control with a menu icon and a close icon split by a line. A
 * touch released on the left half of the view is reported to one CapsuleButtonListener as
 * onLeftClick, and one on the right half as onRightClick. Child views are looked up once in
 * onFinishInflate, and setFrontColor swaps their icons, divider color and capsule background
 * between a white and a black theme. The static getMenuButtonBoundingClientRect works out where
 * the control sits on screen in dp, from dimension resources and the status bar height that
 * NavigationBar reports.
 */
package org.brivirel.webviewapp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.brivirel.webviewapp.R;

public class CapsuleButton extends LinearLayout {

    private static final String TAG = "CapsuleButton";

    /**
     * Filled only in onFinishInflate, which runs after inflation from XML; setFrontColor
     * dereferences them, so it needs an inflated layout that contains these ids.
     */
    private ImageView mMenu;
    private View mLine;
    private ImageView mClose;

    private CapsuleButtonListener mOnButtonClickListener;

    public CapsuleButton(Context context) {
        super(context);
    }

    public CapsuleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMenu = (ImageView) findViewById(R.id.capsule_menu);
        mLine = findViewById(R.id.capsule_line);
        mClose = (ImageView) findViewById(R.id.capsule_close);
    }

    public void setFrontColor(int frontColor) {
        Log.d(TAG, "setFrontColor color=" + frontColor);

        // Only exact Color.WHITE or Color.BLACK are accepted; any other value, including
        // translucent or near-white variants, changes nothing and is only logged.
        if (frontColor == Color.WHITE) {
            mMenu.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_menu_white));
            mLine.setBackgroundColor(getResources().getColor(R.color.capsule_line_front_white));
            mClose.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_close_white));
            setBackground(getResources().getDrawable(R.drawable.titlebar_capsule_shape_front_white));
        } else if (frontColor == Color.BLACK) {
            mMenu.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_menu_black));
            mLine.setBackgroundColor(getResources().getColor(R.color.capsule_line_front_black));
            mClose.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_close_black));
            setBackground(getResources().getDrawable(R.drawable.titlebar_capsule_shape_front_black));
        } else {
            Log.e(TAG, "do not support color=" + frontColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view falls back to plain LinearLayout touch handling.
        if (mOnButtonClickListener == null) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        // Consuming DOWN makes the framework deliver the later UP of the same gesture to this
        // view; returning false here would lose it.
        if (action == MotionEvent.ACTION_DOWN) {
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            if (isTouchLeft(event)) {
                mOnButtonClickListener.onLeftClick();
            } else {
                mOnButtonClickListener.onRightClick();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Splits at half the measured width in view-local x: for a 200px-wide view, x = 99.5 counts as
     * left and x = 100 as right.
     */
    private boolean isTouchLeft(MotionEvent event) {
        float x = event.getX();
        int width = getMeasuredWidth();
        float boundX = width / 2.0f;
        return x < boundX;
    }

    public void setOnButtonClickListener(CapsuleButtonListener l) {
        mOnButtonClickListener = l;
    }

    //                 ________
    //   h16          | . .    |
    //     <--->      | _ _    |
    //   w48           ________
    //     <---------->
    //
    public static int[] getMenuButtonBoundingClientRect(Context context) {
        // Returns {width, height, left, top, right, bottom} in dp, with left and right measured
        // from the screen's left edge and top and bottom from the screen top including the status
        // bar; a null context yields six zeros. Pixels are divided by density and truncated, e.g.
        // density 2.0, a 1080px screen, 96px width and 20px right margin give left = (1080 - 96 -
        // 20) / 2 = 482.
        Log.d(TAG, "getMenuButtonBoundingClientRect");

        if (context == null) {
            Log.e(TAG, "getMenuButtonBoundingClientRect context null");
            return new int[] {0, 0, 0, 0, 0, 0};
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Each dimension is truncated to whole pixels before the dp division.
        float width = (int) context.getResources().getDimension(R.dimen.width48);
        float height = (int) context.getResources().getDimension(R.dimen.height16);
        float top = (int) context.getResources().getDimension(R.dimen.margin8);
        float right = (int) context.getResources().getDimension(R.dimen.margin10);
        return new int[] {
                (int) (width / dm.density),
                (int) (height / dm.density),
                (int) ((dm.widthPixels - width - right) / dm.density),
                (int) ((NavigationBar.getStatusBarHeight(context) + top) / dm.density),
                (int) ((dm.widthPixels - right) / dm.density),
                (int) ((NavigationBar.getStatusBarHeight(context) + top + height) / dm.density)};
    }

    /**
     * Receives the left or right decision made in onTouchEvent on ACTION_UP.
     */
    public interface CapsuleButtonListener {
        void onLeftClick();

        void onRightClick();
    }
}
