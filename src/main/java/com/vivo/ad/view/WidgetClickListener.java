package com.vivo.ad.view;

import android.view.View;

import com.vivo.mobilead.model.AdEventModel;

/**
 * 广告视图的通用点击监听器
 */
public interface WidgetClickListener {
	/**
	 * 点击回调
	 * @param view 视图控件
	 * @param rawX 点击屏幕x坐标
	 * @param rawY 点击屏幕y坐标
	 * @param localX 点击相对视图的x坐标
	 * @param localY 点击相对视图的y坐标
	 * @param isReal 点击标记
	 * @param clickType 点击类型
	 */
	void onWidgetClick(View view, int rawX, int rawY, int localX, int localY, boolean isReal, AdEventModel.ClickType clickType);
}
