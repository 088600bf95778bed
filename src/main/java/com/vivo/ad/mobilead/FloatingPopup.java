/*
 * Shows an ad card in a non-focusable popup window with a transparent background, floating over an
 * activity at a position the user can drag. renderWithListeners builds the card, wires its
 * listeners and shows it; drag events shift the stored offsets and move the window. setVisible and
 * destroy are the paths that actually hide it, because dismiss is overridden to do nothing.
 * Activity lifecycle callbacks track whether the host activity is resumed, and hasFocus combines
 * that with visibility and drag state.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.unified.icon.FloaticonAdView;
import com.vivo.mobilead.util.DisplayUtils;

public class FloatingPopup extends PopupWindow implements FloaticonAdView {	
	private Activity activity;
	private boolean visible = true;
	private boolean activityResumed = true;

	private AdCardView contentView;
	private int offsetX, offsetY;
	
	/**
	 * Compound assignment truncates each float delta into the int offset, so 10 += 2.7 gives 12;
	 * the two -1 sizes tell update to keep the current width and height.
	 */
	private AdCardView.DragListener dragListener = new AdCardView.DragListener() {
		@Override
		public void onDrag(float dx, float dy) {
			offsetX += dx;
			offsetY += dy;
			update(offsetX, offsetY, -1, -1);
		}
	};
	
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		@Override
		public void onActivityStarted(Activity activity) {
		}
		@Override
		public void onActivityResumed(Activity activity) {
			if (activity.equals(FloatingPopup.this.activity)) {
				activityResumed = true;
			}
		}
		@Override
		public void onActivityPaused(Activity activity) {
			if (activity.equals(FloatingPopup.this.activity)) {
				activityResumed = false;
			}
		}
		@Override
		public void onActivityStopped(Activity activity) {
		}
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity.equals(FloatingPopup.this.activity)) {
				FloatingPopup.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}
	};
	
	public FloatingPopup(Activity activity, int x, int y) {
		super(activity);
		
		this.activity = activity;
		offsetX = x;
		offsetY = y;
		
		setFocusable(false);		
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}
	
	@Override
	public void destroy() {
		super.dismiss();
		
		contentView.removeAllViews();
		contentView.setCloseListener(null);
		contentView.setWidgetClickListener(null);
		contentView.setDragListener(null);
		contentView.setExposureListener(null);
	}
	
	@Override
	public boolean hasFocus() {
		return visible && activityResumed && contentView != null && !contentView.isDragging();
	}

	@Override
	public void dismiss() {
	}

	@Override
	public Rect getBounds() {
		// Before the card exists, the bounds collapse to a zero-size rectangle at the stored
		// offsets.
		if (contentView != null) {
			return new Rect(offsetX, offsetY, offsetX + contentView.getWidth(), offsetY + contentView.getHeight());
		}
		return new Rect(offsetX, offsetY, offsetX, offsetY);
	}
	
	@Override
	public void renderWithListeners(AdItem2 adItem, ImageLoadResult imageResult, String adLebel, View.OnClickListener closeListener, WidgetClickListener widgetClickListener, AdCardView.AdEventListener exposureListener) {
		// Each call builds a fresh card, replacing any earlier one.
		contentView = new AdCardView(activity);
		
		contentView.setCloseListener(closeListener);
		contentView.setWidgetClickListener(widgetClickListener);
		contentView.setDragListener(dragListener);
		contentView.setExposureListener(exposureListener);
		contentView.bindData(imageResult, adItem, adLebel);
		
		setContentView(contentView);
		
		// show in default location if invalid coordinates
		if (offsetX < 0 || offsetY < 0) {
			// The card goes a quarter of the way down, with 14dp plus 60dp taken off the screen
			// width; e.g. if those convert to 42 and 180 px on a 1080x2400 screen, y is 600 and x
			// is 858.
			DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
			offsetY = displayMetrics.heightPixels / 4;
			offsetX = displayMetrics.widthPixels - DisplayUtils.dpToPx(activity, 14.0F) - DisplayUtils.dpToPx(activity, 60.0F);
		}
		showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, offsetX, offsetY);		
	}
	
	@Override
	public void render(AdItem2 adItem, ImageLoadResult imageResult, String adLabel){
		if (contentView != null) contentView.bindData(imageResult, adItem, adLabel);
	}


	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
		// Showing again needs contentView from an earlier renderWithListeners call; hiding uses
		// super.dismiss() because this class's own dismiss does nothing.
		if (this.visible) {
			setContentView(contentView);
			showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
		} else {
			super.dismiss();
		}
	}
	
}
