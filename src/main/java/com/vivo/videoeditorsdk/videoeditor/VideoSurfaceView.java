/*
 * SurfaceView that registers itself as its holder's callback and passes the holder's Surface and
 * size to a SurfaceProvider.SurfaceListener on each surface change, then tells the listener when
 * the surface is destroyed. Creation alone only logs, so the listener first sees the surface at
 * surfaceChanged.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vivo.videoeditorsdk.util.Logger;

/**
 * SurfaceView that passes its surface to a SurfaceProvider.SurfaceListener.
 */
public class VideoSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, SurfaceProvider {

	/**
	 * Last size reported by surfaceChanged; zero before the first change.
	 */
	int nWidth;
	int nHeight;

	String TAG = "VideoSurfaceView";
	SurfaceProvider.SurfaceListener mVideoSurfaceListener;

	public VideoSurfaceView(Context context) {
		super(context);
		init();
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		init();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.warn(TAG, "surfaceChanged " + width + "x" + height);
		nWidth = width;
		nHeight = height;

		if (mVideoSurfaceListener != null) {
			mVideoSurfaceListener.onSurfaceChanged(holder.getSurface(), width,
					height);
		}
	}

	private void init() {
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.warn(TAG, "surfaceCreated");

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.warn(TAG, "surfaceDestroyed");
		if (mVideoSurfaceListener != null) {
			mVideoSurfaceListener.onSurfaceDestroyed();
		}
	}

	/**
	 * An existing surface is not replayed here, so a new listener first hears of it at the next
	 * surfaceChanged.
	 */
	@Override
	public void setVideoSurfaceListener(
			SurfaceProvider.SurfaceListener videoSurfaceListener) {
		mVideoSurfaceListener = videoSurfaceListener;
	}

}
