// Stand-in for com.vivo.ic.rebound.widget.ReboundLayout of the vendor rebound SDK (a layout whose
// content springs back after an over-scroll): here a plain FrameLayout that keeps the settings;
// its content scrolls as usual, without the spring.
package com.vivo.ic.rebound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ReboundLayout extends FrameLayout {

    private int mReboundMode;
    private int mMaxOverScrollTopHeight;
    private int mMaxOverScrollBottomHeight;
    private View mReboundView;

    public ReboundLayout(Context context) {
        super(context);
    }

    public ReboundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReboundMode(int mode) {
        mReboundMode = mode;
    }

    public void setMaxOverScrollTopHeight(int height) {
        mMaxOverScrollTopHeight = height;
    }

    public void setMaxOverScrollBottomHeight(int height) {
        mMaxOverScrollBottomHeight = height;
    }

    public void setReboundView(View view) {
        mReboundView = view;
    }
}
