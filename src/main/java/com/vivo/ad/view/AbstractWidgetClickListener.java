/*
 * Adapts the seven-argument click callback to an abstract method that takes two extra size
 * arguments, so subclasses implement only onWidgetClickAt.
 */
package com.vivo.ad.view;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

/**
 * 点击监听的抽象实现，将点击回调转发到带额外两个坐标参数（默认为0）的抽象方法
 */
public abstract class AbstractWidgetClickListener implements WidgetClickListener {

	@Override
	public void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType) {
		// Both extra size arguments are always 0 on this path.
		onWidgetClickAt(view, rawX, rawY, localX, localY, 0, 0, isReal, clickType);
	}

	public abstract void onWidgetClickAt(View view, int rawX, int rawY, int localX, int localY, double measuredWidth, double measuredHeight, boolean isReal, AdEventModel.ClickType clickType);
}
