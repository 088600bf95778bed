/*
 * Draws its image with rounded corners. It renders the drawable through the image matrix into a
 * bitmap the size of the view, then paints that bitmap through a clamped BitmapShader. A positive
 * single radius draws a rounded rect, an eight-value radii array clips the canvas instead, and GIF
 * mode keeps the normal ImageView drawing. It records the last release point in onTouchEvent and
 * passes it to a WidgetClickListener on click.
 */
package com.vivo.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.VOpenLog;

/**
 * @description: 圆角图片视图类
 */
public class RoundImageView extends ImageView implements View.OnClickListener {
	/**
	 * 圆角半径
	 */
	private int cornerRadius;
	/**
	 * Per-corner radii as four x/y pairs, starting top-left and going clockwise; used only when
	 * cornerRadius is not positive and the array holds exactly eight values.
	 */
	private float[] cornerRadii;
	/**
	 * 画笔
	 */
	private Paint paint;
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
	private boolean gif = false;

	public RoundImageView(Context context, int cornerRadius) {
		super(context);
		this.cornerRadius = cornerRadius;
		init(true);
	}

	public RoundImageView(Context context, float[] cornerRadii) {
		super(context);
		this.cornerRadii = cornerRadii;
		init(true);
	}

	/**
	 * With hasOnClick false the view does not register itself as click listener, so taps never
	 * reach the WidgetClickListener.
	 */
	public RoundImageView(Context context, int cornerRadius, boolean hasOnClick) {
		super(context);
		this.cornerRadius = cornerRadius;
		init(hasOnClick);
	}

	private void init(boolean hasOnClick) {
		if (hasOnClick) {
			setOnClickListener(this);
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onWidgetClick(v, rawX, rawY, localX, localY, false, AdEventModel.ClickType.CLICK);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// In GIF mode the default ImageView drawing is used, so no corners are rounded.
			if (gif) {
				super.onDraw(canvas);
			} else {
				drawRoundImage(canvas);
			}
		} catch (Throwable e) {
			VOpenLog.w("RoundImageView", "onDraw: " + e.getMessage());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are taken here rather than in dispatch, and stored before
		// super.onTouchEvent, which is where the click is triggered on release.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();
			localX = (int) event.getX();
			localY = (int) event.getY();
		}
		return super.onTouchEvent(event);
	}

	public void setGif(boolean gif) {
		this.gif = gif;
	}

	/**
	 * 设置点击监听
	 *
	 * @param clickListener 点击监听
	 */
	public void setOnADWidgetClickListener(WidgetClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private void drawRoundImage(Canvas canvas) {
		Drawable drawable = getDrawable();
		Matrix imageMatrix = getImageMatrix();
		if (drawable == null) {
			return;
		}
		if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
			return; // nothing to draw (empty bounds)
		}
		// With no matrix and no top or left padding the drawable is drawn directly, without
		// rounding.
		if (imageMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
			drawable.draw(canvas);
		} else {
			int saveCount = canvas.getSaveCount();
			canvas.save();
			// Follows ImageView's cropToPadding and clips to the padded content area, shifted by
			// the scroll offset.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getCropToPadding()) {
				final int scrollX = getScrollX();
				final int scrollY = getScrollY();
				canvas.clipRect(scrollX + getPaddingLeft(), scrollY
						+ getPaddingTop(), scrollX + getRight() - getLeft()
						- getPaddingRight(), scrollY + getBottom()
						- getTop() - getPaddingBottom());
			}

			canvas.translate(getPaddingLeft(), getPaddingTop());

			Bitmap bitmap;
			// A new ARGB_8888 bitmap the size of the view is created on every draw.
			bitmap = toBitmap(drawable);

			// 设置渲染
			BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(bitmapShader);
			// Example: with cornerRadius 12, each corner of the rect becomes a 12px arc, and the
			// shader fills the rect with bitmap pixels at matching positions.
			if (cornerRadius > 0) {
				// 画圆角矩形
				RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			} else {
				// If the radii array does not hold exactly eight values there is no clip, and the
				// image is painted with square corners.
				if (cornerRadii != null && cornerRadii.length == 8) {
					Path path = new Path();
					int imageWidth = getWidth();
					int imageHeight = getHeight();
					path.addRoundRect(new RectF(0, 0, imageWidth, imageHeight), cornerRadii, Path.Direction.CW);
					canvas.clipPath(path);
				}
				// drawPaint fills the whole current clip; CLAMP extends the bitmap's edge pixels
				// beyond its bounds.
				canvas.drawPaint(paint);
			}
			// Restoring to the count read before save undoes both the clip and the translate in
			// one step.
			canvas.restoreToCount(saveCount);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		// createBitmap throws for a zero width or height, for example before layout; onDraw's
		// catch absorbs that.
		Bitmap bmp = Bitmap.createBitmap(getWidth(),
				getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Matrix imageMatrix = getImageMatrix();
		if (imageMatrix != null) {
			// Applying the image matrix here carries the view's scaling into the bitmap, matching
			// what the default drawing would show.
			canvas.concat(imageMatrix);
		}
		drawable.draw(canvas);

		return bmp;
	}
}
