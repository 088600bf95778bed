/*
 * TextureView that hands its Surface to a SurfaceProvider.SurfaceListener and can size itself to
 * the editor's aspect ratio. The texture callbacks wrap the SurfaceTexture in a Surface, record
 * the size and forward both to the listener. A listener set after the texture already exists is
 * told about it at once. When measuring is switched on, onMeasure shrinks one side so the view
 * keeps EditorConfig's ratio within the space it is given.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.vivo.videoeditorsdk.util.Logger;

/**
 * VideoEditorView代表了用于播放的SurfaceTexture。
 *
 */

public class VideoEditorView extends TextureView implements
		TextureView.SurfaceTextureListener, SurfaceProvider {

	String TAG = "VideoEditorView";
	private SurfaceTexture actualSurfaceTexture;
	private Surface actualSurface;
	SurfaceProvider.SurfaceListener mVideoSurfaceListener;
	/**
	 * onMeasure takes its ratio from EditorConfig, not from this field.
	 */
	private float mAspectRatio = 16f / 9f;
	/**
	 * Size last reported for the surface texture; it stays zero until the texture first becomes
	 * available.
	 */
	int mWidth = 0;
	int mHeight = 0;

	/**
	 * Off by default, which makes onMeasure keep the measured size unchanged.
	 */
	boolean isMeasure = false;

	public VideoEditorView(Context context) {
		super(context);
		init();
	}

	public VideoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoEditorView(Context context, boolean isGlWithViewport,
			int screenWidth, int screenHeight) {
		super(context);
		init();
	}

	public void setAspectRatio(float aspectRatio) {
		mAspectRatio = aspectRatio;
	}

	public float getAspectRatio() {
		return mAspectRatio;
	}

	@Override
	public void setVideoSurfaceListener(SurfaceProvider.SurfaceListener listener) {
		mVideoSurfaceListener = listener;
		// Replays the current surface so that a listener attached after onSurfaceTextureAvailable
		// still receives it.
		if (mVideoSurfaceListener != null && actualSurface != null) {
			mVideoSurfaceListener.onSurfaceChanged(actualSurface, mWidth,
					mHeight);
		}
	}

	public int getSurfaceWidth() {
		return mWidth;
	}

	public int getSurfaceHeight() {
		return mHeight;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.info(TAG, "onMeasure widthMeasureSpec " + widthMeasureSpec
				+ " heightMeasureSpec " + heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Logger.info(TAG, "onMeasure widthMeasureSpec " + widthMeasureSpec
				+ " heightMeasureSpec " + heightMeasureSpec + " width " + width
				+ " height " + height);
		// Example: a 16/9 ratio (about 1.778) in a 1080x1920 view (ratio 0.5625) is landscape and
		// wider than the view, so the width stays and the height becomes (int)(1080 / 1.778) =
		// 607; a 9/16 ratio in a 1920x1080 view fits to the height, giving a width of 607.
		if (isMeasure) {
			if (width > 0 && height > 0) {

				float viewRatio = (float) width / height;
				float ratio = EditorConfig.getAspectRatio();
				boolean isLandscapeVideo = ratio > 1;

				// Fit the video's aspect ratio inside the measured view
				boolean fitToHeight = isLandscapeVideo ? !(ratio > viewRatio)
						: ratio < viewRatio;
				if (fitToHeight) {
					width = (int) (height * ratio);
				} else {
					height = (int) (width / ratio);
				}
			}
		}
		Logger.info(TAG, "onMeasure result width " + width + " height " + height);
		setMeasuredDimension(width, height);
	}

	public void setMeasureSize(boolean isMeasure) {
		this.isMeasure = isMeasure;
	}

	void init() {
		setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// The texture is wrapped before the listener is notified, so the listener gets the Surface
		// for this texture.
		updateActualSurface(surface);
		if (mVideoSurfaceListener != null) {
			mVideoSurfaceListener.onSurfaceChanged(actualSurface, width,
					height);
		}
		mWidth = width;
		mHeight = height;

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		Logger.info(TAG, "onSurfaceTextureSizeChanged");
		updateActualSurface(surface);
		mWidth = width;
		mHeight = height;
		if (mVideoSurfaceListener != null) {
			mVideoSurfaceListener.onSurfaceChanged(actualSurface, width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets TextureView release the SurfaceTexture itself.
		if (actualSurface != null) {
			actualSurface.release();
			actualSurface = null;
		}
		actualSurfaceTexture = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	private void updateActualSurface(SurfaceTexture surface) {
		// A new Surface is created only when the texture instance changes, so a size change on the
		// same texture keeps the existing Surface.
		if (surface != actualSurfaceTexture) {
			actualSurfaceTexture = surface;
			if (actualSurfaceTexture != null) {
				actualSurface = new Surface(actualSurfaceTexture);
			} else {
				actualSurface = null;
			}
		}
	}

}
