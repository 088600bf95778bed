// Stand-in for com.vivo.common.BbkTitleView of the vendor framework (its title bar view), which no
// registry serves: a title text with a left and a right button.
package com.vivo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BbkTitleView extends LinearLayout {

    /** The left button icon that means "back". */
    public static final int TITLE_BTN_BACK = 1;
    public static final int TITLE_BTN_NORMAL = 0;

    private final Button mLeftButton;
    private final TextView mCenterView;
    private final Button mRightButton;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftButton = new Button(context);
        mCenterView = new TextView(context);
        mRightButton = new Button(context);
        mCenterView.setGravity(Gravity.CENTER);
        addView(mLeftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mCenterView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mRightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLeftButton.setVisibility(GONE);
        mRightButton.setVisibility(GONE);
    }

    public void setLeftButtonIcon(int icon) {
        mLeftButton.setText(icon == TITLE_BTN_BACK ? "<" : "");
        mLeftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonText(CharSequence text) {
        mLeftButton.setText(text);
        mLeftButton.setVisibility(VISIBLE);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        mLeftButton.setVisibility(GONE);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public void setCenterText(CharSequence text) {
        mCenterView.setText(text);
    }

    public TextView getCenterView() {
        return mCenterView;
    }

    public void setRightButtonText(CharSequence text) {
        mRightButton.setText(text);
        mRightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void showRightButton() {
        mRightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        mRightButton.setVisibility(GONE);
    }

    public Button getRightButton() {
        return mRightButton;
    }
}
