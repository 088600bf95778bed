/*
 * Runnable that decodes a local material file on a worker thread at the given sample size and
 * hands the bitmap, or null, to a callback on the UI thread. A 100 ms timer is posted first; if it
 * fires before decoding ends, the callback receives null. notifyResult is synchronized and guarded
 * by loaded, so the callback hears only the first of the timer and the decode.
 */
package com.vivo.mobilead.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;

public class BitmapLoadTask implements Runnable{

	private BitmapLoadCallback callback;
	private String path;
	private int sampleSize;

	/**
	 * Set by the first notifyResult; later results, including a decode that finishes after the
	 * timeout, are dropped.
	 */
	private boolean loaded = false;

	public BitmapLoadTask(String path, int sampleSize, BitmapLoadCallback callback){
		this.path = path;
		this.sampleSize = sampleSize;
		this.callback = callback;

	}

	@Override
	public void run() {
		
		// 提前增加超时通知回调
		postDelayedCallback();
		
		
		String filePath = AdUtils2.getMaterialFilePath(path);

		BitmapFactory.Options options = AssetsTool.getOptions();
		options.inJustDecodeBounds = false;
		// Sample sizes below 1 are raised to 1, so 0 or a negative value decodes at full size.
		options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;

		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Throwable t) {
			try {
				Logger.error("BitmapUtil", t.getMessage());
			} finally {
				// 获取失败则回调null
				notifyResult(null);
			}
			return;
		}
		notifyResult(bitmap);
	}
	

	// 100ms 超时直接回调
	private void postDelayedCallback(){
		TaskExecutor.runDelayed(new SafeRunnable() {
			@Override
			public void safelyRun() {
				notifyResult(null);
			}
		}, 100L);
	}
	
	/**
	 * The callback reference is cleared on the UI thread after delivery.
	 */
	private synchronized void notifyResult(final Bitmap bitmap){
		if(callback != null && !loaded){
			loaded = true;
			TaskExecutor.runOnUiThread(new SafeRunnable() {
				@Override
				public void safelyRun() {
					callback.onImageLoaded(path, bitmap);
					callback = null;
				}
			});
		}
	}
}
