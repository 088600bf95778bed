/*
 * Records where the last touch was released, in both screen and view coordinates, and passes those
 * coordinates to a WidgetClickListener when the layout's own click fires. dispatchTouchEvent
 * stores them before calling super, which is where the click is triggered, so onClick reports the
 * release point of the gesture that caused it.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.mobilead.model.AdEventModel;

/**
 * @description: 记录点击坐标并回调点击监听的视图类
 */
public class ClickTrackingLayout extends RelativeLayout implements View.OnClickListener {
	private WidgetClickListener clickListener;
	/**
	 * 点击相对视图的坐标
	 */
	private int localX = 0;
	private int localY = 0;
	/**
	 * 点击屏幕坐标
	 */
	private int rawX = 0;
	private int rawY = 0;

	public ClickTrackingLayout(Context context) {
		super(context);
		setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the release is recorded; until the first ACTION_UP all four values are 0.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			rawX = (int) ev.getRawX();
			rawY = (int) ev.getRawY();
			localX = (int) ev.getX();
			localY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onWidgetClick(v, rawX, rawY, localX, localY, false, AdEventModel.ClickType.CLICK);
		}
	}

	/**
	 * 设置点击监听
	 *
	 * @param clickListener 点击监听
	 */
	public void setOnADWidgetClickListener(WidgetClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
