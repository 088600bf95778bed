/*
 * Clips its children to a rounded rectangle and reports clicks with the release point of the last
 * touch, in the same way as ClickTrackingLayout. For each draw it saves the canvas, rebuilds the
 * cached clip path only when the size or radius has changed, clips, draws the children and
 * restores. The radius starts at 20dp converted to pixels, and cornerType is never reassigned
 * here, so all four corners are rounded.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.DisplayUtils;

/**
 *
 * 可添加OnClickListener的视图类，同时提供圆角效果
 */
public class RoundCornerLayout extends RelativeLayout implements View.OnClickListener {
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
	/**
	 * 自定义角裁切
	 */
	private Path clipPath;
	/**
	 * 自定义角类型
	 * 0 不裁切
	 * 1 四角均裁切 默认1
	 * 2 左上和左下
	 * 3 左上和右上
	 * 4 右上和右下
	 * 5 右下和左下
	 */
	private int cornerType = 1;
	/**
	 * 圆角半径
	 */
	private int cornerRadius;
	/**
	 * 上次构建裁切路径时的宽高和圆角 用于避免重复构建
	 */
	private int lastWidth;
	private int lastHeight;
	private int lastCornerRadius;

	public RoundCornerLayout(Context context) {
		super(context);
		initView();
		setOnClickListener(this);
	}

	private void updateClipPath() {
		// The cache key leaves out cornerType, so the path is rebuilt only for a new width, height
		// or radius. On the first draw lastCornerRadius is 0 while the radius is 20dp, so a build
		// always happens then.
		if ((getWidth() != lastWidth) || (getHeight() != lastHeight) || (lastCornerRadius != cornerRadius)) {
			lastWidth = getWidth();
			lastHeight = getHeight();
			lastCornerRadius = cornerRadius;
			clipPath.reset();
			switch (cornerType) {
			case 1:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
				break;
			case 2:
				// addRoundRect reads the eight values as x/y pairs for top-left, top-right,
				// bottom-right and bottom-left, so here the first and last pairs round the two
				// left corners.
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius}, Path.Direction.CW);
				break;
			case 3:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);
				break;
			case 4:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0}, Path.Direction.CW);
				break;
			case 5:
				clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CW);
				break;
			// Any other value leaves the path empty after the reset above.
			default:
				break;
			}
		}
	}

	private void initView() {
		clipPath = new Path();
		// 设置 path fill 的模式
		clipPath.setFillType(Path.FillType.EVEN_ODD);
		setCornerRadius(DisplayUtils.dpToPxByTypedValue(getContext(), 20f));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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

	@Override
	public void draw(Canvas canvas) {
		int saveCount = -1;
		// For type 0 no clipping is done; saveCount stays -1, so the restore below is skipped as
		// well.
		if (cornerType != 0) {
			saveCount = canvas.save();
			updateClipPath();
			canvas.clipPath(clipPath);
		}
		super.draw(canvas);
		if (saveCount != -1) {
			// Restoring to the saved count removes the clip, so nothing drawn after this view is
			// clipped.
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * 设置圆角半径
	 *
	 * @param cornerRadius 圆角半径
	 */
	public void setCornerRadius(int cornerRadius) {
		// The new radius is used at the next draw, because it then differs from lastCornerRadius;
		// this method requests no redraw itself.
		this.cornerRadius = cornerRadius;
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
